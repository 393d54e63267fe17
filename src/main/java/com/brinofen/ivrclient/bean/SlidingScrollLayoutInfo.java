/*
 * Holds four int layout values, itemPerNum, itemNum, itemCount and heightSpace. They are set
 * together by the four-argument constructor or one at a time through setters, and the empty
 * constructor leaves all of them at 0; nothing is checked or derived.
 */
package com.brinofen.ivrclient.bean;

public class SlidingScrollLayoutInfo {
	private int itemPerNum;
	private int itemNum;
	private int itemCount;
	private int heightSpace;
	public SlidingScrollLayoutInfo(){}
	public SlidingScrollLayoutInfo(int itemPerNum,int itemNum,int itemCount,int heightSpace){
		this.itemPerNum=itemPerNum;
		this.itemNum=itemNum;
		this.itemCount=itemCount;
		this.heightSpace=heightSpace;
	}
	public int getItemPerNum() {
		return itemPerNum;
	}
	public void setItemPerNum(int itemPerNum) {
		this.itemPerNum = itemPerNum;
	}
	public int getItemNum() {
		return itemNum;
	}
	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public int getHeightSpace() {
		return heightSpace;
	}
	public void setHeightSpace(int heightSpace) {
		this.heightSpace = heightSpace;
	}
	
}
