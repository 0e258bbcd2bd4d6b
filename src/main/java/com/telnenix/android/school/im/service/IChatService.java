package com.telnenix.android.school.im.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.telnenix.android.school.im.IUploadFileListener;

/**
 * What the app asks of the chat service it binds (ChatService, in this process).
 */
public interface IChatService extends IInterface {

	void login(String token, String name, long id) throws RemoteException;

	void logout() throws RemoteException;

	/** True once the chat socket is open and logged in. */
	boolean ready() throws RemoteException;

	/** Sends a built message (SendAction) over the socket; logs in again when it is closed. */
	void send(String message) throws RemoteException;

	/** Uploads a picture and sends its URL to toId (chatType 0 user, 1 group); msgRowId 0: a new message. */
	void sendPicFile(long toId, String path, int chatType, long msgRowId, int isvoice) throws RemoteException;

	/** Uploads a recording of seconds length and sends "seconds,URL" to toId. */
	void sendVoiceFile(long toId, String path, int chatType, int seconds, long msgRowId, int isvoice)
			throws RemoteException;

	/** The conversation on screen (-1 none): its messages are not notified. */
	void setActiveBuddyId(long buddyId, int chatType) throws RemoteException;

	void registerUploadListener(IUploadFileListener listener) throws RemoteException;

	void unregisterUploadListener(IUploadFileListener listener) throws RemoteException;

	/** The service's binder: the service returns its Stub from onBind. */
	abstract class Stub extends Binder implements IChatService {

		private static final String DESCRIPTOR = IChatService.class.getName();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder handed to onServiceConnected. */
		public static IChatService asInterface(IBinder binder) {
			return binder == null ? null : (IChatService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
