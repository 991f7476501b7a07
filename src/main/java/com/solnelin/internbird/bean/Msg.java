/*
 * Holds one row of the message home screen: unread count, latest text and time in milliseconds.
 * MessageAdapter shows the dot only when count is positive and leaves the time blank when time is
 * 0.
 */
package com.solnelin.internbird.bean;

/**
 * 消息首页的一行：未读数、最新内容和时间
 */
public class Msg {
	/** 未读数 */
	private int count;
	/** 最新内容 */
	private String msg;
	/** 时间（毫秒），0为没有 */
	private long time;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
