/*
 * Lists the band types from R.array.band_types in a drawer layout, and the menu button gets a
 * SelectDeviceDrawerClickListener. A tap stores the chosen name in PublicData.selectDeviceName,
 * closes the drawers and opens DeviceSearchingActivity.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;

/** The band types in a drawer; a choice opens the search for that type. */
public class SelectDeviceActivity extends Activity {

	DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		findViewById(R.id.btn_menu).setOnClickListener(new SelectDeviceDrawerClickListener(this));
		// The array is final so the click listener can index it by position.
		final String[] types = getResources().getStringArray(R.array.band_types);
		ListView list = (ListView) findViewById(R.id.lv_band_types);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, types));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Other screens read this name; MainActivityHandler, for example, compares it with
				// "ifone".
				PublicData.selectDeviceName = types[position];
				drawerLayout.closeDrawers();
				startActivity(new Intent(SelectDeviceActivity.this, DeviceSearchingActivity.class));
			}
		});
	}
}
