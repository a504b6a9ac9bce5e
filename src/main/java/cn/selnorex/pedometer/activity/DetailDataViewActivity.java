package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.UI.HeartRateChartView;
import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.model.ISetViewVal;
import cn.selnorex.pedometer.service.DBService;

import java.util.Calendar;

/** Today's heart rate on the chart, the bpm of the sample touched and the limit-lines switch. */
public class DetailDataViewActivity extends Activity implements ISetViewVal {

	public static boolean isOnclickWeek = false;

	private HeartRateChartView chart;
	private TextView tv_bpm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_data_view);
		chart = (HeartRateChartView) findViewById(R.id.heart_chart);
		tv_bpm = (TextView) findViewById(R.id.tv_bpm);
		final Calendar day = Calendar.getInstance();
		ToggleButton alert = (ToggleButton) findViewById(R.id.tgbt_alert);
		alert.setChecked((Boolean) ConfigHelper.getSharePref(this, "setting", "HEART_RATE_RANGE_ALERTSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
		alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ConfigHelper.setSharePref(DetailDataViewActivity.this, "setting", "HEART_RATE_RANGE_ALERTSW_ITEM_KEY", isChecked);
				chart.invalidate();
			}
		});
		chart.initLength();
		// After the chart's own first layout, which empties its data.
		chart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				chart.setData(new DBService(DetailDataViewActivity.this).getHeartRates(
						TimesrUtils.getTimesMorning(day), TimesrUtils.getTimesLastSec(day)), day);
			}
		});
	}

	@Override
	public void setCurVal(int val) {
		tv_bpm.setText(val + " bpm");
	}
}
