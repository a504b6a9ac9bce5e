/*
 * Keeps one shared link between the app and a band over Bluetooth LE: it binds
 * BluetoothLeL38IService, listens for its GATT broadcasts, and sends queued Leaf commands one at a
 * time. Commands wait in sendDatas, and realSend sends the head only once the service is bound and
 * GATT services are discovered. isSendDataFlag then holds back the next send until a discovery or
 * a caller clears it. Incoming packets pass through receiveBytesArray, which parses a single frame
 * or joins split packets into one buffer. parseBytesArray then hands the payload to the head
 * command, and callBack removes that command and notifies its IResultCallback.
 */
package cn.selnorex.pedometer.protocol;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSleepData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSportData;
import cn.selnorex.pedometer.protocol.AboutState.RemindSetting;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;

import java.util.LinkedList;
import java.util.List;

public class BluetoothUtil implements IResultCallback{
	
	private static final String TAG = "BluetoothUtil";
	private BluetoothLeL38IService mBluetoothLeL38IService;
	/**
	 * Built eagerly; the private constructor means every caller shares this one queue and
	 * connection state.
	 */
	private static BluetoothUtil bluetoothUtil = new BluetoothUtil();
	
	/**
	 * The head is the command in flight: replies are matched against it, callBack removes it, and
	 * sendIndexsCommand may replace it.
	 */
	private LinkedList<Leaf> sendDatas = new LinkedList<Leaf>();
	private boolean mConnectBlueTooth = false;//蓝牙连接状态
	private boolean mConnectService = false;
	/**
	 * Gates sending: set only when GATT services are discovered while connected, or when data
	 * arrives, and cleared on connect, disconnect and teardown.
	 */
	private boolean mDiscoverBlueTooth = false;
	/**
	 * Result of the last connect call; realSend starts a new connect only while this is false.
	 */
	private boolean connStatus = false;
	/**
	 * While true, realSend sends nothing, even with a free queue head.
	 */
	private boolean isStartEnableNotificationFlag = false;		//是否开始传输监听数据
	/**
	 * Guards bind and unbind so the service binding and receiver registration happen once each.
	 */
	public boolean mIsBind = false;
	/**
	 * Counts GATT disconnects since construction; above three, with a command queued, the head
	 * command is failed.
	 */
	private int total = 0;
	private String mDeviceAddress = "";
	private BluetoothUtil(){

	}
	
	public static BluetoothUtil getInstance(){
		return bluetoothUtil;
	}
	
	public void startBroadcast(){
		Logger.i(TAG, "BluetoothUtil 绑定BluetoothLeL38IService服务...");
		bindLeService();
	}
	
	/**
	 * A full teardown, so queued commands are dropped before rebinding.
	 */
	public void restartBroadcast(){
		endBroadcast();
		bindLeService();
	}
	
	public boolean isAllowSendDatas(){
		return mDiscoverBlueTooth;
	}
	
	/**
	 * Unbinding runs only when bound, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException on Android.
	 */
	public void endBroadcast(){
		Logger.i(TAG, "BluetoothUtil 服务关闭");
		mDeviceAddress = "";
		mConnectBlueTooth = false;
		mConnectService = false;
		mDiscoverBlueTooth = false;
		isSendDataFlag = false;
		if(sendDatas.size() > 0){
			sendDatas.clear();
		}
		
		if(mIsBind){
			context.unbindService(mServiceConnection);//解绑服务
			context.unregisterReceiver(mGattUpdateReceiver);//解注册广播
			disConnect();//断开连接
			if(mBluetoothLeL38IService != null){
				mBluetoothLeL38IService.close();
			}
			mBluetoothLeL38IService = null;
			mIsBind = false;
		}
	}
	
	public void disConnect(){
		if(mBluetoothLeL38IService!=null){//mBluetoothLeL38IService如果不为空，就断开连接
			mBluetoothLeL38IService.disconnect();
		}
	}
	
	public void setmDeviceAddress(String mac){
		Logger.i(TAG, "设置 mac : " + mac);
		mDeviceAddress = mac;
	}
	
	/**
	 * 应用切换MAC地址后重连
	 */
	public void connectByNewMAC(String mac){
		Logger.i(TAG, "设置 mac : " + mac + " 并进行连接...!!!");
		mDeviceAddress = mac;
		if(mBluetoothLeL38IService != null){
			connectDevice(mDeviceAddress);
		}
	}

