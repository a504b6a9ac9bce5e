package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.UI.HeartRateChartView;
import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.model.ISetViewVal;
import cn.selnorex.pedometer.service.DBService;

import java.util.Calendar;

/** A day's heart rate on the chart, and the bpm of the sample touched. */
public class DetailDataViewActivity extends Activity implements ISetViewVal {

	public static boolean isOnclickWeek = false;
	public static final String EXTRA_DAY = "day";

	private HeartRateChartView chart;
	private TextView tv_bpm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_data_view);
		chart = (HeartRateChartView) findViewById(R.id.heart_chart);
		tv_bpm = (TextView) findViewById(R.id.tv_bpm);
		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(getIntent().getLongExtra(EXTRA_DAY, day.getTimeInMillis()));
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
