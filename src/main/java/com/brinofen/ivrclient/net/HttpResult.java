/*
 * Holds the outcome of one request: an int status, an error message, four untyped result slots, an
 * int, a total count and a monthly string, all reached through plain get/set pairs with no logic
 * between them.
 */
package com.brinofen.ivrclient.net;

import java.io.Serializable;

/**
 * <p>
 * Description: HTTP 请求结果 信息
 * </p>
 * 
 */
public class HttpResult<T> implements Serializable{
	/**
	 * Defaults to 0 until setStatus is called.
	 */
	private int status;
	private String errorMsg;// 请求错误息
	/**
	 * Each result slot is typed Object, so a reader must cast to whatever type the filling code
	 * stored, and gets null if nothing was set.
	 */
	private Object resultObject = null;
	private Object resultObject2 = null;
	private Object resultObject3 = null;
	private Object resultObject4 = null;
	private int intDate;
	/**
	 * Starts at 0, so a result whose count was never set reads as zero items.
	 */
	private int TotalNum = 0;
	private String mMonthly;
	public Object getResultObject2() {
		return resultObject2;
	}
	public Object getResultObject3() {
		return resultObject3;
	}

	public Object getResultObject4() {
		return resultObject4;
	}
	
	
	public void setResultObject3(Object resultObject3) {
		this.resultObject3 = resultObject3;
	}
	public void setResultObject2(Object resultObject2) {
		this.resultObject2 = resultObject2;
	}
	public void setResultObject4(Object resultObject4) {
		this.resultObject4 = resultObject4;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public Object getResultObject() {
		return resultObject;
	}

	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	public int getIntDate() {
		return intDate;
	}

	public void setIntDate(int intDate) {
		this.intDate = intDate;
	}
	public int getTotalNum() {
		return TotalNum;
	}
	public void setTotalNum(int totalNum) {
		TotalNum = totalNum;
	}
	public String getMonthly() {
		return mMonthly;
	}
	public void setMonthly(String mMonthly) {
		this.mMonthly = mMonthly;
	}
	
}
