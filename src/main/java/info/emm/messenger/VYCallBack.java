package info.emm.messenger;

public interface VYCallBack {
	
	/**
	 * Negative codes passed to onError, kept distinct from one another.
	 */
	public final static int ERROR_EXCEPTION_NONETWORK_ERROR = -10000;//no network
	public final static int ERROR_EXCEPTION_SESSION_EXPIRED = -10001;//session expired
	public final static int ERROR_EXCEPTION_INCORRECT_ACCOUNT  = -10002;//incorrect name
	public final static int ERROR_EXCEPTION_INCORRECT_PASSWORD = -10003;//incorrect password
	public final static int ERROR_EXCEPTION_ACCOUNT_NOT_ACTIVI = -10004;//not activated
	public final static int ACCOUNT_HAS_BEEN_FROZEN = -10005;//frozen
	public final static int TWO_LEVEL_DOMAIN_NAME_ERROR = -10006;//domain prefix error
	public final static int COMPANY_DOES_NOT_HAVE_THIS_USER = -10007;//no such user in the current company
	/**
	 * Interface fields are implicitly static and final, so this is always null.
	 */
	static Object data = null;
	public void onError(int error);

	public void onSuccess();
}
