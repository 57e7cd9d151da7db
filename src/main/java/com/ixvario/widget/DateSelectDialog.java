/*
 * Shows a full-width, bottom-anchored dialog for picking a time today, tomorrow or the day after,
 * in quarter-hour steps, and passes the result to SelectDateInterface as a "yyyy-MM-dd HH:mm"
 * string. The constructor wires the buttons and calls init. init works out today's remaining hours
 * and quarters from the clock, fills the three wheels and records the day-of-month of the three
 * days. Scrolling the day or hour wheel swaps the list behind each wheel below it and moves that
 * wheel to its first item. onClick maps wheel positions back through the lists in use, so hourList
 * and minuteList must always match the adapters.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 *	日期选择器（今天、明天、后天，按刻钟选择分钟）
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener{
	private String dayList[] = {"今天","明天","后天"};
	/**
	 * Only tomaHourList is filled here, with all 24 hours, and it is used for tomorrow and the day
	 * after; the other three arrays stay null until init builds them.
	 */
	private String hourList[],todayHourList[],nowHourMinuteList[],tomaHourList[] = {"00时","01时","02时","03时","04时","05时","06时","07时","08时","09时","10时","11时","12时",
			"13时","14时","15时","16时","17时","18时","19时","20时","21时","22时","23时"};
	private String minuteList[],nextHourMinuteList[] = {"00分","15分","30分","45分"};
	private WheelView w_date_day,w_date_hour,w_date_minute;
	private ArrayWheelAdapter<String> dayAdapter,hourAdapter,minuteAdapter;
	/**
	 * Day-of-month of today, tomorrow and the day after, indexed like dayList; onClick compares
	 * these values to detect a move into the next month.
	 */
	private int dayValues[] = new int[3];
	private Context mContext;
	private boolean showNowBtn = true;  // 是否显示立刻按钮	
	public DateSelectDialog(Context context,String nowTime) {
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_date_wheel);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Point p = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(p);  //获得屏幕大小
		int width = p.x;
		int height = p.y;
		params.width = width;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_now).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				selectDateInterface.onClick("0000-00-00 00:00:00");  // 全零时间表示“立即”
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		init();
	}
	
	public void setShowNowBtn(boolean isShow){
		if(isShow){
			findViewById(R.id.btn_now).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btn_now).setVisibility(View.GONE);
		}
	}
	
	public void init() {
		// calendar is the field declared after this method; field initializers run before the
		// constructor body, so it already holds the current time when the constructor calls init.
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		int minHour = nowHour;
		// Worked cases: at 14:50 the hours start at 15 and all four quarters are shown; at 23:50
		// there is no later hour, so hour 23 stays first and it also gets all four quarters.
		if(nowHour == 23){
			minHour = 23;  // 如果已经到达23点，今天就只有23点可以选择，为了逻辑不用修改，可以直接使用23来赋值初始化
			if(nowMinute >= 45){
				nowHourMinuteList = nextHourMinuteList;
			}
		}else{
			if(nowMinute >= 45){  // 已过45分，本小时没有可选的刻钟
				minHour = nowHour + 1;  // 这时hour就需要从下一个小时开始
				nowHourMinuteList = nextHourMinuteList;  // 所以分钟列表也需要改为固定四个
			}
		}
		todayHourList = new String[24 - minHour];  // 今天可选的小时：从minHour到23
		for(int i = minHour;i <= 23;i++){
			if(i < 10){
				todayHourList[i-minHour] = "0" + i + "时";
			}else{
				todayHourList[i-minHour] = i + "时";
			}
		}
		hourList = todayHourList; 
		
		if(nowMinute < 45){
			// Index of the first quarter strictly after now: minute 20 gives 2, so the list is
			// {"30分","45分"}; minute 0 gives 1, so the current quarter is left out even at an exact
			// quarter.
			int position = nowMinute/15 + 1;    // 这里得到的是start position
			nowHourMinuteList = new String[4 - position];
			for(int i = position;i < 4;i++){
				nowHourMinuteList[i-position] = (position + i - position)*15 + "分";
			}
			minuteList = nowHourMinuteList;  // 如果能走到这个判断里就说明、nowHourMinuteList已经赋值， 初始化时显示的是它
		}else{
			minuteList = nextHourMinuteList;
		}
		LogUtils.e("minuteList" + minuteList.length);
		//初始化三个居动列表
		dayAdapter = new ArrayWheelAdapter<String>(mContext, dayList);
		hourAdapter = new ArrayWheelAdapter<String>(mContext, hourList);
		minuteAdapter = new ArrayWheelAdapter<String>(mContext, minuteList);
		w_date_day = (WheelView)findViewById(R.id.w_date_day);
		w_date_hour = (WheelView)findViewById(R.id.w_date_hour);
		w_date_minute = (WheelView)findViewById(R.id.w_date_minute);
		
		w_date_day.setBackgroundColor(Color.rgb(255,255,255));
		w_date_day.setVisibleItems(5);  // 显示5项
		w_date_hour.setVisibleItems(5);
		w_date_minute.setVisibleItems(5);
		w_date_day.setViewAdapter(dayAdapter);
		w_date_hour.setViewAdapter(hourAdapter);
		w_date_minute.setViewAdapter(minuteAdapter);
		
		w_date_day.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Picking today restores the trimmed lists; any other day gets all 24 hours
					// and all four quarters.
					int position = wheel.getCurrentItem();
					if(position == 0){
						hourList = todayHourList;
						// The hour wheel is reset to item 0 below, today's first hour, whose
						// quarters are those still ahead.
						minuteList = nowHourMinuteList;
					}else{
						hourList = tomaHourList;  // 不是今天，则hour固定为所有的24小时,minute固定所有的四个刻钟选项
						minuteList = nextHourMinuteList;
					}
					hourAdapter = new ArrayWheelAdapter<String>(mContext, hourList);
					w_date_hour.setViewAdapter(hourAdapter);  // scroll内的hour列表也需要更改为相应的
					w_date_hour.setCurrentItem(0,true);
					
					//根据当前日期还要改变分钟的滚动项
					minuteAdapter = new ArrayWheelAdapter<String>(mContext, minuteList);
					w_date_minute.setViewAdapter(minuteAdapter);
					w_date_minute.setCurrentItem(0,true);
				}
			});
			w_date_hour.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					int currentHour = wheel.getCurrentItem();  
					int currentDay = w_date_day.getCurrentItem();
					if(currentHour == 0 && currentDay == 0){  // 只有当时间为今天的第一个可选小时才应该用nowHourMinuteList
						minuteList = nowHourMinuteList;
					}else{
						minuteList = nextHourMinuteList;
					}
					//根据当前日期还要改变分钟的滚动项
					minuteAdapter = new ArrayWheelAdapter<String>(mContext, minuteList);
					w_date_minute.setViewAdapter(minuteAdapter);
					w_date_minute.setCurrentItem(0,true);
				}
			});
			// 记录今天、明天、后天各是几号
			dayValues[0] = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
			// Calendar.add rolls over month and year, so near a month end the values can read 30,
			// 31, 1; calendar is replaced afterwards so later code starts from the current time
			// rather than two days ahead.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			dayValues[1] = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			dayValues[2] = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
			calendar = new GregorianCalendar();
	}
	
	GregorianCalendar calendar = new GregorianCalendar();

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			if(selectDateInterface != null){
				// 如果选择的日小于今天的日，说明跨月，月份+1
				int dayPosition = w_date_day.getCurrentItem();
				calendar = new GregorianCalendar();
				// Example: today is the 31st and tomorrow, value 1, is chosen; 1 < 31, so the
				// month is advanced (Jan 31 becomes Feb 28 or 29) and the day is then set to 1,
				// giving Feb 1.
				if(dayValues[dayPosition] < dayValues[0])   // dayValues[0]是今天
					calendar.add(Calendar.MONTH, 1);  // 拨到下月再赋值时间
				calendar.set(Calendar.DAY_OF_MONTH, dayValues[dayPosition]); 
				int hourPosition = w_date_hour.getCurrentItem();
				String hour = hourList[hourPosition].replace("时", "");
				calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
				// Every minute list is a tail of the four quarters, so adding the number missing
				// from the front gives the quarter index: for {"30分","45分"}, of length 2, wheel
				// item 1 becomes 1+4-2 = 3, which is minute 45.
				int minutePosition = w_date_minute.getCurrentItem() + 4 - minuteList.length;   // 补上被去掉的刻钟数，得到0~3的刻钟下标
				switch (minutePosition) {
				case 0:
					calendar.set(Calendar.MINUTE, 0);
					break;
				case 1:
					calendar.set(Calendar.MINUTE, 15);
					break;
				case 2:
					calendar.set(Calendar.MINUTE, 30);
					break;
				case 3:
					calendar.set(Calendar.MINUTE, 45);
					break;
				default:
					break;
				}
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = s.format(calendar.getTime());
				selectDateInterface.onClick(time);
			}
			dismiss();
		}
	}

	public interface SelectDateInterface{
		public void onClick(String selectDate);
	}
	private SelectDateInterface selectDateInterface;
	/**
	 * Registers the receiver for confirm and for the "now" button; confirm skips the callback when
	 * none is set but still dismisses.
	 */
	public void setSelectValue(SelectDateInterface selectDateInterface){this.selectDateInterface = selectDateInterface;}
	public void setSelect(String minuteSet){
	}

}
