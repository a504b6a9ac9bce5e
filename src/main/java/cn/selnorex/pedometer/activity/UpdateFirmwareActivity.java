/*
 * Shows the name and byte size of the firmware file that the download saved in the app's files
 * directory under PublicData.nordicZipName.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;

import java.io.File;

/** Names the downloaded firmware file that is to go to the band. */
public class UpdateFirmwareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_firmware);
		// File.length() gives 0 for a missing file, so the screen shows size 0 rather than
		// failing.
		File file = new File(getFilesDir(), PublicData.nordicZipName);
		((TextView) findViewById(R.id.tv_file)).setText(getString(R.string.firmware_file, PublicData.nordicZipName, file.length()));
	}
}
