/*
 * Message model for the messenger: a VYMessage holds ids, sender, recipient, time, and enums for
 * kind, chat type, direction and status, plus one body whose class depends on the kind (text,
 * voice, image, generic file or command). Each body class and VYMessage write their own
 * constructor id and then their fields in a fixed order. Their readParams reads those fields back
 * in the same order without the id, because the caller has already consumed the id to pick the
 * class through TLClassStore. VYMessage nests its body the same way, so a stored message is its
 * header followed by a tagged body. Any change to a write sequence needs the matching read change,
 * or stored data is misparsed.
 */
package info.emm.messenger;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MQ {

	/**
	 * Plain holder for an image's name, raw bytes, size, pixel dimensions and local path; it has
	 * no serialization of its own.
	 */
	static class PhotoSize {
		public String filename;
		public byte[] bytes;
		public int size;
		public int w;
		public int h;
		public String localurl;
	}

	/**
	 * Common base of every message body; it adds nothing to TLObject, so each subclass supplies
	 * its own readParams and serializeToStream.
	 */
	public static class VYMessageBody extends TLObject {

		public VYMessageBody() {
		}

	}

	public static class textMessageBody extends VYMessageBody {
		public static int constructor = -218397920;
		/**
		 * Defaults to an empty string for bodies built with the no-argument constructor, as
		 * TLClassStore does before readParams fills it.
		 */
		private String _content = "";
		public String getMessage(){
			return _content;
		}
		public textMessageBody() {
			super();
		}
		public textMessageBody(String content) {
			super();
			_content= content;
		}

		@Override
		public void readParams(AbsSerializedData stream) {
			_content = stream.readString();
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			stream.writeInt32(constructor);
			stream.writeString(_content);
		}
	}

	public static class voiceMessageBody extends VYMessageBody {
		public static int constructor = -218397919;
		private String _fileName = "";
		public int _duration = 0;
		private String _path = "";

		public void setFileName(String fileName) {
			this._fileName = fileName;
		}
		public String getFileName() {
			return _fileName ;
		}
		public void setDuration(int duration) {
			this._duration = duration;
		}
		public int getDuration() {
			return _duration;
		}


		@Override
		public void readParams(AbsSerializedData stream) {
			_fileName = stream.readString();
			_duration = stream.readInt32();
			_path = stream.readString();
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			// Layout is id, file name, duration, path; readParams mirrors this order after the id.
			stream.writeInt32(constructor);
			stream.writeString(_fileName);
			stream.writeInt32(_duration);
			stream.writeString(_path);
		}
		public String getFullPath()
		{
			// Built from the file name alone under the directory from Utilities.getSystemDir();
			// for a file name "a.m4a" it gives that directory's absolute path followed by
			// "/a.m4a".
			return Utilities.getSystemDir().getAbsolutePath() +  "/" + getFileName();
		}
	}
	/**
	 * Shared parent of the image and generic file bodies; it declares no members, so each subclass
	 * keeps its own name, URL and size fields.
	 */
	public static class FileMessageBody extends VYMessageBody {

	}
	public static class imageMessageBody extends FileMessageBody {
		public static int constructor = -218397916;
		private String _thumbnailFileName = "";
		private boolean _isOriginalImage;
		private long _thumbnailFileSize;
		private String _thumbnailUrl = "";
		private int _thumbnailHeight;
		private int _thumbnailWidth;

		private String _fileName = "";
		private String _remoteUrl = "";
		private String _localUrl = "";

		private long _fileSize;

		public String getFileName() {
			return _fileName;
		}

		public void setFileName(String fileName) {
			this._fileName = fileName;
		}

		public String getRemoteUrl() {
			return _remoteUrl;
		}

		public void setRemoteUrl(String remoteUrl) {
			this._remoteUrl = remoteUrl;
		}
		public String getLocalUrl() {
			return _localUrl;
		}

		public void setLocalUrl(String localUrl) {
			this._localUrl = localUrl;
		}

		public long getFileSize() {
			return _fileSize;
		}

		public void setFileSize(long fileSize) {
			this._fileSize = fileSize;
		}

		private int _height;
		private int _width;
		public imageMessageBody() {
			super();
		}
		/**
		 * Takes size, name and absolute local path from the file as it is at construction;
		 * dimensions, thumbnail data and the remote URL keep their defaults until set.
		 */
		public imageMessageBody(File file) {
			super();
			setFileSize(file.length());
			setFileName(file.getName());
			setLocalUrl(file.getAbsolutePath());
		}

		public int getHeight() {
			return _height;
		}

		public void setHeight(int height) {
			this._height = height;
		}

		public int getWidth() {
			return _width;
		}

		public void setWidth(int width) {
			this._width = width;
		}

		public void setThumbnailFileName(String fileName) {
			this._thumbnailFileName = fileName;
		}

		public String getThumbnailFileName() {
			return _thumbnailFileName;
		}

		public void setThumbnailFileSize(long fileSize) {
			this._thumbnailFileSize = fileSize;
		}

		public long getThumbnailFileSize() {
			return _thumbnailFileSize;
		}

		public void setThumbnailHeight(int height) {
			this._thumbnailHeight = height;
		}

		public int getThumbnailHeight() {
			return _thumbnailHeight;
		}

		public void setThumbnailWidth(int width) {
			this._thumbnailWidth = width;
		}

		public int getThumbnailWidth() {
			return _thumbnailWidth;
		}
		public void setThumbnailUrl(String thumbnailUrl) {
			this._thumbnailUrl = thumbnailUrl;
		}

		public String getThumbnailUrl() {
			return _thumbnailUrl;
		}

		public void setSendOriginalImage(boolean isSendOriginalImage) {
			this._isOriginalImage = isSendOriginalImage;
		}

		public boolean isSendOriginalImage() {
			return _isOriginalImage;
		}

		@Override
		public void readParams(AbsSerializedData stream) {
			// Must follow serializeToStream field for field: size, dimensions, thumbnail size and
			// dimensions, thumbnail name and URL, the original-image flag, then remote URL, local
			// URL and file name.
			_fileSize = stream.readInt64();
			_height = stream.readInt32();
			_width = stream.readInt32();
			_thumbnailFileSize = stream.readInt64();
			_thumbnailHeight = stream.readInt32();
			_thumbnailWidth = stream.readInt32();
			_thumbnailFileName = stream.readString();
			_thumbnailUrl = stream.readString();
			_isOriginalImage = stream.readBool();
			_remoteUrl = stream.readString();
			_localUrl = stream.readString();
			_fileName = stream.readString();
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			stream.writeInt32(constructor);
			stream.writeInt64(_fileSize);
			stream.writeInt32(_height);
			stream.writeInt32(_width);
			stream.writeInt64(_thumbnailFileSize);
			stream.writeInt32(_thumbnailHeight);
			stream.writeInt32(_thumbnailWidth);
			stream.writeString(_thumbnailFileName);
			stream.writeString(_thumbnailUrl);
			stream.writeBool(_isOriginalImage);
			stream.writeString(_remoteUrl);
			stream.writeString(_localUrl);
			stream.writeString(_fileName);
		}
	}

	public static class cmdMessageBody extends VYMessageBody {
		public static int constructor = -218397915;
		/**
		 * Command text carried instead of user content; it is the only field written after the id.
		 */
		public String action = "";
		public cmdMessageBody() {
			super();
		}
		public cmdMessageBody(String act) {
			super();
			action = act;
		}

		@Override
		public void readParams(AbsSerializedData stream) {
			action = stream.readString();
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			stream.writeInt32(constructor);
			stream.writeString(action);
		}
	}
	public static class NormalFileMessageBody extends FileMessageBody {
		public static int constructor = -218397917;
		private String _fileName = "";
		private String _remoteUrl = "";
		private String _localUrl = "";
		private long _fileSize;

		public String getFileName() {
			return _fileName;
		}

		public void setFileName(String fileName) {
			this._fileName = fileName;
		}

		public String getRemoteUrl() {
			return _remoteUrl;
		}

		public void setRemoteUrl(String remoteUrl) {
			this._remoteUrl = remoteUrl;
		}

		public String getLocalUrl() {
			return _localUrl;
		}

		public void setLocalUrl(String localUrl) {
			this._localUrl = localUrl;
		}

		public long getFileSize() {
			return _fileSize;
		}

		public void setFileSize(long fileSize) {
			this._fileSize = fileSize;
		}

		public NormalFileMessageBody() {
			super();
		}

		/**
		 * Takes size, name and absolute path from the file at construction; the remote URL stays
		 * empty until setRemoteUrl.
		 */
		public NormalFileMessageBody(File file) {
			super();
			setFileSize(file.length());
			setFileName(file.getName());
			setLocalUrl(file.getAbsolutePath());
		}

		@Override
		public void readParams(AbsSerializedData stream) {
			// Layout differs from the image body: name and URLs come first and the size last,
			// mirroring serializeToStream below.
			_fileName = stream.readString();
			_remoteUrl = stream.readString();
			_localUrl = stream.readString();
			_fileSize = stream.readInt64();
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			stream.writeInt32(constructor);
			stream.writeString(_fileName);
			stream.writeString(_remoteUrl);
			stream.writeString(_localUrl);
			stream.writeInt64(_fileSize);
		}
	}

	/**
	 * Message header plus one body. Identity is the message id alone, because equals and hashCode
	 * use nothing else, so two objects with the same id count as the same message in lists and
	 * hash sets.
	 */
	public static class VYMessage extends TLObject {

		public static int constructor = -218397927;
		private VYMessageBody _body = null;
		private long _msgID;
		private double _msgtime;
		private String _toid;
		private Type _type;
		private Direct _direct;
		private boolean _isDelivered;
		private Status _status;
		private boolean _isUnread;
		String temp_fromid = IMClient.getInstance().getAccount();
		/**
		 * Defaults to the account IMClient holds when the object is created; readParams and
		 * setFrom overwrite it.
		 */
		private String _fromid = IMClient.getInstance().getAccount();
		private boolean _isListened;
		private ChatType _chattype;
		private int _progress;

		/**
		 * False when the body, type or chat type is missing, which happens after readParams meets
		 * an unknown ordinal or a body TLClassStore could not rebuild.
		 */
		public boolean isValid() {
			return getBody() != null && getType() != null
					&& getChatType() != null;
		}

		public boolean isListened() {
			return _isListened;
		}

		/**
		 * Stores the flag and at once persists it through MessagesStorage keyed by the message id,
		 * so the id must already be set.
		 */
		void setListened(boolean listen) {
			_isListened = listen;
			MessagesStorage.getInstance().updateMessageListenByMid(getMsgId(),this);
		}

		public enum Direct {
			RECEIVE, SEND;

			/**
			 * Maps a stored ordinal back to a constant; the cases follow declaration order because
			 * serializeToStream writes ordinal(), and any other number gives null.
			 */
			public static Direct valueOf(int i) {
				switch (i) {
				case 0:
					return Direct.RECEIVE;
				case 1:
					return Direct.SEND;
				}
				return null;
			}
		}

		public enum Status {
			INPROGRESS, SUCCESS, FAILED;

			public static Status valueOf(int i) {
				switch (i) {
				case 0:
					return Status.INPROGRESS;
				case 1:
					return Status.SUCCESS;
				case 2:
					return Status.FAILED;
				}
				return null;
			}
		}

		public enum Type {
			TEXT, VOICE, IMAGE, DOCUMENT, CMD;
			/**
			 * Inverse of ordinal() as written by serializeToStream: IMAGE is stored as 2 and
			 * valueOf(2) returns IMAGE. Reordering or inserting constants would change what stored
			 * numbers decode to.
			 */
			public static Type valueOf(int i) {
				switch (i) {
				case 0:
					return Type.TEXT;
				case 1:
					return Type.VOICE;
				case 2:
					return Type.IMAGE;
				case 3:
					return Type.DOCUMENT;
				case 4:
					return Type.CMD;
				}
				return null;
			}
		}

		public enum ChatType {
			CHATTYPE_SINGLE, CHATTYPE_GROUP;

			public static ChatType valueOf(int i) {
				switch (i) {
				case 0:
					return ChatType.CHATTYPE_SINGLE;
				case 1:
					return ChatType.CHATTYPE_GROUP;
				}
				return null;
			}
		}

		private static String getUUID() {
			String s = UUID.randomUUID().toString();
			return s;
		}

		/**
		 * Defaults describe an unsent single-chat text message to recipient "0" with no body; the
		 * id and time stay 0 until set.
		 */
		public VYMessage() {
			super();
			_body = null;
			_toid = "0";
			_msgtime = 0;
			_type = Type.TEXT;
			_chattype = ChatType.CHATTYPE_SINGLE;
			_direct = Direct.SEND;
			_isDelivered = false;
			_status = Status.INPROGRESS;
			_isUnread = false;
			_isListened = false;
			_progress = 0;
		}

		void setProgress(int progress) {
			_progress = progress;
		}

		public int getProgress() {
			return _progress;
		}

		/**
		 * Outgoing message: gets a fresh id from Utilities.generateMessageId and the current time,
		 * and starts INPROGRESS and undelivered until setStatus and setDelivered change it.
		 */
		public static VYMessage createSendMessage(Type type) {
			VYMessage msg = new VYMessage();
			msg._type = type;
			msg._direct = Direct.SEND;
			msg._isDelivered = false;
			msg._status = Status.INPROGRESS;
			msg._msgID = Utilities.generateMessageId();
			msg._isUnread = false;
			msg._msgtime = Utilities.getCurrentTime();
			return msg;
		}

		/**
		 * Incoming message: marked delivered and SUCCESS with a fresh local id, while its time
		 * stays 0 from the constructor until setMsgTime supplies one.
		 */
		public static VYMessage createReceiveMessage(Type type) {
			VYMessage msg = new VYMessage();
			msg._type = type;
			msg._direct = Direct.RECEIVE;
			msg._isDelivered = true;
			msg._status = Status.SUCCESS;
			msg._msgID = Utilities.generateMessageId();
			msg._isUnread = false;
			return msg;
		}

		public void setChatType(ChatType chatType) {
			_chattype = chatType;
		}

		public ChatType getChatType() {
			return _chattype;
		}

		/**
		 * Replaces any earlier body; the body's class is not checked against the message type.
		 */
		public void addBody(VYMessageBody body) {
			_body = body;
		}

		public VYMessageBody getBody() {
			return _body;
		}

	
		public String getFrom() {
			return _fromid;
		}

		public void setFrom(String from) {
			_fromid = from;
		}
		public void setMsgId(long msgId) {
			_msgID = msgId;
		}
		public long getMsgId() {
			return _msgID;
		}

		public void setMsgTime(double msgTime) {
			_msgtime = msgTime;
		}

		public double getMsgTime() {
			return _msgtime;
		}
		

		public void setTo(String to) {
			_toid = to;
		}

		public String getTo() {
			return _toid;
		}

	

		public Type getType() {
			return _type;
		}

		public void setDelivered(boolean isDelivered) {
			_isDelivered = isDelivered;
		}

		public boolean isDelivered() {
			return _isDelivered;
		}

		public void setUnread(boolean isUnread) {
			_isUnread = isUnread;
		}

		public boolean isUnread() {
			return _isUnread;
		}

		public Direct getDirect() {
			return _direct;
		}

		public void setDirect(Direct direct) {
			_direct = direct;
		}

		public Status getStatus() {
			return _status;
		}

		public void setStatus(Status status) {
			_status = status;
		}

		/**
		 * Derives a local attachment name from the message id: id 1234 gives "1234.jpg" for IMAGE
		 * and "1234.m4a" for VOICE, while DOCUMENT, TEXT and CMD give an empty string.
		 */
		public String getAttachFileName() {
			String fileName = "";
			if (getType() == Type.IMAGE) {
				fileName = getMsgId() + ".jpg";
			} else if (getType() == Type.DOCUMENT) {
			} else if (getType() == Type.VOICE) {
				fileName = getMsgId() + ".m4a";
			}
			return fileName;
		}

		@Override
		public void readParams(AbsSerializedData stream) {
			// Reads the header in the order serializeToStream writes it, after the caller has
			// consumed this message's own constructor id.
			_msgID = stream.readInt64();
			_fromid = stream.readString();
			_toid = stream.readString();
			_msgtime = stream.readDouble();
			_type = Type.valueOf(stream.readInt32());
			_chattype = ChatType.valueOf(stream.readInt32());
			_direct = Direct.valueOf(stream.readInt32());
			_status = Status.valueOf(stream.readInt32());
			_isUnread = stream.readBool();
			_isListened = stream.readBool();
			_progress = stream.readInt32();
			// the body is stored with its own constructor id in front
			int bodyConstructor = stream.readInt32();
			// When the id is unknown or the body cannot be built, TLClassStore returns null, the
			// body stays null and isValid turns false.
			_body = (VYMessageBody) TLClassStore.Instance().TLdeserialize(stream,bodyConstructor);
		}

		@Override
		public void serializeToStream(AbsSerializedData stream) {
			// Needs a non-null body and non-null enums, the state isValid checks; enums go out as
			// ordinals and the body writes its own constructor id, which readParams reads back
			// before dispatching.
			stream.writeInt32(constructor);
			stream.writeInt64(_msgID);
			stream.writeString(_fromid);
			stream.writeString(_toid);
			stream.writeDouble(_msgtime);
			stream.writeInt32(_type.ordinal());
			stream.writeInt32(_chattype.ordinal());
			stream.writeInt32(_direct.ordinal());			
			stream.writeInt32(_status.ordinal());
			stream.writeBool(_isUnread);
			stream.writeBool(_isListened);
			stream.writeInt32(_progress);		
			_body.serializeToStream(stream);
		}

		/**
		 * Hashes the decimal string of the id, so it agrees with equals, which also compares only
		 * the id.
		 */
		public int hashCode() {
			String s = _msgID + "";
			return s.hashCode();
		}

		public boolean equals(Object o) {
			VYMessage msg = (VYMessage) o;
			return this._msgID == msg._msgID;
		}

	}

	/**
	 * List container for TLClassStore's vector parsing; objects holds either what
	 * request.parseVector adds or plain int32 values.
	 */
	static class Vector extends TLObject {
		public static int constructor = 0x1cb5c415;
		public ArrayList<Object> objects = new ArrayList<>();
	}
}