	/**
	 * Application context from GlobalApp, used for binding, receiver registration and preferences.
	 */
	private Context context = GlobalApp.globalApp;

	/**
	 * 检查后台service是否在运行
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		// Checks at most 40 running services by exact class name; an empty list gives false.
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
	
	private void bindLeService(){
		Logger.i(TAG, "上次BluetoothUtil 服务开启状态 : " + mIsBind);
		if(!mIsBind){
			// Set before binding so a repeated call does nothing until endBroadcast clears it.
			mIsBind = true;
			
			String mac = getmDeviceAddress();
			Intent gattServiceIntent = new Intent(context, BluetoothLeL38IService.class);
			context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			final IntentFilter intentFilter = BluetoothLeL38IService.makeGattUpdateIntentFilter();
			// Adds adapter on/off changes to the service's GATT actions so the receiver can
			// reconnect when Bluetooth is switched back on.
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态改变消息...
			context.registerReceiver(mGattUpdateReceiver, intentFilter);
			
			if(mac.length() > 0){
			}
		}
	}

	private String getmDeviceAddress(){
		String tempMac = "";
		// A non-empty MAC stored under "setting"/"MAC_KEY" replaces the field; otherwise the value
		// from setmDeviceAddress or connectByNewMAC is kept.
		tempMac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		Logger.i("", "tempMac"+tempMac);
		if(tempMac != "" && tempMac.length() > 0){
			mDeviceAddress = tempMac;
		}
		Logger.i("", "tempMac"+mDeviceAddress);
		return mDeviceAddress;
	}
	
	/**
	 * 直接在后台发送命令
	 */
	public void sendOne(Leaf leaf){
		// Teardown empties the queue first, so this leaf is the only command; rebinding connects,
		// and service discovery then sends it.
		endBroadcast();
		sendDatas.addLast(leaf);
		bindLeService();
	}
	
	public void send(Leaf leaf){
		Logger.i(TAG, "已注册蓝牙消息..." + sendDatas.size());
		// If another command is in flight, realSend does nothing and this one waits behind it.
		sendDatas.addLast(leaf);
		realSend();
	}
	
	public void send(List<Leaf> datas){
		sendDatas.addAll(datas);
		realSend();
	}
	
	public void clearSendDatas(){
		if(sendDatas.size() > 0){
			sendDatas.clear();
		}
	}
	
	public void continueSend(){
		realSend();
	}
	
	/**
	 * Sends only the head and sets isSendDataFlag, so later calls do nothing until discovery or
	 * enableSendDataFlag clears it; the head stays queued until callBack removes it.
	 */
	private void realSend(){
		if(mConnectService){
			Logger.i(TAG, "已注册蓝牙消息..." + mDiscoverBlueTooth);
			if(mDiscoverBlueTooth){
				//先判断是否处于发送状态
				Logger.i(TAG, "是否处于发送数据状态 : " + isSendDataFlag + " isStartEnableNotificationFlag : " + isStartEnableNotificationFlag);
				if(!isSendDataFlag && !isStartEnableNotificationFlag){
					Logger.i(TAG, "可以发送数据了...sendDatas.size() = " + sendDatas.size());
					if(sendDatas.size() > 0){
						isSendDataFlag = true;
						sendDatas.getFirst().sendOrderToDevice(mBluetoothLeL38IService);
					}else{
						isSendDataFlag = false;
					}
				}
			}else{//没有扫描到服务
				Logger.i(TAG, "还不可以发送数据...connStatus : " + connStatus + " scanStatus : " + BluetoothLeL38IService.scanStatus);
				// A scanStatus other than 0 or a successful last connect means a connection
				// attempt is already under way.
				if(!connStatus && BluetoothLeL38IService.scanStatus == 0){//连接上的时候不用再扫描
					connectDevice("");
				}
			}
		}
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Logger.i(TAG, "BluetoothLeL38IService服务开启成功...,准备连接...");
			// Stores the bound service, then connects to the stored MAC; sending waits for the
			// later services-discovered broadcast.
			mBluetoothLeL38IService = ((BluetoothLeL38IService.LocalBinder) service).getService();
			mConnectService = true;
			if(getmDeviceAddress() != ""){
				mBluetoothLeL38IService.connect(getmDeviceAddress());
			}else{
				Logger.i(TAG, "mac为空，不能连接...");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Logger.i(TAG, "BluetoothLeL38IService服务开启失败...");
			// Without the service, realSend does nothing and connectDevice is not reached from the
			// receiver.
			mConnectService = false;
			mBluetoothLeL38IService = null;
		}
	};
	
