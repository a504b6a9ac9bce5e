package cn.selnorex.pedometer.model;

/** The screen that holds a chart shows the value the chart selects. */
public interface ISetViewVal {
	void setCurVal(int val);
}
