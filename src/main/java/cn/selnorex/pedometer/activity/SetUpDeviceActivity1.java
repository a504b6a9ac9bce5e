/*
 * Asks the server, on a background thread, whether it offers a firmware version above the one
 * saved under SOFT_VERSION. If it does, the version and its download address are kept in fields
 * and message 554563 goes to the screen's handler. GetUpdateFileRunnable then uses that address to
 * save the file in the app's files directory, records the file name in PublicData.nordicZipName
 * and reports back on the UI thread. The download relies on the check having set updateUrl first.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DownloadUtil;
import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.StringUtil;

import cn.selnorex.pedometer.activity_l88.R;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;

import org.json.JSONObject;

/** The bound band's firmware: a newer server version is offered and downloaded. */
public class SetUpDeviceActivity1 extends Activity {

	Handler mHandler;
	String deviceType;
	String version = "";
	private String updateUrl = "";
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_firmware);
		mHandler = new SetUpDeviceActivity1Handler(this);
		deviceType = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
		// Only a bound band's firmware is checked, so an unbound band never starts the request.
		if (PublicData.isBindingPedometer(this, false)) {
			new Thread(CheckVersionRunnable).start();
		}
	}

	private final Runnable CheckVersionRunnable = new Runnable() {
		@Override
		public void run() {
			HttpUtil http = new HttpUtil(SetUpDeviceActivity1.this);
			http.httpGetReq(StringUtil.getCheckVersionStr(SetUpDeviceActivity1.this));
			try {
				JSONObject json = JSONObjectInstrumentation.init(http.httpResponseResult);
				JSONObject data = json.getJSONObject("data");
				String local = (String) ConfigHelper.getSharePref(SetUpDeviceActivity1.this, "setting", "SOFT_VERSION", ConfigHelper.DATA_STRING);
				// Versions compare as floats, so server "1.10" (1.1) is not above a local "1.9". A
				// result other than 0, a missing field or an unparsable version throws into the
				// catch, and then nothing is posted.
				if (json.getInt("result") == 0 && Float.parseFloat(data.getString("version")) > Float.parseFloat(local)) {
					version = data.getString("version");
					updateUrl = data.getString("updateurl");
					mHandler.sendEmptyMessage(554563);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** Downloads the offered file into the app's files, then 554562. */
	Runnable GetUpdateFileRunnable = new Runnable() {
		@Override
		public void run() {
			// The file keeps the last path segment of the address, so a/b/fw.zip is saved as
			// fw.zip.
			PublicData.nordicZipName = updateUrl.substring(updateUrl.lastIndexOf('/') + 1);
			DownloadUtil.downloadFileAndSave(updateUrl, getFilesDir().getPath(), PublicData.nordicZipName);
			// Success is judged by the file being there afterwards, not by anything the download
			// call returns.
			final boolean saved = new File(getFilesDir(), PublicData.nordicZipName).exists();
			// The dialog and the toast must be touched on the UI thread, so the outcome is handed
			// back there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (saved) {
						mHandler.sendEmptyMessage(554562);
					} else {
						Toast.makeText(SetUpDeviceActivity1.this, R.string.NetWorkError, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
}
