/*
 * Draws a horizontal time ruler with one tick per 15 minutes and lets the user drag it to pick a
 * time range. setStationInfos must come first, after layout: it derives the tick count, ruler
 * width and vertical geometry from the station times and the measured size. onTouch turns drags
 * into green_rect_x, and onDraw clamps that into last_x_l and paints ticks, labels and green car
 * and locus bars. getStartTime reads a time from the offset of the ruler's left edge, and
 * getEndTime adds intervalTime seconds. move2Time and the interval setters convert seconds to
 * pixels at 10/900 px per second.
 */
package com.torretro.carrental.views.ruler;

import abe.imodel.StationForDrawInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.Utils;

import java.util.List;

/**
 * 电子尺子
 */
public class RulerView2 extends View implements View.OnTouchListener {
	//每一个刻度表示的时间(milliseconds)
	public static final long quarter = 15 * 60 * 1000;
	//尺子每一度刻度的宽度
	int calibrationWidth = 10;
	//尺子上刻度的总数
	int calibrationCount;
	//尺子的宽度
	int rulerWidth;
	//尺子的高度
	int rulerHeight;
	/**
	 * 3,600,000 ms in an hour, and oneDay is 86,400,000 ms in a day.
	 */
	long oneHour = 60 * 60 * 1000 ;
	long oneDay = 24 * oneHour ;
	//控件的宽度
	int width = 10;
	//控件的高度
	int height;
	//控件高度的中心点
	int screen_center_height;
	//控件宽度的中心点
	int screen_center_width;
	int screenHeight = 10;
	int select_rect_height;
	/**
	 * 提车用车时间选择框的宽度
	 */
	float select_rect_width = 500;
	/**
	 * 还车时间选择框的长度
	 */
	float select_EarOffCar_rect_width = 500;
	/**
	 * 滑动了多长距离
	 */
	int last_x_l = 0;

	/**
	 * 滑动的长度
	 */
	int green_rect_x = 0;
	/*
	*  初始左边的绿框覆盖了尺子的距离
	*/
	float rectOfLeft = (float) calibrationWidth / (float) (quarter / 1000) * (quarter / 1000);
	/**
	 * 尺子现在最左边所在到屏幕的右边的距离
	 */
	float rectOfLeftRuler = 1;
	/**
	 * 用车选中框上边距尺子上的边的距离
	 */
	float start_draw;
	/**
	 * 最早取车时间对应的位置
	 */
	float expEarGetCarTimes;
	/**
	 * 最晚取车时间对应的位置
	 */
	float expLastGetCarTimes;
	/**
	 * 最晚还车时间对应的位置
	 */
	float expLastOffCarTimes;
	/**
	 * 最早还车时间对应的位置
	 */
	float expEarOffCarTimes;
	/**
	 * 用车选中框下边距尺子上的边的距离
	 */
	float end_draw;
	/**
	 * 现金的框距离顶端的距离
	 */
	float cash_draw ;


	/**
	 * Pick-up and return window lengths in seconds; their setters turn them into pixel widths at
	 * 10/900 px per second.
	 */
	public long quche;
	public long huanche;
	/**
	 * 时间间隔(开始时间~结束时间，单位为s)
	 */
	public long intervalTime;
	/**
	 * 尺子是否是第一次绘制
	 */
	boolean isFirst = true;
	boolean stopDraw = false;
	private String time = null;

	/**
	 * 每秒对应的宽度
	 */
	float widthOfOneSecond = (float) calibrationWidth / (float) (quarter / 1000);

	//尺子超出屏幕的距离
	float overflow = 1;

	/**
	 * 按下的点的偏移量
	 */
	int touch_down_x = 0;

	public List<StationForDrawInfo> stationInfos;
	private TimeSelectedListener timeSelectedListener;

	private List<TimeInterval> carTimeIntervals;
	private List<TimeInterval> parkingTimeIntervals;