	private void connectDevice(String mac){
		// Proceeds only when a MAC is stored; the service's connect result goes to connStatus for
		// realSend.
		if(getmDeviceAddress() != ""){
			Logger.i(TAG, "mac不为空，不能连接...");
			connStatus = mBluetoothLeL38IService.connect(mac);
		}else{
			Logger.i(TAG, "mac和watch都为空，不能连接...");
		}
	}
	
	/**
	 * Drives the connection from the service's broadcasts: connect waits for discovery, disconnect
	 * counts and reconnects, discovery starts sending, and data goes to frame reassembly.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "----------------------蓝牙消息 : " + action + "----------------------");
			if (BluetoothLeL38IService.ACTION_GATT_CONNECTED.equals(action)) {
				mConnectBlueTooth = true;
				mDiscoverBlueTooth = false;
				
			} else if (BluetoothLeL38IService.ACTION_GATT_DISCONNECTED.equals(action)) {
				mConnectBlueTooth = false;
				total++;
				Logger.d(TAG, "蓝牙断开" + total + "次...");
				// For example, the fourth disconnect with a command queued calls callBack(1),
				// which fails the head and empties the queue.
				if(total > 3 && sendDatas.size() > 0){//蓝牙断开超过三次就通知用户
					callBack(1);
				}
				
				mDiscoverBlueTooth = false;
				Logger.d(TAG, "蓝牙断开重新连接");
				if(mBluetoothLeL38IService != null){
					connectDevice("");
				}
			} else if (BluetoothLeL38IService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				Logger.d(TAG, "发现蓝牙," + (mConnectBlueTooth?"可以发送数据了!!!":"还没有连接,还不可以发送数据!!!") ); 
				//发现服务后直接发送数据
				if(mConnectBlueTooth){
					mConnectBlueTooth = true;
					mDiscoverBlueTooth = true;
					isSendDataFlag = false;
					// The in-flight lock is released here because a reply to a command sent before
					// the reconnect will not arrive.
					BluetoothLeL38IService.SendTimeOut = true;
					realSend();
				}else{
					mDiscoverBlueTooth = false;
					// Discovery without a connection rebinds from scratch, which also empties the
					// queue.
					restartBroadcast();
				}
				
			} else if (BluetoothLeL38IService.ACTION_DATA_AVAILABLE.equals(action)) {// 蓝牙获取数据后回调
				mConnectBlueTooth = true;
				mDiscoverBlueTooth = true;
				byte[] barr = intent.getByteArrayExtra(BluetoothLeL38IService.EXTRA_DATA);
				Logger.d(TAG, "接收到蓝牙过来的数据..." + NumberUtils.binaryToHexString(barr));
				receiveBytesArray(barr);
				
			}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				Logger.i(TAG, "蓝牙消息...!");
				// Turning Bluetooth off only resets scanStatus; the disconnect broadcast that
				// follows handles reconnection.
				if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF){//10关闭蓝牙，12是打开蓝牙
					Logger.i(TAG, "关闭了蓝牙,因为关闭蓝牙后会有断开广播,这里不需要做任何处理...!!!");
					BluetoothLeL38IService.scanStatus = 0;
				}else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON){
					Logger.i(TAG, "打开了蓝牙,准备尝试连接...!!!");
					BluetoothLeL38IService.scanStatus = 0;
					if(mBluetoothLeL38IService != null){
						connectDevice("");
					}
				}
			
			}else if(intent.getAction().equals("com.selnorex.new_notification_l28h")){
				Logger.i("", "我进来了");
				// The extra holds a package name, forwarded to the push service with 0 for a new
				// notification and 1 for a removed one.
				String pkgName = intent.getStringExtra("event");
				if(pkgName != null) {
					MyPushMsgL38iService pushmsg = new MyPushMsgL38iService();
					if(MyPushMsgL38iService.myPushMsgL38iService != null){
						Logger.i("", "我进来了"+pkgName);
						Logger.i("", "我进来了"+MyPushMsgL38iService.myPushMsgL38iService);
						pushmsg.sendOtherMsg(0, pkgName);
					}
				}
			}else if(intent.getAction().equals("com.selnorex.del_notification_l28h")){
				String pkgName = intent.getStringExtra("event");
				if(pkgName != null && MyPushMsgL38iService.myPushMsgL38iService != null) {
					MyPushMsgL38iService.myPushMsgL38iService.sendOtherMsg(1, pkgName);
				}
			} else {
				Logger.d(TAG, "其他蓝牙消息...");
				intent.getByteArrayExtra(BluetoothLeL38IService.EXTRA_DATA);
			}
		}
	};
	
	private void sendIndexsCommand(){
		// Replaces an incomplete sport, sleep or remind request with one request per missing
		// record index, each built with mode 2, the index and the stored count.
		int commandCode = sendDatas.getFirst().getCommandCode();
		if(GlobalVar.indexsResendCommand.size() > 0){
			if(commandCode == Commands.CMD_SPORT || commandCode == Commands.CMD_SLEEP || commandCode == Commands.CMD_REMIND){//只有这三个命令才可以重新添加条数索引进去
				Leaf delLeaf = sendDatas.removeFirst();
				// addFirst reverses order: indices [3, 7] leave the request for 7 at the head,
				// then 3, ahead of the other queued commands.
				for (int i : GlobalVar.indexsResendCommand) {
					if(commandCode == Commands.CMD_SPORT){
						sendDatas.addFirst(new GetSportData(delLeaf.getiResultCallback(), 2, i, GlobalVar.sportCount));
					}else if(commandCode == Commands.CMD_SLEEP){
						sendDatas.addFirst(new GetSleepData(delLeaf.getiResultCallback(), 2, i, GlobalVar.sleepCount));
					}else if(commandCode == Commands.CMD_REMIND){
						sendDatas.addFirst(new RemindSetting(delLeaf.getiResultCallback(), 2, i, GlobalVar.remindCount));
					}else{
						break;
					}
				}
			}
		}else{//数据不足，通知主界面
			// No missing indices to ask for, so the head command fails through callBack(1) and the
			// queue is emptied.
			callBack(1);
		}
		Logger.i(TAG, "数据接收不完整，重新发送命令获取剩余的!!!");
	}


	private boolean IsSingleCommandByByDataLen(byte[] barr){
		//最后计算长度判断是否为大字节
		int realCmdDataLen;
		// Bytes 3 and 4 hold the payload length, low byte first; with 0x14, 0x00 the payload is 20
		// bytes and a complete frame is 26, adding start, command, action, two length bytes and
		// the end byte.
		int bytesCmdDataLen = (barr[3] & 0xFF) + ((barr[4] & 0xFF) << 8);
		realCmdDataLen = barr.length - 6;
		if(bytesCmdDataLen != realCmdDataLen){
			Logger.i(TAG, "该命令虽然以0x6F开始,0x8F结束,但不是单条命令!!!");
		}
		return bytesCmdDataLen == realCmdDataLen;
	}
	
	private void clearSportSleepRemindDatas(){
		// Drops the partial records gathered for the head command's kind but keeps the command
		// queued, then tries to send again.
		byte commandCode = sendDatas.getFirst().getCommandCode();
		if(commandCode == Commands.CMD_SPORT){//运动
			if(GlobalVar.sportsDatas != null){
				GlobalVar.sportsDatas.clear();
			}
			if(GlobalVar.indexsResendCommand != null){
				GlobalVar.indexsResendCommand.clear();
			}
		}else if(commandCode == Commands.CMD_SLEEP){
			if(GlobalVar.sleepDatas != null){
				GlobalVar.sleepDatas.clear();
			}
			if(GlobalVar.indexsResendCommand != null){
				GlobalVar.indexsResendCommand.clear();
			}
		}else if(commandCode == Commands.CMD_REMIND){//提醒
			if(GlobalVar.remindNotesDatas != null){
				GlobalVar.remindNotesDatas.clear();
			}
		}
		Logger.i(TAG, "接收时发生丢包造成异常，需重新获取!!!");
		
		continueSend();//清除数据之后如果还有处于发送中的就继续发送
	}
	
	/**
	 * Lets a caller release the in-flight lock so the next realSend can send.
	 */
	public void enableSendDataFlag(){
		isSendDataFlag = false;
	}
	
