/*
 * Draws a horizontal booking ruler with one tick per 15-minute entry of stationInfos and a fixed
 * red line at the centre marking the selection, and lets the user drag the ruler to pick a time.
 * setStationInfos supplies the entries and tick count, move2Time places the ruler so a given time
 * sits under the red line, and the first onDraw measures the view to set tick width and origin.
 * prepare turns the origin start_draw plus the drag offset green_rect_x into the selected time in
 * cal and its x in selected_x. onDraw then finds the entry under selected_x and sets canUse from
 * it, while onTouch and move2Time report the time through TimeSelectedListener.
 */
package com.telvelio.vellator.view;

import abe.imodel.StationForDrawInfo;
import abe.qicow.GLog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvelio.vellator.R;

import info.dorletra.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 预约时间刻度尺view
 */
public class DrawerView extends View implements View.OnTouchListener{

    /**
     * redline is replaced on the first draw by a copy scaled to the ruler height; handle is the
     * hand image drawn beside the hint text.
     */
    private Bitmap bitmap, handle, redline;

    private Context mContext;
    /**
     * Number of 15-minute steps between the first and last entries, set by setStationInfos; onDraw
     * draws that many ticks, e.g. 10:00 to 12:00 gives 8.
     */
    int calibrationCount;
    public final static long quarter = 15*60*1000L;

    public List<StationForDrawInfo> stationInfos;

    /**
     * Pixels per 15-minute tick, one twenty-second of the view width by integer division, e.g.
     * 1080 / 22 = 49; 0 until the first draw.
     */
    int calibrationWidth;

    int rulerWidth;
    private int mHeight, mWidth;

    /**
     * Ratios of the view size to a 696 by 268 reference layout, recomputed on every draw.
     */
    private double scale_x, scale_y;

    private int pic_y_gap = 52;

    private Paint paint = new Paint();

    /**
     * isCar of the entry under the red line as of the last draw, passed along with each reported
     * time.
     */
    private boolean canUse = false;

    private TimeSelectedListener timeSelectedListener;

    /**
     * The three-argument form, always with "0", reports the selection after a move2Time and on
     * finger release; the two-argument form reports each accepted drag step.
     */
    public interface TimeSelectedListener {
        void selected(String time, boolean canBuy);
        void selected(String time, boolean canBuy, String index);
    }

