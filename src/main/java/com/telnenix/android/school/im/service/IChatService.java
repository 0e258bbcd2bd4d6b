package com.telnenix.android.school.im.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the app asks of the chat service it binds (ChatService, in this process).
 */
public interface IChatService extends IInterface {

	void login(String token, String name, long id) throws RemoteException;

	void logout() throws RemoteException;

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