	/************************************获取大字节数组************************************/
	
	private boolean isBigBytesStartFlag = false;
	private byte[] bigBytes = null;
	private int pos = 0;
	private int bigBytesLen = 0;
	/**
	 * Caps the reassembly buffer: a declared payload of 200 gives 206 bytes, cut to 140, so only
	 * the first 140 bytes are collected and parsed.
	 */
	private int maxBigBytesLen = 140;//选择一个最大长度
	private boolean isSendDataFlag = false;

	/**
	 * A packet that neither starts with 0x6F nor continues an open frame reaches the reset below
	 * and is dropped.
	 */
	private void receiveBytesArray(byte[] barr){
		if(barr[0] == 111 && barr[barr.length - 1] == -113 && !isBigBytesStartFlag && IsSingleCommandByByDataLen(barr)){
			Logger.i(TAG, "单条命令解析...");
			parseBytesArray(barr);
		}else if(barr[0] == 111 && !isBigBytesStartFlag){//大字节数组收集
			try{
				pos = 0;
				int realCmdDataLen;//包括头尾
				int bytesCmdDataLen = (barr[3] & 0xFF) + ((barr[4] & 0xFF) << 8);
				realCmdDataLen = bytesCmdDataLen + 6;
				// For example, a declared payload of 50 gives a 56-byte buffer that later packets
				// fill from pos.
				bigBytesLen = realCmdDataLen <= maxBigBytesLen?realCmdDataLen:maxBigBytesLen;
				bigBytes = new byte[bigBytesLen];
				// A first packet longer than the buffer throws, which is handled as a protocol
				// mismatch.
				System.arraycopy(barr, 0, bigBytes, pos, barr.length);//barr是一条单独的数组，bigBytes是整个大的数组
				pos += barr.length;
				isBigBytesStartFlag = true;
			}catch(ArrayIndexOutOfBoundsException e){//和协议不匹配
				clearSportSleepRemindDatas();
				return;
			}
			return;
		}else if(isBigBytesStartFlag){
			try{
				Logger.i(TAG, "指针位置pos : " + pos + " 此条数组长度bytes.len : " + barr.length + " 总长度totallen : " + bigBytesLen);
				System.arraycopy(barr, 0, bigBytes, pos, barr.length);//barr是一条单独的数组，bigBytes是整个大的数组
				//每次都是从pos接着copy
				pos += barr.length;
				// Keeps the buffer and waits for more packets until the declared length has been
				// reached.
				if(pos != bigBytesLen){
					return;
				}
				//当最后一个byte不是0x8F，手动加上
				if(barr[barr.length - 1] == -113){
					parseBytesArray(bigBytes);
				}else{
					// Only the head command with code -77 has its missing end byte supplied; for
					// other commands the frame fails with -2.
					if(sendDatas.getFirst().getCommandCode() == -77){
						//校正字节数组
						byte[] dataArr = new byte[bigBytesLen + 1];
						dataArr[bigBytesLen] = -113;
						System.arraycopy(bigBytes, 0, dataArr, 0, bigBytesLen);
						parseBytesArray(dataArr);
					}else{
						callBack(-2);
					}
				}
			}catch(ArrayIndexOutOfBoundsException e){//和协议不匹配
				// The next 0x6F packet starts a fresh frame.
				isBigBytesStartFlag = false;
				clearSportSleepRemindDatas();
				return;
			}
		}
		
		// Reached after a complete frame, a single frame or an unmatched packet, so the next 0x6F
		// packet starts clean.
		isBigBytesStartFlag = false;
		pos = 0;
		bigBytesLen = 0;
		bigBytes = null;
	}
	
