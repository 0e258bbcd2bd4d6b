/*
 * Each static factory fixes the chat type and content type, builds the private action and returns
 * its JSON text, ready to pass to IChatService.send.
 */
package com.telnenix.android.school.im.bean;


/**
 * A message to a user (chatType 0) or a group (1): {"action":"send","to","chatType","contentType","content"}; isvoice 1 sends the voice homework (_h) variant.
 */
public class SendAction extends MessageOut {
	private long to;
	private int chatType;
	private String contentType;
	private String content;

	/**
	 * Private, so every frame comes from a factory, and each factory pairs its chatType (0 or 1)
	 * with the matching content type.
	 */
	private SendAction(long to, int chatType, String contentType, String content, int isvoice) {
		super("send");
		this.to = to;
		this.chatType = chatType;
		// Only isvoice 1 adds the suffix: sendAudio(7, u, 1) gives contentType "audio_h", while
		// isvoice 0 or any other value keeps "audio".
		this.contentType = isvoice == 1 ? contentType + "_h" : contentType;
		this.content = content;
	}

	public static String sendText(long toId, String text, int isvoice) {
		// For text the content is the message itself; the picture and audio factories put their
		// uploaded file's value in the same field.
		return json(new SendAction(toId, 0, "txt", text, isvoice));
	}

	public static String sendTextToGroup(long toId, String text, int isvoice) {
		return json(new SendAction(toId, 1, "txt", text, isvoice));
	}

	public static String sendPicture(long toId, String url, int isvoice) {
		return json(new SendAction(toId, 0, "picture", url, isvoice));
	}

	public static String sendPictureToGroup(long toId, String url, int isvoice) {
		return json(new SendAction(toId, 1, "picture", url, isvoice));
	}

	public static String sendAudio(long toId, String audio, int isvoice) {
		return json(new SendAction(toId, 0, "audio", audio, isvoice));
	}

	public static String sendAudioToGroup(long toId, String audio, int isvoice) {
		return json(new SendAction(toId, 1, "audio", audio, isvoice));
	}
}
