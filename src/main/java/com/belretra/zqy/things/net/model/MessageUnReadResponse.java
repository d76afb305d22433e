/*
 * Holds two unread counters on top of the NetResponse fields, and both read as 0 until they are
 * set.
 */
package com.belretra.zqy.things.net.model;

public class MessageUnReadResponse extends NetResponse{
	/**
	 * 未阅读评论数
	 */
	private int pmCount;
	/**
	 * 未阅读消息数
	 */
	private int mCount;
	public int getPmCount() {
		return pmCount;
	}
	public void setPmCount(int pmCount) {
		this.pmCount = pmCount;
	}
	public int getmCount() {
		return mCount;
	}
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	
	
}
