/*
 * Checked exception that carries an integer error code; BaseActivity.handleBusinessException
 * switches on that code to pick the error text shown to the user.
 */
package com.lanridex.model;

public class BusinessException extends Exception {	
	
	private static final long serialVersionUID = -4905492657546586830L;
	
	public static final int ERROR_CONNECTION = 1;
	public static final int ERROR_SERVER_KO = 2;
	/**
	 * Has no case of its own in handleBusinessException, so it shows the generic error text.
	 */
	public static final int ERROR_UNKNOWN_POSITION = 10;
	
	private int mErrorCode;

	public BusinessException(int errorCode) {
		super();
		this.mErrorCode = errorCode;
	}

	public BusinessException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
