/*
 * Holds one lyric line: its text plus begin, end and duration times, exposed both as public fields
 * and through getters and setters.
 */
package org.zalvilor.lrc;

public class LRCbean {
	public int begintime = 0; // 开始该行时间
	public int endtime = 0; // 结束该行时间
	/**
	 * Nothing keeps this in step with endtime minus begintime, so begin 1000 and end 3500 still
	 * need 2500 set separately.
	 */
	public int timeline = 0; // 该行持续时间
	public String lrc = null; // 歌词内容

	public int getBeginTime() {
		return begintime;
	}

	public void setBeginTime(int beginTime) {
		this.begintime = beginTime;
	}

	public int getLineTime() {
		return timeline;
	}

	public void setLineTime(int lineTime) {
		this.timeline = lineTime;
	}

	public String getLrcBody() {
		return lrc;
	}

	public void setLrcBody(String lrcBody) {
		this.lrc = lrcBody;
	}

	public int getEndtime() {
		return endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

}
