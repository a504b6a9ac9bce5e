/*
 * Builds the notification orders for the band: a message count, a caller name or a message text.
 * Each is a set command whose payload is laid out by the shared helper.
 */
package cn.selnorex.pedometer.protocol;

/** Pushes to the band; each payload is [type, bytes...] of len bytes. */
public class AboutMsgPush {

	/**
	 * The result is always len bytes. Bytes beyond len - 1 are cut, and a shorter array leaves
	 * zeros after it. For example, len 4, type 3 and bytes {a,b,c,d,e} give {3,a,b,c}.
	 */
	private static byte[] payload(int len, byte type, byte[] bytes) {
		byte[] content = new byte[len];
		content[0] = type;
		System.arraycopy(bytes, 0, content, 1, Math.min(bytes.length, len - 1));
		return content;
	}

	public static class MsgCountPush extends Leaf {
		public MsgCountPush(IResultCallback cb, byte len, byte type, byte count) {
			this(cb, len, type, new byte[]{count});
		}

		public MsgCountPush(IResultCallback cb, byte len, byte type, byte[] counts) {
			super(cb, Commands.CMD_MSG_COUNT, Commands.ACTION_SET, payload(len, type, counts));
		}
	}

	public static class PhoneNamePush extends Leaf {
		public PhoneNamePush(IResultCallback cb, int len, byte type, byte[] name) {
			super(cb, Commands.CMD_CALL_NAME, Commands.ACTION_SET, payload(len, type, name));
		}
	}

	public static class SmsPush extends Leaf {
		public SmsPush(IResultCallback cb, int len, byte type, byte[] bytes) {
			super(cb, Commands.CMD_SMS, Commands.ACTION_SET, payload(len, type, bytes));
		}
	}
}
