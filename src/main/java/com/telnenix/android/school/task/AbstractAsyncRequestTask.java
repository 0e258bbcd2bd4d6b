package com.telnenix.android.school.task;

import com.google.gson.Gson;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.exceptions.NetworkNotAvaiableException;
import com.telnenix.android.school.exceptions.ServerException;
import com.telnenix.android.school.utils.HttpExecuter;
import com.telnenix.android.school.utils.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One HTTP request to a server: the subclass builds the GET or POST and parses the answer. Runs
 * in the background with execute() (result to onSucceed, error to onFailed) or on the calling
 * thread with syncExecute().
 */
public abstract class AbstractAsyncRequestTask<T> extends AsyncTaskWithExecuteResult<Void, Void, T>
		implements IManageableTask {

	public enum RequestMethod {
		GET, POST
	}

	protected String mRequestUrl;
	protected boolean mNeedAuth;
	protected Gson gson = new Gson();

	private final RequestMethod mRequestMethod;
	private RequestManager mRequestManager;

	public AbstractAsyncRequestTask(String requestUrl, boolean needAuth, RequestMethod requestMethod) {
		mRequestUrl = requestUrl;
		mNeedAuth = needAuth;
		mRequestMethod = requestMethod;
	}

	protected abstract HttpGet getHttpGet() throws Exception;

	protected abstract HttpPost getHttpPost() throws Exception;

	/** Parses the answer's JSON object; a subclass overrides this or handleResponse(String). */
	protected T handleResponse(JSONObject json) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + " parses no JSON object");
	}

	/** Parses the answer's text; by default as a JSON object, handed to handleResponse(JSONObject). */
	protected T handleResponse(String response) throws Exception {
		return handleResponse(new JSONObject(response));
	}

	/** Called for an HTTP error status; throws a ServerException. */
	protected void HandleServerException(int httpStatusCode, String responseText) throws Exception {
		throw new ServerException(httpStatusCode, responseText);
	}

	@Override
	protected T innerRun(Void[] params) throws Exception {
		if (!SchoolApp.getInstance().isNetworkAvailable()) {
			throw new NetworkNotAvaiableException();
		}
		HttpResponse response = mRequestMethod == RequestMethod.GET
				? HttpExecuter.executeGet(getHttpGet())
				: HttpExecuter.executePost(getHttpPost());
		int status = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status < 200 || status >= 300) {
			HandleServerException(status, body);
		}
		return handleResponse(body);
	}

	@Override
	public T syncExecute() {
		return super.syncExecute();
	}

	@Override
	protected void onFailed(Exception exception) {
		L.e(this, exception);
	}

	@Override
	protected void onSucceed(T result) {
	}

	@Override
	protected void onPostExecute(T result) {
		done();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		done();
	}

	private void done() {
		if (mRequestManager != null) {
			mRequestManager.remove(this);
		}
	}

	@Override
	public void setRequestManager(RequestManager manager) {
		mRequestManager = manager;
	}

	@Override
	public boolean stop(boolean mayInterruptIfRunning) {
		return cancel(mayInterruptIfRunning);
	}

}
