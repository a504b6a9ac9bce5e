/*
 * Holds one heart-rate reading, its time stamp and value, as DBService builds them from rows of
 * tb_heart_data.
 */
package cn.selnorex.pedometer.model;

public class HeartRateData {
	/** Seconds since the epoch. */
	public long heartRate_time_stamp;
	public int heartRate_value;

	public HeartRateData(long heartRate_time_stamp, int heartRate_value) {
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
	}
}
