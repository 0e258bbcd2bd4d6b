/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which the Android 15 framework no
 * longer has. Only the members the app calls (newInstance, getParams, execute, close), written
 * over Apache HttpClient 4.5 (served from Maven Central); the requests really go out.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient mDelegate = new DefaultHttpClient(new PoolingClientConnectionManager());

	private AndroidHttpClient(String userAgent) {
		mDelegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	/** Sends the request; the response body is read into memory, so no connection stays held. */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpResponse response = mDelegate.execute(request);
		if (response.getEntity() != null) {
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		return response;
	}

	public void close() {
		mDelegate.getConnectionManager().shutdown();
	}
}
