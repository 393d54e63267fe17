/*
 * Checked exception that can carry an int code (9002 to 9005 defined here) alongside its message;
 * only the (message, code) constructor sets it.
 */
package com.brinofen.ivrclient.net;

public class SHTException extends Exception {
    /**异常代号：参数错误**/
    public final static int E_PARAMETER=9002;
    /**异常代号：HTTP错误**/
    public final static int E_HTTP=9003;
    /**异常代号：json格式错误**/
    public final static int E_JSON=9004;
    /**异常代号：sql执行错误**/
    public final static int E_SQL=9005;
 
	private static final long serialVersionUID = -766925913950371724L;
	/**
	 * Stays -1 for every constructor except (String, int).
	 */
	private int code = -1;

	public SHTException() {
		super();
	}

	public SHTException(String message) {
		super(message);
	}

	public SHTException(String message, Throwable cause) {
		super(message, cause);
	}

	public SHTException(Throwable cause) {
		super(cause);
	}
	
	public SHTException(String message,int aCode) {
		super(message);
		this.code = aCode;
	}
	
	/**
	 * 取得异常类型：<br>
	 * 9002：URL参数错误；
	 * 9003：HTTP错误；
	 * 9004：json格式错误；
	 * 9005：sql执行错误<p>
	 * @return 异常类型
	 */
	public int getCode() {
		return code;
	}

}