	private void parseBytesArray(byte[] barr){
		int ret = -1;
		Logger.e(TAG, "解析到的数据 : " + NumberUtils.binaryToHexString(barr));
		if(sendDatas.size() > 0){
			Leaf parentLeaf = sendDatas.getFirst();
			byte commandID = barr[1];
			byte actionID = barr[2];
			// An ACK frame carries the acknowledged command code at byte 5; any other mismatch
			// fails the head with -1 and empties the queue.
			if(commandID != parentLeaf.getCommandCode() && !(commandID == Commands.CMD_ACK && barr[5] == parentLeaf.getCommandCode())){
				Logger.i(TAG, "ret : " + ret);
				callBack(ret);
				return;
			}
			try{
				if(actionID == Commands.ACTION_DATA){
					Logger.e(TAG, "解析到的数据 : ");
					// Payload starts at byte 5, after start, command, action and the two length
					// bytes.
					int realLen = (barr[3] & 0xFF) + ((barr[4] & 0xFF) << 8);
					byte[] realData = new byte[realLen];
					System.arraycopy(barr, 5, realData, 0, realLen);//copy有效数据
					Logger.e(TAG, "解析到的数据 : ");
					ret = parentLeaf.parse80BytesArray(realLen, realData);
					Logger.e(TAG, "解析到的数据 : ");
					
				}else if(actionID == Commands.ACTION_ACK && barr.length == Commands.ACTION_SET_RESPONSE_LEN){
					// The status byte is read only when the frame has the exact set-response
					// length; otherwise ret stays -1.
					byte data = barr[6];
					ret = parentLeaf.parse81BytesArray(data);
				}
			}catch(ArrayIndexOutOfBoundsException e){//和协议不匹配
				clearSportSleepRemindDatas();
				return;
			}
			Logger.i(TAG, "ret : " + ret);
			// 3 waits for more frames, 4 asks again for missing records, 5 sends the next command
			// without finishing the head, and any other value goes to callBack.
			if(ret == 3){
				Logger.i(TAG, "数据还没有接收完，继续接收数据...");
			}else if(ret == 4){
				sendIndexsCommand();//发送缺的指令重新获取
				continueSend();
				
			}else if(ret == 5){
				
				continueSend();
				
			}else{
				callBack(ret);
			}
		}
	}
	
