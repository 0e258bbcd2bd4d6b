/*
 * Wraps the library client around a URI parsed from the given string. Each of the four socket
 * callbacks is forwarded to one replaceable listener, and the event is dropped when no listener is
 * set.
 */
package com.telnenix.android.school.im;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The chat socket: a Java-WebSocket client that hands its events to one listener.
 */
public class MyWebSocketClient extends WebSocketClient {

	public interface WebSocketClientListener {
		void onOpen(ServerHandshake handshakedata);

		void onMessage(String message);

		void onError(Exception ex);

		void onClose(int code, String reason, boolean remote);
	}

	/**
	 * Volatile because the library calls the callbacks on its own thread, while the listener is
	 * set or cleared from another thread.
	 */
	private volatile WebSocketClientListener mListener;

	/**
	 * A malformed url throws URISyntaxException before any client exists.
	 */
	public MyWebSocketClient(String url) throws URISyntaxException {
		super(new URI(url));
	}

	public void setWebSocketClientListener(WebSocketClientListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		// Read once into a local, so a removeListener on another thread between the check and the
		// call cannot lead to a call on null.
		WebSocketClientListener l = mListener;
		if (l != null) l.onOpen(handshakedata);
	}

	@Override
	public void onMessage(String message) {
		WebSocketClientListener l = mListener;
		if (l != null) l.onMessage(message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		WebSocketClientListener l = mListener;
		if (l != null) l.onClose(code, reason, remote);
	}

	@Override
	public void onError(Exception ex) {
		WebSocketClientListener l = mListener;
		if (l != null) l.onError(ex);
	}
}
