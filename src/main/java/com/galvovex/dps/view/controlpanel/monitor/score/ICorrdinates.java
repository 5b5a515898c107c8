/*
 * Operations for configuring a score chart, recording scores one at a time and reading their sum
 * and average.
 */
package com.galvovex.dps.view.controlpanel.monitor.score;

public interface ICorrdinates {
	void setTotalPersonCount(int totalPersonCount);
	boolean mark(int point);
	void setTotalPointCount(int totalPointCount);
	float getSumScore();
	float getAvgScore();
	void clearData();
}
