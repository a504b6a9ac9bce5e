/*
 * Holds the byte constants of the band's frame protocol: the actions, the command codes, the
 * message types for notification pushes, and the length caps for pushed names and texts. Leaf and
 * its subclasses build their frames from them.
 */
package cn.selnorex.pedometer.protocol;

/**
 * Frame: 0x6F, command, action, length low, length high, payload, 0x8F. The band answers a read
 * with action 0x80 and the data, and a set with command 0x01, action 0x81, [command, status].
 */
public class Commands {

	/**
	 * A reply sets the high bit of the request's action: a get (0x00) is answered with 0x80 and a
	 * set (0x01) with 0x81.
	 */
	public static final byte ACTION_GET = 0x00;
	public static final byte ACTION_SET = 0x01;
	/**
	 * The casts keep these as signed bytes (-128 and -127), so they compare directly with a
	 * received frame's byte.
	 */
	public static final byte ACTION_DATA = (byte) 0x80;
	public static final byte ACTION_ACK = (byte) 0x81;
	public static final byte CMD_ACK = 0x01;
	/** An acknowledgement frame: header, [command, status], end. */
	public static final int ACTION_SET_RESPONSE_LEN = 8;

	public static final byte CMD_UNIT = 12;
	public static final byte CMD_DEVICE_INFO = 0x20;
	public static final byte CMD_BIND = 0x21;
	public static final byte CMD_UNBIND = 0x22;
	public static final byte CMD_TIME = 0x23;
	public static final byte CMD_NOTI_SWITCH = 0x24;
	public static final byte CMD_AUTO_SLEEP = 0x30;
	public static final byte CMD_GOALS = 80;
	public static final byte CMD_SPORT = 84;
	public static final byte CMD_SLEEP = 86;
	/**
	 * -110 is the signed byte of 0x92, since a byte holds only -128 to 127.
	 */
	public static final byte CMD_REMIND = -110;
	public static final byte CMD_CALL_NAME = 0x70;
	public static final byte CMD_SMS = 0x71;
	public static final byte CMD_MSG_COUNT = 0x72;

	public static final byte MSGPUSHTYPE_INCOMECALL = 1;
	public static final byte MSGPUSHTYPE_MISSCALL = 2;
	public static final byte MSGPUSHTYPE_SMS = 3;
	public static final byte MSGPUSHTYPE_OFFCALL = 4;
	public static final byte MSGPUSHTYPE_EMAIL = 5;
	public static final byte MSGPUSHTYPE_SOCIAL = 7;
	public static final byte MSGPUSHTYPE_CALENDAR = 8;
	public static final byte MSGPUSHTYPE_QQ = 9;
	public static final byte MSGPUSHTYPE_FACEBOOK = 10;
	public static final byte MSGPUSHTYPE_MESSENGER = 11;
	public static final byte MSGPUSHTYPE_TWITTER = 12;
	public static final byte MSGPUSHTYPE_WHATSAPP = 13;
	public static final byte MSGPUSHTYPE_WECHAT = 14;
	public static final byte MSGPUSHTYPE_LINE = 15;
	public static final byte MSGPUSHTYPE_SKYPE = 16;
	public static final byte MSGPUSHTYPE_INSTAGRAM = 17;
	public static final byte MSGPUSHTYPE_VIBER = 18;
	public static final byte MSGPUSHTYPE_SNAPCHAT = 19;
	public static final byte MSGPUSHTYPE_HANGOUTS = 20;
	public static final byte MSGPUSHTYPE_LINKEDIN = 21;
	public static final byte MSGPUSHTYPE_UBER = 22;
	public static final byte MSGPUSHTYPE_GMAIL = 23;

	public static final int MSGPUSHTYPE_MAXNAMELEN = 20;
	public static final int MSGPUSHTYPE_MAXCONTENTLEN = 90;
}
