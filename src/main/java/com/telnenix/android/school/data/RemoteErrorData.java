/*
 * Describes a failed remote call. It either wraps the thrown exception or carries only a type
 * code, where ERROR_NETWORK marks a network failure and 0 is the default.
 */
package com.telnenix.android.school.data;

/**
 * 远程错误数据
 * 
 * 
 */
public class RemoteErrorData extends ErrorData {

    private static final long serialVersionUID = 8210549516392211676L;

    public static final int ERROR_NETWORK = 1;

    /**
     * 只有设置成ERROR_NETWORK，才一定是网络错误,其他都可能是服务器错误,并且其值为0
     */
    private int mErrorType = 0;

    public RemoteErrorData(Exception ex) {
        super(ex);
    }

    /**
     * Passes null as the exception, so an instance built this way relies on the type code alone.
     */
    public RemoteErrorData(int errorType) {
        super(null);
        mErrorType = errorType;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }
}
