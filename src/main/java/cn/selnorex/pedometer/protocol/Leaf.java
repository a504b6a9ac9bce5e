package cn.selnorex.pedometer.protocol;

import cn.selnorex.pedometer.service.BluetoothLeL38IService;

/**
 * One command to the band. The parse methods return BluetoothUtil's codes: 0 done, 1 failed,
 * 2 protocol error, 3 more to come, 4 indexes missing, 5 go on.
 */
public abstract class Leaf {

	private final IResultCallback iResultCallback;
	private final byte commandCode;
	private final byte action;
	private final byte[] content;
	private int status = -1;

	protected Leaf(IResultCallback iResultCallback, byte commandCode, byte action, byte[] content) {
		this.iResultCallback = iResultCallback;
		this.commandCode = commandCode;
		this.action = action;
		this.content = content;
	}

	public byte getCommandCode() {
		return commandCode;
	}

	public IResultCallback getiResultCallback() {
		return iResultCallback;
	}

	public byte[] getContent() {
		return content;
	}

	/** The band's status byte of its acknowledgement; -1 while none came. */
	public int getStatus() {
		return status;
	}

	public void sendOrderToDevice(BluetoothLeL38IService service) {
		byte[] frame = new byte[content.length + 6];
		frame[0] = 0x6F;
		frame[1] = commandCode;
		frame[2] = action;
		frame[3] = (byte) content.length;
		frame[4] = (byte) (content.length >> 8);
		System.arraycopy(content, 0, frame, 5, content.length);
		frame[frame.length - 1] = (byte) 0x8F;
		service.writeFrame(frame);
	}

	public int parse80BytesArray(int len, byte[] data) {
		return answered(parseData(len, data));
	}

	public int parse81BytesArray(byte data) {
		status = data;
		return answered(data == 0 ? 0 : 1);
	}

	/** A data reply; a command that only sets gets none, so one is a protocol error. */
	protected int parseData(int len, byte[] data) {
		return 2;
	}

	/** Once the band has answered in full, the link may take the next command. */
	private static int answered(int ret) {
		if (ret != 3) {
			BluetoothUtil.getInstance().enableSendDataFlag();
		}
		return ret;
	}

	protected static int u16(byte[] d, int offset) {
		return (d[offset] & 0xFF) | (d[offset + 1] & 0xFF) << 8;
	}

	protected static long u32(byte[] d, int offset) {
		return u16(d, offset) | (long) u16(d, offset + 2) << 16;
	}
}
