/*
 * Told how an order ended, and given the order itself so its status can be read.
 */
package cn.selnorex.pedometer.protocol;

public interface IResultCallback {
	void onSuccess(Leaf leaf);

	void onFaild(Leaf leaf);
}