	private void callBack(int ret){
		// Removes the head before notifying, so the callback sees the command already out of the
		// queue.
		Leaf parentLeaf = sendDatas.removeFirst();
		IResultCallback iResult = parentLeaf.getiResultCallback();
		if(parentLeaf == null){
			Logger.i(TAG, "没有数据!!!-------");
			sendDatas.clear();
		}
		try{
			// Every failure code also empties the queue; a value outside these cases only removes
			// the head, with no callback.
			switch(ret){
			case -2://大字节接收失败
				Logger.i(TAG, "大字节数组接收错误,准备回调!!!");
				sendDatas.clear();//清空所有数据
				iResult.onFaild(parentLeaf);
				break;
			case 0://0 : 成功
				Logger.i(TAG, "成功,准备回调!!!");
				iResult.onSuccess(parentLeaf);
				break;
			case -1://-1 : 错误
				Logger.i(TAG, "错误,准备回调!!!");
				sendDatas.clear();//清空所有数据
				iResult.onFaild(parentLeaf);
				break;
			case 1://1 : 失败
				Logger.i(TAG, "失败,准备回调!!!");
				sendDatas.clear();//清空所有数据
				iResult.onFaild(parentLeaf);
				break;
			case 2://2 : 协议解析错误
				Logger.i(TAG, "协议解析错误,准备回调!!!");
				sendDatas.clear();//清空所有数据
				iResult.onFaild(parentLeaf);
				break;
			case 6://6 : 蓝牙失败
				Logger.i(TAG, "蓝牙失败,准备回调!!!");
				sendDatas.clear();//清空所有数据
				iResult.onFaild(parentLeaf);
				break;
			}
		}catch(Exception e){
			Logger.i(TAG, "没有数据!!!");
		}
	}


	/**
	 * 存储unit和target到key
	 * @param key 如total_target_steps_key
	 * @param value 如100等目标
	 */
	private boolean setSharePref(String key, Object value){
		return ConfigHelper.setSharePref(context, "setting", key, value);
	}
	
	@Override
	public void onSuccess(Leaf leaf) {
		// Unit is stored as "0" when GlobalVar.unit is 0 and as "1" for any other value.
		byte cmd = leaf.getCommandCode();
		// The goals and unit commands store the band's values and then advance the queue. Other
		// successes do not trigger the next send here.
		if(cmd == Commands.CMD_GOALS){//连接完手环后就要去获取目标
			Logger.i(TAG, "首次连接服务，获取手环目标值...");
			setSharePref("total_target_steps_key", GlobalVar.stepGoalsValue);
			setSharePref("total_target_calories_key", GlobalVar.calorieGoalsValue);
			setSharePref("total_target_distance_key", GlobalVar.distanceGoalsValue);
			setSharePref("total_target_sleep_key", GlobalVar.sleepGoalsValue);
			continueSend();
		}else if(cmd == Commands.CMD_UNIT){
			Logger.i(TAG, "首次连接服务，获取手环单位值，单位是:" + GlobalVar.unit);
			setSharePref("UNIT_KEY", GlobalVar.unit==0?"0":"1");
			continueSend();
		}
		
	}
	
	@Override
	public void onFaild(Leaf leaf) {
		
	}
	
	/**
	 * Also set to true when data arrives, not only on the GATT connected broadcast.
	 */
	public boolean getBlueTooth(){
		return mConnectBlueTooth;
	}
}
