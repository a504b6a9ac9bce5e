/*
 * Firmware update helpers: a background check that reports through a Handler, a version comparison
 * over values stored in the "setting" preferences, and a blocking HTTP download to a file.
 * isHaveNewFirmWare does its network work on a new thread and signals mHandler with message 1 at
 * start and 4 when the response cannot be parsed. mIsNeedUpdate only reads preferences that
 * ConfigHelper keeps. downloadFileAndSave blocks on the network on the calling thread, so Android
 * requires it to run off the main thread.
 */
package apps.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载工具类
 */
public class DownloadUtil {
	private static final String TAG = "DownloadUtil";
	
    public static void isHaveNewFirmWare(final Context ct, final Handler mHandler){
        new Thread(new Runnable() {
            @Override
            public void run() {
            	 // Message codes 1 and 4 are the contract with whoever owns mHandler.
            	 mHandler.sendEmptyMessage(1);//开始检查
            	 HttpUtil mHttpUtil =new HttpUtil(ct);
            	 
            	 String testPath = UrlUtil.getDownLoadServerUrl(ct);
            	 // The template from UrlUtil is expected to hold two %s slots, filled here with
            	 // two fixed strings.
            	 String requestUrl = String.format(testPath,  "Test131128C2300002", "1.20");
            	 
            	 if(! requestUrl.equals("")){
            		 Logger.d("downloaduntil", "请求地址："+requestUrl);
                	 
                	 mHttpUtil.httpGetReq(requestUrl);
                	 // The response text is read from httpResponseResult right after the request
                	 // call.
                	 String result = mHttpUtil.httpResponseResult;

                		 JSONObject json;
    					try {
    						json = JSONObjectInstrumentation.init(result);
    						// getJSONObject throws JSONException when "data" is absent, which
    						// lands in the catch and sends message 4 whatever "result" holds.
    						JSONObject jsonData = json.getJSONObject("data");
        	                 if (json.getInt("result") == 0){//更新成功
        	                	 if(jsonData != null){
        	                		 String updateUrl = jsonData.getString("updateurl");
            	                	 TextUtils.isEmpty(updateUrl);
        	                	 }
        	                 }
    					} catch (JSONException e) {
    						e.printStackTrace();
    						mHandler.sendEmptyMessage(4);
    					}
            	 		}
            }
        }).start();
    }
    /**
    *
    * @return false,do not need update ,true need update
    */
    public static boolean mIsNeedUpdate(Context context) {
	   // Minor counts only under the same major. A missing key reads as -1, so a missing server
	   // version never asks for an update.
	   int curDeviceMainFwVer = (int) ConfigHelper.getSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT);
	   int curDeviceMinFwVer = (int) ConfigHelper.getSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);
	   
	   int serverMainFwVer = (int) ConfigHelper.getSharePref(context, "setting", "SERVER_FW_MAJOR_VER", ConfigHelper.DATA_INT);
	   int servereMinFwVer = (int) ConfigHelper.getSharePref(context, "setting", "SERVER_FW_MINOR_VER", ConfigHelper.DATA_INT);
	
	   // Example: device 1.5 against server 1.7 gives true; device 2.0 against server 1.9 gives
	   // false because the major version is already higher.
	   boolean mIsNeedUpdate = (curDeviceMainFwVer < serverMainFwVer || (curDeviceMainFwVer == serverMainFwVer && curDeviceMinFwVer < servereMinFwVer));
	
	   return mIsNeedUpdate;
    }
    
    /**
     * Writes only when the target file does not yet exist, so an existing file is left unchanged;
     * a non-200 reply writes nothing, and no exception reaches the caller.
     */
    public static void downloadFileAndSave(final String filePathUrl, final String saveFilePath, final String saveFileName) {
		File file = new File(saveFilePath, saveFileName);
		Logger.d(TAG, "writeToFile: file " + file);
		
		HttpURLConnection conn = null;
		boolean created = false;
		
		try {
			URL url = new URL(filePathUrl);
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			// Only the connect timeout is set; reads wait as long as the default allows.
			conn.setConnectTimeout(20000);//设置超时间为20秒
			conn.setDoInput(true);
			conn.connect();
	

			Logger.e(TAG, "code: " + conn.getResponseCode());
	        
			if(conn.getResponseCode() == 200){
				InputStream in = conn.getInputStream();
				BufferedInputStream inputStream = new BufferedInputStream(in);
				
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				
				if(!file.exists())
				{
					//在文件系统中根据路径创建一个新的空文件
					created = file.createNewFile();
					Logger.d(TAG, "writeToFile: file " + file);
					//获取FileOutputStream对象
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
					Logger.d(TAG, "writeToFile: outputStream " + outputStream);
					//往文件所在的缓冲输出流中写byte数据
					int length = -1;
					try {
						while ((length = inputStream.read(buffer)) != -1) {
							outputStream.write( buffer, 0, length );//不断写数据直接保存到文件
						}
					} finally {
						// Closing in finally releases the file even when a read fails, before the
						// catch below deletes the partial file.
						outputStream.close();
					}
				}
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
    		e.printStackTrace();
			// A file cut short is not kept, so callers see the failure and a later call downloads again.
			if (created) {
				file.delete();
			}
		} 
		finally {
			// Runs on every path, including exceptions thrown before the disconnect inside the 200
			// branch.
			if(conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
}