	public RulerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view handles its own touches, so onTouch below receives every drag on it.
		this.setOnTouchListener(this);
	}

	/**
	 * 此方法用来移动尺子到指定日期上。 使用前提是，已经加载了车辆的信息
	 *
	 * @param time 希望时间上尺子滚动到的时间点
	 *             <p/>
	 *             format YYYY-MM-DD HH:mm
	 */

	public void move2Time(String time) {
		// Without stations there is no current start time to measure the jump from.
		if (stationInfos == null || stationInfos.size() == 0) {
			return;
		}
		//起始时间到现在有多少秒
		long startTimeLong = DateUtils.string2Long(this.getStartTime(),
				"yyyy-MM-dd HH:mm") / 1000;
		//设定的时间到现在有多少秒
		long timeLong = DateUtils.string2Long(time, "yyyy-MM-dd HH:mm") / 1000;
		//设定时间与现在的时间之间差了多少秒
		long interval = startTimeLong - timeLong;
		//一秒钟尺子表示多少dp
		float widthOfOneSecond = (float) calibrationWidth / (float) (quarter / 1000);
		//选中框的初始位置，距离尺子00点钟的距离
		// interval counts from the time shown now, so it moves the ruler on from where it is.
		start_draw += widthOfOneSecond * interval;
		//长按拖动的时候，距离尺子00点钟的尺子多长
		long endTimeLong = DateUtils.string2Long(this.getEndTime(),
				"yyyy-MM-dd HH:mm") / 1000;
		// A target later than the current start makes interval negative, so start_draw shrinks and
		// the ruler shifts left: one hour later moves it 3600 × 10/900 = 40 px. end_draw is the
		// pixel distance from the target to the current end time.
		end_draw = widthOfOneSecond * (endTimeLong - timeLong);
		//几点~时起车
		expEarGetCarTimes = widthOfOneSecond * (interval + 5 * 60);
		//开始时间~开始时间后35分钟
		expLastGetCarTimes = widthOfOneSecond * (interval + 35 * 60);
		//最晚还车时间~几点~时
		expLastOffCarTimes = end_draw;
		//最早的还车时间
		expEarOffCarTimes = end_draw - select_EarOffCar_rect_width;
		invalidate();
	}

	/**
	 * e.g. huanche 3600 s gives 3600 × 10/900 = 40 px for the return-window box.
	 */
	public void setHuanche(long huanche) {
		this.huanche = huanche;
		float widthOfOneSecond = (float) calibrationWidth / (float) (quarter / 1000);
		select_EarOffCar_rect_width = widthOfOneSecond * huanche;
	}

	public void setQuche(long quche) {
		this.quche = quche;
		float widthOfOneSecond = (float) calibrationWidth / (float) (quarter / 1000);
		select_rect_width = widthOfOneSecond * quche;
	}

	/**
	 * 如果还车时间和取车时间变化了，需要刷新一下尺子
	 */
	public void refresh() {
		invalidate();
	}

	/**
	 * 设置时间间隔（单位为s)
	 *
	 * @param intervalTime
	 */

	public void setIntervalTime(long intervalTime) {
		// Also sets the span getEndTime adds to the start; e.g. 7200 s gives an 80 px box and an
		// end two hours after the start.
		this.intervalTime = intervalTime;
		float widthOfOneSecond = (float) calibrationWidth / (float) (quarter / 1000);
		select_rect_width = widthOfOneSecond * intervalTime;
		invalidate();
	}

	/**
	 * 当view需要绘制是，系统会调用此方法。
	 *
	 * @param canvas
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (stationInfos != null) {
			Paint mPaint = new Paint();
			//绘制初始化颜色
			mPaint.setColor(Color.TRANSPARENT);
			//绘制字体大小
			mPaint.setTextSize(30f);
			//绘制矩形
			canvas.drawRect(0, 0, width, height, mPaint);

			// green_rect_x is the raw drag offset from onTouch; last_x_l is a clamped copy, so
			// green_rect_x itself can run past the limits while drawing stays inside them.
			last_x_l = green_rect_x;

			// The ruler's left edge (last_x_l + start_draw) is held between rectOfLeft, which is
			// 10/900 × 900 = 10 px, and width - rulerWidth - 10. E.g. width 1080 and a 9600 px
			// ruler keep the left edge in [-8530, 10], so the right end never comes in past x =
			// 1070.
			if (last_x_l + start_draw > rectOfLeft) {
				last_x_l = (int) (rectOfLeft - start_draw);
			}
			if (last_x_l + start_draw < -rulerWidth - rectOfLeft + width) {
				last_x_l = (int) (-rulerWidth - rectOfLeft + width - start_draw);
			}
			mPaint.setColor(Color.TRANSPARENT);
			rectOfLeftRuler = last_x_l + start_draw;
			// The paint is transparent, so this rectangle adds nothing visible; rectOfLeftRuler
			// keeps the clamped left edge.
			canvas.drawRect(last_x_l + start_draw, screen_center_height - rulerHeight / 2, last_x_l + rulerWidth + start_draw, screen_center_height + rulerHeight / 2, mPaint);

			//画刻度
			for (int i = 0; i < calibrationCount; i++) {
				mPaint.setColor(Color.WHITE);
				// Ticks are 10 px apart. Tick i maps to stationInfos[i], so the list must hold
				// more than calibrationCount entries.
				int d_x = i * calibrationWidth;
				// With rulerHeight = height - 100 and the centre at height / 2, the top ticks
				// start near y = 0; e.g. height 300 gives 150 - 100 - 50 = 0.
				int up_calibration_start_y = screen_center_height
						- rulerHeight / 2 - 50;
				int up_calibration_end_y = up_calibration_start_y + 10;
				// Every 4th tick is a full hour: it is drawn 20 px long and labelled with the
				// HH:mm part of its station time, shifted 37 px left to sit under the tick.
				if (i % 4 == 0) {
					up_calibration_end_y = up_calibration_start_y + 20;
					canvas.drawText(stationInfos.get(i).getTimes()
									.split(" ")[1], start_draw - 37 + last_x_l + d_x,
							up_calibration_start_y + 80, mPaint);
				}

				boolean isLocus = stationInfos.get(i).isLocus();
				boolean isCar = stationInfos.get(i).isCar();
				// A green 5 px bar along the top edge covers this quarter when the station has the
				// car flag.
				if (isCar) {
					mPaint.setColor(Color.rgb(67, 173, 88));
					canvas.drawRect(d_x + (start_draw + last_x_l),
							up_calibration_start_y, d_x
									+ (start_draw + calibrationWidth + last_x_l),
							up_calibration_start_y + 5, mPaint);
					mPaint.setColor(Color.WHITE);
				}
				// oneDay / quarter is 96, so ticks 0, 96, 192 and so on also get the date part of
				// the time string.
				boolean isNewDay = (i
						% (oneDay / quarter) == 0) ? true
						: false;

				if (isNewDay) {
					canvas.drawText(stationInfos.get(i).getTimes()
									.split(" ")[0], start_draw - 67 + last_x_l + d_x,
							up_calibration_start_y + 110, mPaint);

				}

				canvas.drawLine(d_x + (start_draw + last_x_l),
						up_calibration_start_y, d_x
								+ (start_draw + last_x_l), up_calibration_end_y,
						mPaint);

				// Bottom ticks start near y = height (300 for height 300) and point upward: 10 px,
				// or 50 - 60 - 10 = -20, i.e. 20 px, on hour ticks.
				int bottom_calibration_start_y = screen_center_height
						+ rulerHeight / 2 + 50;
				int bottom_calibration_end_y = bottom_calibration_start_y - 10;
				if (i % 4 == 0) {
					bottom_calibration_end_y = bottom_calibration_start_y + 50
							- 60 - 10;
					canvas.drawText(stationInfos.get(i).getTimes()
									.split(" ")[1], start_draw - 37 + last_x_l + d_x,
							bottom_calibration_start_y - 60, mPaint);
				}
				// Half of select_rect_height below the centre is again the bottom edge (150 + 150
				// = 300 for height 300), so locus quarters get a 5 px bar there.
				if (isLocus) {
					mPaint.setColor(Color.rgb(67, 173, 88));
					canvas.drawRect(d_x + (start_draw + last_x_l),
							screen_center_height + select_rect_height / 2 - 5,
							d_x + (start_draw + calibrationWidth + last_x_l),
							screen_center_height + select_rect_height / 2, mPaint);
					mPaint.setColor(Color.WHITE);
				}

				canvas.drawLine(d_x + (start_draw + last_x_l),
						bottom_calibration_start_y, d_x
								+ (start_draw + last_x_l), bottom_calibration_end_y,
						mPaint);

			}

		}
	}

	int direction_last_x = 0;

	//当前事件
	int action = -1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		action = event.getAction();
		switch (action) {
			/**
			 * 按下的瞬间，记录下当前点的x 坐标
			 */
			case MotionEvent.ACTION_DOWN:
				//当前手指距离尺子左上角的距离
				touch_down_x = (int) event.getX() - last_x_l;
				// touch_down_x subtracts the current offset, so a move to x gives green_rect_x = x
				// - touch_down_x and the drag continues from where the ruler sits instead of
				// jumping.
				direction_last_x = (int) event.getX();
				stopDraw = false;
				break;
			// 抬起,
			case MotionEvent.ACTION_UP:
				stopDraw = false;
				touch_down_x = 0;
				if (timeSelectedListener != null) {
					Log.e("---start，endTime---》", this.getStartTime() + "----"
							+ this.getEndTime());
					// Release reports the chosen range through the three-argument callback with
					// order id "0"; moves use the two-argument form.
					timeSelectedListener.selected(this.getStartTime(),
							this.getEndTime(), "0");
				}

				if (overflow > 0) {
					invalidate();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// overflow is positive while the left edge is still left of rectOfLeft, so the
				// ruler can still move right; at 0 or below it sits at that limit.
				overflow = (int) (rectOfLeft - (last_x_l + start_draw));

				int x = (int) event.getX();
				// At the right limit only leftward moves (x smaller than the last x) update the
				// offset; a rightward drag changes nothing and re-bases touch_down_x.
				if (overflow > 0) {
					//尺子还没有超出绿线
					green_rect_x = x - touch_down_x;
					invalidate();
				} else if (overflow <= 0) {
					//尺子的位置已经超出绿线
					if (x < direction_last_x) {
						//判断出手指是向左滑动
						green_rect_x = x - touch_down_x;
						invalidate();
					} else {
						//手指一直在向右滑动，那么尺子不可以继续右移
						touch_down_x = (int) event.getX();
						stopDraw = true;
					}
					direction_last_x = x;

				}

				// The listener hears the current range on every move event, not only on release.
				if (timeSelectedListener != null) {
					Log.e("---start，endTime---》", this.getStartTime() + "----"
							+ this.getEndTime());
					timeSelectedListener.selected(this.getStartTime(),
							this.getEndTime());
				}
				break;

			default:
				break;
		}
		// Returning true consumes every event, so this view keeps receiving the rest of each
		// gesture.
		return true;
	}

	public List<TimeInterval> getCarTimeIntervals() {
		return carTimeIntervals;
	}

	public void setCarTimeIntervals(List<TimeInterval> carTimeIntervals) {
		this.carTimeIntervals = carTimeIntervals;
	}

	public List<TimeInterval> getParkingTimeIntervals() {
		return parkingTimeIntervals;
	}

	public void setParkingTimeIntervals(List<TimeInterval> parkingTimeIntervals) {
		this.parkingTimeIntervals = parkingTimeIntervals;
	}

	/**
	 * 获取时间就表示绿线落在尺子的00点钟的那个刻度上。比如是2015年1月10日11点10分，
	 * 那么尺子该刻度的这天00点钟的秒数+绿框离着尺子的00点钟的秒数
	 *
	 * @return 返回时间， 格式:yyyy-MM-dd HH:mm
	 */
	public String getStartTime() {
		if (stationInfos == null) {
			return null;
		}
		// Counts ticks between rectOfLeft and the left edge: e.g. a left edge at -30 gives (10 +
		// 30) / 10 = 4 ticks, i.e. 4 × 15 min = 3,600,000 ms. Math.abs makes an edge right of
		// rectOfLeft count the same way.
		float currentWidth = new Float((rectOfLeft - (last_x_l + start_draw)))
				/ new Float(calibrationWidth);
		currentWidth = Math.abs(currentWidth);
		float offset = currentWidth * 15 * 60 * 1000;
		String date = stationInfos.get(0).getTimes()
				.split(" ")[0];
		String hour = stationInfos.get(0).getTimes()
				.split(" ")[1].split(":")[0];
		String min = stationInfos.get(0).getTimes()
				.split(" ")[1].split(":")[1];

		long minLong = 60 * 1000;
		// Adds the first station's clock time, so a first station at 08:00 with 4 ticks of offset
		// yields 09:00 on that station's date.
		offset = offset + oneHour * (new Long(hour)) + (float) (minLong * new Long(min));
		long cur = DateUtils.string2LongYYYYMMDD(date);
		// offset is a float, so at multi-day spans it is exact only to a few milliseconds, far
		// below the minute precision of the result.
		long currentTime = cur + Math.round(offset);
		return DateUtils.long2String(currentTime, "yyyy-MM-dd HH:mm");
	}
	public String getEndTime() {
		// A null start yields null; otherwise intervalTime seconds are added, e.g. 09:00 plus 7200
		// s gives 11:00.
		String startTime = getStartTime() ;
		if(startTime != null){
			long offset  = intervalTime * 1000;
			startTime = DateUtils.long2String(
					DateUtils.string2Long(startTime, "yyyy-MM-dd HH:mm")
							+ offset, "yyyy-MM-dd HH:mm");
		}
		return startTime;
	}

	public void setTimeSelectedListener(TimeSelectedListener timeSelectedListener) {
		this.timeSelectedListener = timeSelectedListener;
	}

	public List<StationForDrawInfo> getStationInfos() {
		return stationInfos;
	}

	public void setStationInfos(List<StationForDrawInfo> stationInfos) {
		this.stationInfos = stationInfos;
		// The list must be non-empty, since get(0) on an empty list throws.
		long startTimeLong = DateUtils.string2Long(stationInfos.get(0).getTimes(),
				"yyyy-MM-dd HH:mm");
		long endTimeLong = DateUtils.string2Long(
				stationInfos.get(stationInfos.size() - 1).getTimes(),
				"yyyy-MM-dd HH:mm");
		//总共有多少个刻度
		calibrationCount = (int) ((endTimeLong - startTimeLong) / (quarter));

		// One tick per 15 minutes between the first and last station: a 24-hour span gives
		// 86,400,000 / 900,000 = 96 ticks and a 960 px ruler.
		rulerWidth = calibrationCount * calibrationWidth;
		Utils.D(this.getClass().getSimpleName(), "尺子视图的高度1:" + this.getHeight());
		Utils.D(this.getClass().getSimpleName(), "尺子视图的高度2:" + this.getMeasuredHeight());

		// The measured size is read here, so this must be called after layout. A height of 0
		// would make rulerHeight -100.
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		// e.g. height 300 gives rulerHeight 200, select_rect_height 300 and a centre of 150, the
		// numbers onDraw lays ticks and bars out from.
		rulerHeight = height - 100;
		select_rect_height = rulerHeight + 100;
		screen_center_height = height / 2;
		screen_center_width = width / 2;

		invalidate();
	}

	/**
	 * The two-argument form reports live dragging; the three-argument form is used on release with
	 * an order id.
	 */
	public interface TimeSelectedListener {
		void selected(String startTime, String endTime);

		void selected(String startTime, String endTime, String orderId);
	}
}
