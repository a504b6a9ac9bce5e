/*
 * Opens the left drawer of SelectDeviceActivity's drawerLayout whenever the view this listener is
 * set on is clicked.
 */
package cn.selnorex.pedometer.activity;

import android.view.Gravity;
import android.view.View;

class SelectDeviceDrawerClickListener implements View.OnClickListener{
	
	final SelectDeviceActivity activity;
	
	SelectDeviceDrawerClickListener(SelectDeviceActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.drawerLayout.openDrawer(Gravity.LEFT);		
	}

}
