package cn.selnorex.pedometer.protocol;

import java.util.Calendar;

/** The orders of the bind and set-up screens. */
public class AboutDevice {

	/** The band's firmware version (main, sub) and its number. */
	public static class ReadInfo extends Leaf {
		public int mainVersion, subVersion;
		public String sn = "";

		public ReadInfo(IResultCallback cb) {
			super(cb, Commands.CMD_DEVICE_INFO, Commands.ACTION_GET, new byte[0]);
		}

		@Override
		protected int parseData(int len, byte[] d) {
			mainVersion = d[0] & 0xFF;
			subVersion = d[1] & 0xFF;
			sn = new String(d, 2, len - 2);
			return 0;
		}
	}

	/** Status 0 bound, 2 already bound to another phone, 3 a band of this type is refused. */
	public static class Bind extends Leaf {
		public Bind(IResultCallback cb, String deviceName) {
			super(cb, Commands.CMD_BIND, Commands.ACTION_SET, deviceName.getBytes());
		}
	}

	public static class UnBind extends Leaf {
		public UnBind(IResultCallback cb) {
			super(cb, Commands.CMD_UNBIND, Commands.ACTION_SET, new byte[0]);
		}
	}

	public static class SetTime extends Leaf {
		public SetTime(IResultCallback cb, Calendar c) {
			super(cb, Commands.CMD_TIME, Commands.ACTION_SET, new byte[]{(byte) (c.get(Calendar.YEAR) - 2000),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
		}
	}
}
