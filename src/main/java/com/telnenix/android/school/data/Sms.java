/*
 * Plain holder for one message: id, text, sender id and name, type code, student id, timestamp,
 * receiver, tips and score text, sending class and a fav_type code. It has no parsing or checks of
 * its own, so numbers stay 0 and strings stay null until their setters are called.
 */
package com.telnenix.android.school.data;

/**
 * One home-school or staff message of a message box.
 */
public class Sms extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String content;
	private long senderId;
	private String sender;
	/**
	 * Kept as a raw int code; its values are not defined or checked in this class.
	 */
	private int type;
	private long studentId;
	/**
	 * Stored as text and never parsed here, so any ordering or date formatting is left to the
	 * caller.
	 */
	private String timestamp;
	private String receiver;
	private String tips;
	private String tipsScore;
	private String send_class;
	/**
	 * Also a raw int code with no meaning given here; 0 until set.
	 */
	private int fav_type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getTipsScore() {
		return tipsScore;
	}

	public void setTipsScore(String tipsScore) {
		this.tipsScore = tipsScore;
	}

	public String getSend_class() {
		return send_class;
	}

	public void setSend_class(String send_class) {
		this.send_class = send_class;
	}

	public int getFav_type() {
		return fav_type;
	}

	public void setFav_type(int fav_type) {
		this.fav_type = fav_type;
	}
}
