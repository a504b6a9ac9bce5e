package cn.selnorex.pedometer.protocol;

import android.content.ContentValues;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads records from the band: type 1 asks for all, type 2 for the one at index. The band sends
 * one frame a record, [count, index, record...]; each is kept in its GlobalVar list.
 */
abstract class RecordLeaf extends Leaf {

	private final int type;
	private final Set<Integer> received = new HashSet<Integer>();

	RecordLeaf(IResultCallback cb, byte commandCode, int type, int index, int count) {
		super(cb, commandCode, Commands.ACTION_GET, new byte[]{(byte) type, (byte) index, (byte) count});
		this.type = type;
	}

	protected abstract List<ContentValues> records();

	protected abstract void setCount(int count);

	protected abstract ContentValues record(byte[] data, int offset, int len);

	@Override
	protected int parseData(int len, byte[] data) {
		int count = data[0] & 0xFF;
		setCount(count);
		if (count == 0) {
			return 0;
		}
		int index = data[1] & 0xFF;
		records().add(record(data, 2, len - 2));
		if (type != 1) {
			return 0;
		}
		received.add(index);
		if (index < count - 1) {
			return 3;
		}
		GlobalVar.indexsResendCommand.clear();
		for (int i = 0; i < count; i++) {
			if (!received.contains(i)) {
				GlobalVar.indexsResendCommand.add(i);
			}
		}
		return GlobalVar.indexsResendCommand.isEmpty() ? 0 : 4;
	}
}
