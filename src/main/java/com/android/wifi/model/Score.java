/*
 * Read-only score rule: int type and score, 0 when not set, plus descriptive info text.
 */
package com.android.wifi.model;

/**
 * 积分规则
 */
public class Score {
	private int type;
	private int score;
	private String info;

	public int getType() {
		return type;
	}

	public int getScore() {
		return score;
	}

	public String getInfo() {
		return info;
	}
}
