/*
 * Draws one day of heart-rate samples as a smoothed curve on a fixed 20 to 230 bpm scale. It also
 * draws grid lines, optional alarm limit lines, hour ticks along a bottom band, and the value and
 * time of a tapped sample. The host calls initLength so the first layout records the view size and
 * builds an empty chart, then setData, which maps each sample's timestamp in seconds to x across
 * the calendar's day and its value to y. onDraw reads the same calendar to rebuild the day window
 * on every pass. A touch down picks the sample nearest in x, which onDraw labels and reports to
 * the hosting context.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.DetailDataViewActivity;
import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.ISetViewVal;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeartRateChartView extends View{

    private String TAG = getClass().getSimpleName();
    /**
     * Height in dp of the bottom band that holds the hour ticks; the plot area above it is the
     * view height minus this amount in pixels.
     */
    private final int marginBottom = 80;
    private int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    public static final int VIEW_HEARTRATE = 9;

    /**
     * Values at the top and bottom of the plot area; every y mapping divides by their 210 bpm
     * span, so 230 lands at y 0 and 20 lands on the top edge of the bottom band.
     */
    private int min_val = 20, max_val = 230;//默认值
    /**
     * Alarm bounds drawn as lines when the range alert setting is on; the constructors replace
     * them from preferences.
     */
    private int lowLimit=50,highLimit=180;

    SurfaceHolder surfaceHolder;
    private int midx;
    private float prevx;
    private float prevy;
    private float curd;
    private float curx;
    private float cury;
    /**
     * Index into pointList and heartRateDatas of the selected sample, set on touch down and reset
     * by setData.
     */
    private int linex = -1;
    /**
     * Zoom factor for changeTimeRange: below 1 it narrows the window around touch_time, above 1 it
     * widens it.
     */
    private float rate;
    private float prevd;
    /**
     * Static, so every instance of this view shares one Paint, and each drawing step sets the
     * colour, style and size it needs before use.
     */
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<HeartRateData> heartRateDatas;
    private List<Point> pointList = new ArrayList<>();

    /**
     * Epoch seconds: min_time and max_time are the window mapped onto the view width, and
     * static_min and static_max are the saved window that changeTimeRange scales from.
     */
    private long min_time, max_time, static_min, static_max, total_time;
    private long touch_time;
    /**
     * Bounds of the day set by setData; changeTimeRange clamps the window into them.
     */
    private long MIN_TIME,MAX_TIME;
    private Calendar calendar;
    private int self_width;
    private int self_height;
    private int self_left;
    private int self_right;

    /**
     * Limits the layout callback's setup to the first layout.
     */
    private boolean isFirstDraw = true;

    /**
     * Unlike the other constructors, this one also starts the window at today's bounds. A stored
     * low limit at or below zero resets both limits to 50 and 180, even if a high limit was
     * stored.
     */
    public HeartRateChartView(Context context) {
        super(context);
        this.context = context;
        max_time = TimesrUtils.getTimesLastSec(Calendar.getInstance());
        min_time = TimesrUtils.getTimesMorning(Calendar.getInstance());
        Logger.e(TAG, "++max_time:"+max_time+"/min_time:"+min_time);
        lowLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if(lowLimit<=0) {
            lowLimit=50;
            highLimit=180;
        }
        setFocusable(true);
    }

    private Context context;
    /**
     * Reads the limits like the other constructors but sets no window; calendar stays null until
     * initLength or setData runs.
     */
    public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        lowLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if(lowLimit<=0) {
            lowLimit=50;
            highLimit=180;
        }
        setFocusable(true);
    }
    public HeartRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lowLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit=(int)ConfigHelper.getSharePref(context,"setting","HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if(lowLimit<=0) {
            lowLimit=50;
            highLimit=180;
        }
        setFocusable(true);
    }

    /**
     * Call before the view is laid out. The listener records size and position on each global
     * layout until the first one completes setup, then removes itself; self_left and self_right
     * are the view's position in its parent.
     */
    public void initLength(){
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.i(TAG, "==>>onGlobalLayout ");

                self_width = getWidth();
                self_height = getHeight();
                self_left = getLeft();
                self_right = getRight();
                Logger.i(TAG, "==>>w,h,l,r: "+self_width+", "+self_height+", "+self_left+", "+self_right);
                if(isFirstDraw){
                    heartRateDatas = new ArrayList<>();
                    calendar = Calendar.getInstance();
                    init();

                    isFirstDraw = false;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * The list is kept by reference, and its order is the drawing order because onDraw joins
     * consecutive points; timestamps must be in seconds, like MIN_TIME and MAX_TIME.
     */
    public void setData(List<HeartRateData> heartRateDatas, Calendar c){
        Logger.i(TAG,"==>>setData ");
        this.heartRateDatas = heartRateDatas;
        this.calendar = c;
        MIN_TIME=TimesrUtils.getTimesMorning(c);
        MAX_TIME=TimesrUtils.getTimesLastSec(c);
        // The points are placed in this day's window, as onDraw sets it, and a new list clears the selection.
        max_time = MAX_TIME;
        // 86400 is one day in seconds, so the window ends at max_time and starts one day earlier.
        min_time = max_time - 86400;
        linex = -1;
        convertData2Point();

        invalidate();
    }

    /**
     * 数据转化为坐标点;
     */
    private void convertData2Point(){
        Logger.i(TAG,"==>>convertData2Point ");
        // A null list leaves the previous points in place.
        if( heartRateDatas != null){
            pointList.clear();
            // Pixels per second: a 1080 px wide view over an 86400 s window gives 0.0125, so a
            // sample 43200 s into the window lands at x 540.
            float rateX = (float)self_width / (max_time - min_time);
            // Pixels per bpm over the plot area: for a 1050 px plot, 1050 / 210 = 5, so 125 bpm
            // maps to (230 - 125) * 5 = 525; both coordinates are truncated to int.
            float rateY = (float)(self_height - dp2px(marginBottom)) / (max_val - min_val);
            Logger.i(TAG,"==>>convertData2Point():rate: "+rateX+", "+rateY);
            for (HeartRateData heartRateData : heartRateDatas){
                int x = (int)((heartRateData.heartRate_time_stamp - min_time) * rateX);
                Logger.i(TAG,"==>>convertData2Point():rate: =="+heartRateData.heartRate_value);
                int y = (int)((max_val - heartRateData.heartRate_value) * rateY);
                Logger.i(TAG,"==>>convertData2Point():rate: =="+y);

                pointList.add(new Point(x, y));
                Logger.i(TAG, "==>>point:" + x + ", " + y);
            }
        }
    }

    /**
     * Resets the window to the day of calendar, ending at its last second and starting 86400 s
     * earlier, saves it as the zoom base and rebuilds the points; onDraw sets its own colour and
     * style before drawing.
     */
    public void init(){
        Logger.i(TAG,"==>>w,h,l,r: "+self_width+", "+self_height+", "+self_left+", "+self_right);
        max_time = TimesrUtils.getTimesLastSec(calendar);
        Logger.i(TAG,"==>>TimesrUtils.getTimesLastSec: "+max_time);
        min_time = max_time - 86400;
        total_time = max_time - min_time;
        static_min = min_time;
        static_max = max_time;
        convertData2Point();
        invalidate();

        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        performClick();
    }

    /**
     * Draws a straight segment dashed 5 px on and 5 px off; the dash effect stays on the given
     * paint, so later strokes with it are dashed too.
     */
    private void drawDottedLine(Canvas canvas, int x, int y, int x1, int y1, Paint paint){
        Logger.i(TAG,"==>>drawDottedLine ");
        Path p = new Path();
        p.moveTo(x, y);
        p.lineTo(x1, y1);
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        paint.setPathEffect(effects);
        canvas.drawPath(p, paint);
    }

    /**
     * Draws in layers: bottom band, bpm grid, limit lines, selection marker, curve, then hour
     * ticks. It needs calendar set by initLength or setData and the size captured by the layout
     * callback.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d(TAG,"==>>onDraw");

        // The window is rebuilt from calendar on every draw, replacing any min_time and max_time
        // set earlier.
        max_time = TimesrUtils.getTimesLastSec(calendar);
        Logger.i(TAG,"==>>TimesrUtils.getTimesLastSec: "+max_time);
        min_time = max_time - 86400;

        mPaint.setColor(Color.parseColor("#6a000000"));
        mPaint.setStyle(Paint.Style.FILL);
        Logger.d(TAG,"==>>onDraw: rect "+(self_height - dp2px(marginBottom))+", ,"+self_width+","+self_height);
        canvas.drawRect(0, self_height - dp2px(marginBottom), self_width, self_height, mPaint);

        //draw horizontal line
        mPaint.setTextSize(dp2px(12));
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.FILL);

        // The same pixels per bpm as convertData2Point, so labels and curve share one scale.
        float rate = (float)(self_height - dp2px(marginBottom)) / (max_val - min_val);
        // Five grid lines at 200, 160, 120, 80 and 40 bpm; at 5 px per bpm the 200 line sits at y
        // = (230 - 200) * 5 = 150. Labels end at x 80 and the lines start at x 90.
        for(int i = 0; i < 5; i++){
            Logger.d(TAG, "==>>onDraw: line "+(200 - i * 40));
            float y = rate * (max_val - (200 - i * 40));
            mPaint.setColor(getResources().getColor(R.color.black));
            canvas.drawText("" + (200 - i * 40), 80, y, mPaint);
            mPaint.setColor(getResources().getColor(R.color.gray));
            canvas.drawRect(90, y, self_width, y + dp2px(1), mPaint);
        }

        // Limit lines appear only while this preference is true.
        boolean heartRate = (Boolean) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_RANGE_ALERTSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        if (heartRate){
            Logger.i("","highLimit="+highLimit+",lowLimit="+lowLimit);
            // draw red MAX line
            mPaint.setColor(getResources().getColor(R.color.red_max));
            float h_line=rate * (max_val - highLimit);
            canvas.drawRect(self_left, h_line , self_width, h_line + dp2px(1.5f), mPaint);
            // Text is still right-aligned from the grid labels, so it ends 15 dp left of the
            // view's right edge and sits 5 dp above its line.
            canvas.drawText("Max:"+highLimit,self_right-dp2px(15),h_line-dp2px(5),mPaint);
            // draw orange MIN line
            mPaint.setColor(getResources().getColor(R.color.orange_min));
            float l_line=rate* (max_val-lowLimit);
            canvas.drawRect(self_left, l_line , self_width, l_line + dp2px(1.5f), mPaint);
            canvas.drawText("Min:"+lowLimit,self_right-dp2px(15),l_line-dp2px(5),mPaint);

        }

        // -1 means nothing is selected.
        // heartRateDatas and pointList must have matching indices, and the host context must
        // implement ISetViewVal.
        if( linex != -1 && !heartRateDatas.isEmpty() && heartRateDatas.size() > 0){
            int curValue = heartRateDatas.get(linex).heartRate_value;
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(Color.WHITE);
            // Value and time labels start at the selected point's x, at fixed heights of 80 and
            // 130 px.
            canvas.drawText(" "+curValue+" bpm "  , pointList.get(linex).px, 80, mPaint);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // The time is worked back from the point's pixel x by x2Timestamp, so it is rounded to
            // the pixel grid rather than read from the sample; seconds are multiplied by 1000 for
            // Date.
            canvas.drawText(" "+sdf.format(new Date(x2Timestamp(pointList.get(linex).px) * 1000))+" ",
                    pointList.get(linex).px, 130, mPaint);
            canvas.drawRect(pointList.get(linex).px, 0, pointList.get(linex).px + dp2px(1) , self_height - dp2px(marginBottom), mPaint);
            ((ISetViewVal)context).setCurVal(curValue);
        }


        Point startp, endp;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        startp = new Point();
        endp = new Point();

        // Each pair of neighbours is joined by a cubic curve whose control points sit at their
        // middle x, at the start and end heights, so the curve is flat at every sample; with fewer
        // than two points nothing is drawn.
        for ( int i = 0; i < pointList.size() - 1; i++){
            // draw line
            Logger.i(TAG, "==>>draw point: " + i);

            startp = pointList.get(i);
            endp = pointList.get(i + 1);
            int wt = (startp.px + endp.px) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.py = startp.py;
            p3.px = wt;
            p4.py = endp.py;
            p4.px = wt;

            Path path = new Path();
            path.moveTo(startp.px, startp.py);
            path.cubicTo(p3.px, p3.py, p4.px, p4.py, endp.px, endp.py);

            canvas.drawPath(path, mPaint);
        }

        //draw vertical line
        mPaint.setColor(Color.parseColor("#727296"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Tick label size is one sixth of the bottom band's pixel height.
        mPaint.setTextSize(dp2px(marginBottom)*2/12);

        int offset=1;
        // Minutes between ticks, chosen from the window span in seconds. onDraw sets a span of
        // 86400, which is above 43200 and matches none of the later ranges, so ticks fall every
        // 240 minutes; a 10000 s span would take 120 and then 60.
        if (max_time-min_time>43200) {
            offset=240;
        }
        else {
            offset=120;
        }
        if (7200<max_time-min_time&&max_time-min_time<=18000) offset=60;
        else if (3600<max_time-min_time&&max_time-min_time<=7200) offset=30;
        else if (1800<max_time-min_time&&max_time-min_time<=3600) offset=15;
        else if (900<max_time-min_time&&max_time-min_time<=1800) offset=5;
        else if (300<max_time-min_time&&max_time-min_time<=900) offset=2;
        else if (0<max_time-min_time&&max_time-min_time<=300) offset=1;
        Logger.e(TAG,"++++++++++++++offset="+offset);
        // Walks the day in minutes; the step is added after px is taken, so each label belongs to
        // the minute it was computed for.
        for(int i = 0; i <= 24 * 60; ){
            int hour = i/60;
            int min = i%60;
            int px = time2coordinateX(hour, min);
            Logger.i(TAG, "===>>>px = " + px);
            String strhour;
            String strmin;
            if (hour<10) strhour = "" + hour;
            else strhour=""+hour;
            // Hours above 12 become 1 to 11 for a 12-hour label, while hour 0 stays 0.
            if (hour > 12) {
                hour -= 12;
                strhour = "" + hour;
            }
            // At i = 1440, HOUR_OF_DAY is set to 24, which the lenient Calendar copy rolls over to
            // the next midnight.
            if (i == 1440) strhour = "12AM";
            // Hour 24 at i 1440 was reduced to 12 above, so it is excluded here to keep its 12AM
            // label.
            if (hour == 12 && i != 1440) strhour = "" + hour + "PM";
            if (min<10) strmin="0"+min;
            else strmin=""+min;
            i+=offset;
            Logger.i("","-------------------------hour="+self_height+",min="+px);
            Logger.i("","-------------------------hour="+(self_height-dp2px(180)/4)+",min="+strmin);
            // A tick at x 0 is skipped. Ticks and labels sit 60 px left of the computed x; each
            // tick is 4 px wide and runs down a quarter of the band, and the label baseline is
            // about 45 dp above the view bottom.
            if(px!=0){
                canvas.drawRect(px-60, self_height - dp2px(marginBottom), px-60+4, self_height - dp2px(marginBottom) * 3 / 4, mPaint);
                canvas.drawText(strhour,
                        px-60,
                        (self_height - dp2px(180) / 4),
                        mPaint);
            }
        }
    }

    /**
     * A simpler layout on the full view height: six plain grid lines from 200 down to 0 bpm and a
     * dark red curve.
     */
    private void test(Canvas canvas){
        Logger.i(TAG,"==>>test ");
        mPaint.setTextSize(40);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#666666"));

        float rate = (float)self_height / (max_val - min_val);
        for(int i = 0; i < 6; i++){
            float y = rate * (max_val - (200 - i * 40));
            canvas.drawText("" + (200 - i * 40), 80, y, mPaint);
            canvas.drawLine(90, y, self_width, y, mPaint);
        }

        //draw line, point and value
        if( linex != -1){
            mPaint.setTextAlign(Paint.Align.LEFT);
            // Same labels as onDraw but at heights 100 and 150, without checking the list or
            // reporting the value.
            canvas.drawText(" " + heartRateDatas.get(linex).heartRate_value + " bpm ", pointList.get(linex).px, 100, mPaint);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            canvas.drawText(" "+sdf.format(new Date(x2Timestamp(pointList.get(linex).px) * 1000))+" ", pointList.get(linex).px, 150, mPaint);
            canvas.drawLine(pointList.get(linex).px, 0, pointList.get(linex).px, self_height, mPaint);
        }

        //draw line
        mPaint.setColor(Color.parseColor("#bb0000"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        Point startp, endp;

        startp = new Point();
        endp = new Point();

        for ( int i = 0; i < pointList.size() - 1; i++){
            startp = pointList.get(i);
            endp = pointList.get(i + 1);
            int wt = (startp.px + endp.px) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.py = startp.py;
            p3.px = wt;
            p4.py = endp.py;
            p4.px = wt;

            Path path = new Path();
            path.moveTo(startp.px, startp.py);
            path.cubicTo(p3.px, p3.py, p4.px, p4.py, endp.px, endp.py);

            canvas.drawPath(path, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.i(TAG,"==>>event = "+event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A shared flag is cleared while the finger is down, and ACTION_UP sets it back.
            PublicData.isScrollable = false;
            mode = DRAG;
            prevx = event.getX();
            // Selects the sample nearest in x, or -1, which hides the marker.
            linex = getClosestValueIndex((int) prevx);
            invalidate();
            Logger.i(TAG,"==>>x,y: "+event.getX()+", "+event.getY());
                break;
        case MotionEvent.ACTION_UP:
            DetailDataViewActivity.isOnclickWeek=false;
            PublicData.isScrollable = true;
            // The window at release becomes the base that changeTimeRange scales from.
            static_max = max_time;
            static_min = min_time;
            break;
        }
        return true;
    }

    /** Determine the space between the first two pointers */
    private float spacing(MotionEvent event) {
        // The event must hold at least two pointers, since index 1 is read.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two pointers */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes into the given PointF rather than returning a new one, and also needs two
        // pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * total_time keeps the span; onDraw replaces min_time and max_time from calendar on its next
     * pass.
     */
    public void setTimeRange(long min, long max){
        min_time = min;
        max_time = max;
        total_time = max - min;
    }

    private long x2Timestamp(int x){
        // Inverse of the x mapping in convertData2Point: on a 1080 px view with an 86400 s window,
        // x 540 gives min_time + 43200, truncated to whole seconds.
        return (long) (min_time + ((float)x / self_width) * (max_time - min_time));
    }
    private void changeTimeRange(){
        // Scales the saved window about touch_time so that moment keeps its place: from 0 to 86400
        // with touch_time 43200 and rate 0.5, the window becomes 21600 to 64800, then it is
        // clamped into MIN_TIME to MAX_TIME.
        min_time = (long) (touch_time - (touch_time - static_min) * rate);
        max_time = (long) (touch_time + (static_max - touch_time) * rate);
        if(min_time <= MIN_TIME) min_time = MIN_TIME;
        if(max_time >= MAX_TIME) max_time = MAX_TIME;
        total_time = max_time - min_time;
    }

    /**
     * This returns -1 when the list is empty or no point lies closer than the view width.
     */
    private int getClosestValueIndex(int x){//“当前点为x横坐标，找寻最近的轨迹点”算法
        int res = -1;
        int dif = self_width;
        // Linear scan; the strict comparison keeps the earlier index when two points are equally
        // near.
        for(int i = 0; i < pointList.size(); i++){
            int tmp = Math.abs(x - pointList.get(i).px);
            if( tmp < dif){
                dif = tmp;
                res = i;
            }
        }
        return res;
    }

    private int dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 3, 80 dp gives 240
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * the time of the day to coordinate X. 24H
     */
    private int time2coordinateX(int hour, int min){
        // A copy of the calendar passed to setData, so hour 24 does not move the caller's day.
        // Seconds and milliseconds keep whatever the calendar held.
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,min);
        // Seconds since the epoch, like min_time; if min_time is that day's midnight, 12:00 on a
        // 1080 px view maps to 1080 * 43200 / 86400 = 540.
        long time = calendar.getTimeInMillis() / 1000;
        Logger.i(TAG, "===>>>(time - beginTime) = "+(time));
        Logger.i(TAG, "===>>>(time - min_time) = "+(min_time));
        Logger.i(TAG, "===>>>(time - max_time) = "+(max_time));
        // The product is taken in long before dividing, so a day's seconds times the width does
        // not overflow int; the dp2px(0) terms are 0.
        return (int)((self_width - dp2px(0)) * (time - min_time) / (max_time - min_time) + dp2px(0));
    }
}
