/*
 * Wraps an exception in a BaseData, so an error can be passed back through the same type as parsed
 * results.
 */
package com.telnenix.android.school.data;

public class ErrorData extends BaseData {

	private Exception mException;
	
	private static final long serialVersionUID = 3926401401041911327L;
	
	public ErrorData(Exception exception) {
        mException = exception;
    }
	
	public Exception getException(){
		return this.mException;
	}
}
