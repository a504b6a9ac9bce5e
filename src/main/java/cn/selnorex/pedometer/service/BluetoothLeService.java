package cn.selnorex.pedometer.service;

import cn.selnorex.pedometer.protocol.Leaf;

/**
 * The link of the bind, notification and set-up screens: once it is up, it sends the screen's
 * order and hands the band's answer to the order's callback.
 */
public class BluetoothLeService extends BluetoothLeL38IService {

	public static boolean NeedSynTime = true;
	public static boolean isBindedBefore = false;

	/** A screen that has an order for the band. */
	public interface OrderScreen {
		Leaf nextOrder();
	}

	private OrderScreen screen;
	private boolean needResponse;
	private Leaf order;

	public boolean connect(String address, OrderScreen screen, boolean needResponse) {
		this.screen = screen;
		this.needResponse = needResponse;
		if (mConnected && address.equals(mBluetoothDeviceAddress)) {
			onLinkReady();
			return true;
		}
		return connect(address);
	}

	public void real_close() {
		close();
		stopSelf();
	}

	@Override
	protected void onLinkReady() {
		order = screen == null ? null : screen.nextOrder();
		if (order != null) {
			order.sendOrderToDevice(this);
			if (!needResponse) {
				order = null;
			}
		}
	}

	@Override
	protected void onFrame(byte[] f) {
		if (order == null) {
			return;
		}
		int len = (f[3] & 0xFF) | (f[4] & 0xFF) << 8;
		int ret = 2;
		if (f[2] == (byte) 0x80) {
			byte[] data = new byte[len];
			System.arraycopy(f, 5, data, 0, len);
			ret = order.parse80BytesArray(len, data);
		} else if (f[2] == (byte) 0x81 && f[5] == order.getCommandCode()) {
			ret = order.parse81BytesArray(f[6]);
		}
		if (ret != 3) {
			answer(ret == 0);
		}
	}

	@Override
	protected void onLinkLost() {
		if (order != null) {
			answer(false);
		}
	}

	private void answer(boolean success) {
		Leaf done = order;
		order = null;
		if (success) {
			done.getiResultCallback().onSuccess(done);
		} else {
			done.getiResultCallback().onFaild(done);
		}
	}
}