    /**
     * Lets onDraw report once, on the first frame whose selection lands on an entry after creation
     * or after a move2Time; canUse is still refreshed on every draw.
     */
    private boolean isMove2Time = true;
    /**
     * Pixels per second, calibrationWidth / 900, e.g. 49 / 900 ≈ 0.0544; converts between seconds
     * of time and pixels of offset.
     */
    private float widthOfOneSecond;
    /**
     * 选中时间对应的x坐标
     */
    private float selected_x = -7;
    private Calendar cal = Calendar.getInstance();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public DrawerView(Context context) {
        super(context);
        init(context);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public DrawerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        handle = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reservation_hand);
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reservation_ruler2);
        redline = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reservation_redline);

        this.setOnTouchListener(this);

        paint.setAntiAlias(true);
    }

    int touch_down_x = 0;
    int last_x_l = 0;
    /**
     * Total drag offset in pixels since the last move2Time, added to start_draw; onTouch keeps it
     * within the scroll limits, and onDraw copies it into last_x_l.
     */
    int green_rect_x = 0;

    float start_draw; //起始点

    boolean isFirst = true;

    boolean stopDraw = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is unknown while constructing, so mWidth stays 0 until here; measuring once
        // sets tick width and origin.
        if(mWidth == 0) {
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            calibrationWidth = mWidth / 22; //每隔15分钟
            widthOfOneSecond = calibrationWidth/900f;

            // The ruler's origin starts under the centred red line, shifted by the interval of a
            // move2Time made before this first draw, whose selected x is then computed again.
            start_draw = mWidth/2 + widthOfOneSecond*oldInterval;
            prepare();

        }

        Rect src = new Rect(15 + 3,
                0, bitmap.getWidth() - 15 - 3, bitmap.getHeight());
        Rect dst = new Rect(0, 0, mWidth, mHeight);
        // Example for a 1080 by 400 view: scale_y = 400/268 ≈ 1.49, so the ruler starts at y =
        // round(52 × 1.49) = 78 and is round(135 × 1.49) = 201 pixels tall.
        scale_x = dst.width() / 696d;
        scale_y = dst.height() / 268d;
        int up_start_y = (int) Math.round(pic_y_gap * scale_y);
        int ruler_height = (int) Math.round(135 * scale_y);

        last_x_l = green_rect_x;

        //画滑动提示文字
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setTextSize(20);
        paint.setStrokeWidth(1.4f);
        String str = "向左滑动时间轴";
        float strWidth = paint.measureText(str);
        // The hint text and hand image sit just left of the ruler origin and scroll with it.
        float handX = start_draw + last_x_l - strWidth - 32;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int strHeight = Math.round(fontMetrics.descent - fontMetrics.ascent) + 2;
        canvas.drawText(str, handX - calibrationWidth + 20, ruler_height/2 + up_start_y + strHeight/2 ,
                paint);

        //画手柄图像
        Rect ruler_hand_src = new Rect(0,0, handle.getWidth(), handle.getHeight());
        Rect ruler_hand_dest = new Rect((int) (handX - handle.getWidth()),
                ruler_height/2 + up_start_y , (int) (handX),
                ruler_height/2 + up_start_y + handle.getHeight());
        canvas.drawBitmap(handle, ruler_hand_src, ruler_hand_dest, paint);

        // On the first frame only the red line, scaled to the ruler height, is drawn with the
        // hint; ticks, selection and canUse come from the next redraw on.
        if(isFirst) {
            GLog.e("isFirst bitmap widht " + (src.width()+12));
            redline = Bitmap.createScaledBitmap(redline, redline.getWidth(), ruler_height, true);
            isFirst = false;
            Rect red_line_src = new Rect(0, 3,
                    redline.getWidth(), redline.getHeight()-3);
            Rect red_line_dst = new Rect( (mWidth-redline.getWidth())/2,
                    (int) Math.round(32 * scale_y),
                    (mWidth+redline.getWidth())/2 ,
                    (int) Math.round(236 * scale_y));
            canvas.drawBitmap(redline, red_line_src, red_line_dst, paint);
        }else {
            Rect red_line_src = new Rect(0, 3,
                    redline.getWidth(), redline.getHeight()-3);
            Rect red_line_dst = new Rect( (mWidth-redline.getWidth())/2,
                    (int) Math.round(32 * scale_y),
                    (mWidth+redline.getWidth())/2 ,
                    (int) Math.round(236 * scale_y));
            canvas.drawBitmap(redline, red_line_src, red_line_dst, paint);

            // Tick i sits i quarter hours right of the origin; every fourth tick is full height
            // and labelled, the rest are half height.
            for ( int i = 0; i < calibrationCount;  i++) {
                paint.setColor(Color.WHITE);
                int d_x = i * calibrationWidth;
                // stationInfos must hold at least calibrationCount entries. One entry is read
                // per 15-minute tick, so entries are expected to be one quarter apart.
                boolean isCar = stationInfos.get(i).isCar();
                boolean isLocus =  stationInfos.get(i).isLocus();
                // The segment ending at this tick is green only when the entry has both isCar and
                // isLocus, grey otherwise.
                if(isCar && isLocus) {
                    paint.setColor(Color.rgb(27, 188, 155));
                }else {
                    paint.setColor(Color.rgb(153, 153, 153));
                }

                float tmp_x = start_draw + last_x_l + d_x;
                if(i % 4 == 0) {
                    canvas.drawLine(tmp_x, up_start_y,
                            tmp_x, up_start_y +ruler_height, paint);
                }else {
                    canvas.drawLine(tmp_x, up_start_y+ruler_height/4,
                            tmp_x, up_start_y + ruler_height/4+ruler_height/2, paint);

                }

                canvas.drawLine(tmp_x -  calibrationWidth, up_start_y+ruler_height/2,
                        tmp_x, up_start_y + ruler_height/2, paint);

                // The entry whose segment (tmp_x - calibrationWidth, tmp_x] holds selected_x is
                // selected; since prepare adds 1 pixel, a selection exactly on a tick picks the
                // segment right of it, read from the next entry.
                if(selected_x > tmp_x -  calibrationWidth && selected_x <=tmp_x ){
                    GLog.i("###isCar="+isCar+",i="+i);
                    canUse = isCar;
                    if(isMove2Time) {
                        if(timeSelectedListener!=null){
                        	isMove2Time = false;//防止重复调用
                            timeSelectedListener.selected(getStartTime(), canUse,"0");
                        }
                    }
                }

                paint.setColor(Color.rgb(27, 188, 155));
                paint.setTextSize(24);
                float baseTextWidth = paint.measureText("00:00");
                if(i % 4 == 0) {
                    // Shows the part of the entry time after the first space, the HH:mm, centred
                    // on the tick by half the width of 00:00.
                    canvas.drawText(stationInfos.get(i).getTimes().split(" ")[1],
                            start_draw-baseTextWidth/2f + last_x_l  + d_x,
                            ruler_height+up_start_y + 32, paint);
                }
                paint.setColor(Color.parseColor("#b3b3b3"));
                paint.setTextSize(32);
                // xs is the x of the last tick, and the out-of-range text and line are drawn past
                // it; being inside the loop, they are redrawn at the same spot for every tick.
                float xs = start_draw + last_x_l + calibrationCount*calibrationWidth - calibrationWidth;

                str = "超过预定范围";

                strWidth = paint.measureText(str);
                canvas.drawText(str, 22 + xs,
                        ruler_height/2 + up_start_y + strHeight + 12,paint);
                canvas.drawLine(xs,  ruler_height/2 + up_start_y,
                        xs +strWidth + 44, ruler_height/2 + up_start_y, paint);
            }

        }

    }

    public void setTimeSelectedListener(TimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    public List<StationForDrawInfo> getStationInfos() {
        return stationInfos;
    }

    /**
     * The list must be non-null and non-empty, as its first and last entries are read; startDate
     * is cleared so prepare parses the new first entry. Example: 10:00 to 12:00 gives 7,200,000 /
     * 900,000 = 8 ticks.
     */
    public void setStationInfos(List<StationForDrawInfo> stationInfos) {
        this.stationInfos = stationInfos;
        startDate = null;
        long startTimeLong = DateUtils.string2Long(stationInfos.get(0).getTimes(), "yyyy-MM-dd HH:mm");
        long endTimeLong = DateUtils.string2Long(stationInfos.get(stationInfos.size() - 1).getTimes(),
                "yyyy-MM-dd HH:mm");

        calibrationCount = (int) ((endTimeLong-startTimeLong)/quarter);

        // calibrationWidth is 0 until the first draw, so this width only reflects real sizes if
        // the view has been drawn.
        rulerWidth = calibrationCount*calibrationWidth + mWidth/2;
    }

    /**
     * 跳到指定时间
     * */
    private long oldInterval  ;
    /**
     * Nothing changes for a null or empty list. It resets the drag offset, re-arms the one-time
     * report in onDraw and reports at once, with canUse from the previous draw, since invalidate
     * only schedules the next one.
     */
    public void move2Time(String time) {
        GLog.e("move2Time time="+time);
        if(stationInfos ==null || stationInfos.size()==0)
            return;
        //移动到指定时间
        long stationStartMin = DateUtils.string2Long(stationInfos.get(0).getTimes(),
                "yyyy-MM-dd HH:mm")/1000L;

        // Seconds from the target time to the first entry. A target later than the start gives a
        // negative value, which shifts the ruler left of its origin under the centred red line.
        long interval  =  stationStartMin - DateUtils.string2Long(time,
                "yyyy-MM-dd HH:mm")/1000L;
        // Example: first entry 10:00, time 10:30 gives interval -1800; at 1080 pixels wide
        // start_draw = 540 - 1800 × 49/900 = 442, so tick 2 at 442 + 2 × 49 = 540 lies under the
        // centre.
        oldInterval = interval ;
        start_draw = mWidth/2 + widthOfOneSecond*interval;
        green_rect_x = 0;
        GLog.i("move2Time start_draw="+start_draw);
        isMove2Time  = true;
        prepare();
        invalidate();

        if(timeSelectedListener!=null){
            timeSelectedListener.selected(getStartTime(), canUse,"0");
        }
    }

    /**重新绘制*/
    public void refresh(){
        invalidate();
    }

    /**
     * 根据当前偏移计算选中的时间和位置
     * */
    private void prepare() {
        if(stationInfos == null){
            return;
        }

        try {
            if(widthOfOneSecond == 0)
                widthOfOneSecond = calibrationWidth/900f;

            // The first entry's time is parsed once per list and cached; setStationInfos clears it.
            if(null == startDate)
                startDate = sdf.parse(stationInfos.get(0).getTimes().trim());
            cal.setTime(startDate);

            if(green_rect_x != 0){
                // selected_x first holds a seconds offset from the base date, used to move cal. It is
                // then converted to an x position on screen, which onDraw compares against tick
                // positions.
                selected_x  =  - (green_rect_x/widthOfOneSecond) - oldInterval;
            }else{
                selected_x  =   - oldInterval;
            }
            // Example: oldInterval -1800 and a drag one tick left, green_rect_x -49, give 900 +
            // 1800 = 2700 seconds, so cal moves 45 minutes past the first entry; the int cast
            // drops any fraction.
            cal.add(Calendar.SECOND, (int) selected_x);
            // Continuing: 2700 × 49/900 + 442 - 49 + 1 = 541, one pixel right of the centre line
            // at 540.
            selected_x = (selected_x * widthOfOneSecond) + start_draw + green_rect_x + 1;
            GLog.i("px secode="+cal.getTime()+",selected_x="+selected_x+",start_draw="+start_draw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private Date startDate;

    /**
     * Formats cal to the minute, so seconds from dragging are dropped; an empty string is returned
     * if formatting throws.
     */
    public String getStartTime(){
        String strs  = "";
        try{
            if(cal == null)
                prepare();
            strs = sdf.format(cal.getTime());
        }catch(Exception e){
            e.printStackTrace();
        }
        return strs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN only records where the finger landed; movement is measured from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touch_down_x = (int) event.getX();
            stopDraw = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example with start_draw 442, calibrationWidth 49, 8 ticks and width 1080: the origin
            // may go up to 589 and down to 540 - 7 × 49 = 197, so green_rect_x stays within -245
            // to 147.
            int s  = (int) event.getX() - touch_down_x;
            green_rect_x += s;
            // Moves that would take the origin beyond one tick right of centre, or the last tick
            // left of centre, are taken back and not redrawn. touch_down_x is not reset in that
            // case, so the next delta counts from the last move applied.
            if (start_draw + green_rect_x + 0> mWidth / 2 + calibrationWidth ){
                green_rect_x -= s;
            }else if (start_draw + green_rect_x + 0< mWidth/2 - (calibrationWidth)*
                                                       (calibrationCount - 1)) {
                green_rect_x -= s;
            }else {

                GLog.e("touch s = " + s);
                GLog.e("moveto>> " + (start_draw + last_x_l + 0));
                prepare();
                invalidate();

                // Only an accepted move resets the reference x and reports the new time.
                touch_down_x = (int) event.getX();
                if(timeSelectedListener!=null){
                    timeSelectedListener.selected(getStartTime(), canUse);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            stopDraw = false;
            touch_down_x = 0;
            if(timeSelectedListener!=null){
                timeSelectedListener.selected(getStartTime(), canUse,"0");
            }

        }

        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

}
