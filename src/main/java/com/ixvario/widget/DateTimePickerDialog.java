/*
 * Shows a full-width, bottom-anchored dialog for picking a day within the seven days from today
 * and a time to the minute, with each wheel backed by a DateObject list through
 * DateListWheelAdapter. init builds the day list, the full hour and minute lists, and today-only
 * lists that start after the current time; the day and hour scroll listeners switch between these
 * lists. setSelect moves the wheels to a given "yyyy-MM-dd HH:mm" time. onClick writes the chosen
 * day, hour and minute into the shared calendar field and reports the result through
 * SelectDateInterface. hourList and minuteList must always be the lists the wheels show, because
 * onClick indexes them by wheel position.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvario.R;
import com.ixvario.adapter.DateListWheelAdapter;
import com.ixvario.bean.DateObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 *	日期时间选择器（七天内，按分钟选择）
 */
 public class DateTimePickerDialog extends Dialog implements View.OnClickListener{
	private ArrayList<DateObject> dateList = new ArrayList<DateObject>();
	private ArrayList<DateObject> hourList = new ArrayList<DateObject>();   // 后面在list为空的时候，可能会设置为allHourList
	private ArrayList<DateObject> minuteList = new ArrayList<DateObject>();
	/**
	 * The full lists serve any day but today; todayHourList holds today's remaining hours.
	 */
	private ArrayList<DateObject> allHourList = new ArrayList<DateObject>(),todayHourList = new ArrayList<DateObject>();
	/**
	 * nowHourMinuteList holds the minutes of today's first hour that still lie ahead; it can be
	 * empty.
	 */
	private ArrayList<DateObject> allMinuteList = new ArrayList<DateObject>(),nowHourMinuteList = new ArrayList<DateObject>();
	private WheelView w_date_day,w_date_hour,w_date_minute;
	private DateListWheelAdapter dateAdapter,hourAdapter,minuteAdapter;
	private Context mContext;
	private boolean showNowBtn = true;  // 是否显示立刻按钮	
	
	
	public DateTimePickerDialog(Context context,String nowTime) {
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
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
		for(int i = 0;i < 7;i++){
			// Day i is built from today's fields plus i; this loop does not wrap the day or the
			// weekday past the end of a month or week.
			DateObject dateObject = new DateObject(currentYear, currentMonth, currentDay + i, currentWeek + i);
			dateList.add(dateObject);
		}
		
		for(int i = 0;i < 24;i++){
			DateObject dateObj = new DateObject(i, 0, true);
			allHourList.add(dateObj);
		}
		for(int i = 0;i < 60;i++){
			DateObject dateObj = new DateObject(0, i, false);
			allMinuteList.add(dateObj);
		}
		
		// block for nowHourMinuteList
		int nowMinute = calendar.get(Calendar.MINUTE);
		// Starts two minutes ahead: at 14:20 it holds 22 to 59 (38 entries); at 14:58 or 14:59 the
		// start is 60 or 61, and the list stays empty.
		for(int i = nowMinute + 2;i < 60;i++){
			DateObject dateObject = new DateObject(0, i, false);
			nowHourMinuteList.add(dateObject);
		}
		// When the list is empty, all 60 minutes are offered for the first hour, which is then the
		// next hour (except after 23:57, when it is still hour 23).
		if(nowHourMinuteList.size() == 0)   // 已过58分，本小时没有可选分钟
			minuteList = allMinuteList;
		else
			minuteList = nowHourMinuteList;
		
		// block for todayHourList
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		// At 14:58 the minute list is empty, so today offers hours 15 to 23; at 23:58 hour 23 is
		// kept because no later hour remains today.
		int firstHour = (nowHourMinuteList.size() == 0 && nowHour < 23) ? nowHour + 1 : nowHour;
		for(int i = firstHour;i < 24;i++){  // 今天可选的小时：从当前（或下一）小时到23
			DateObject dateObject = new DateObject(i, 0, true);
			todayHourList.add(dateObject);
		}
		if(todayHourList.size() == 0)
			hourList = allHourList;
		else
			hourList = todayHourList;
		
		dateAdapter = new DateListWheelAdapter(mContext,dateList);
		hourAdapter = new DateListWheelAdapter(mContext,hourList);
		minuteAdapter = new DateListWheelAdapter(mContext,minuteList);
		
		//初始化三个居动列表
		w_date_day = (WheelView)findViewById(R.id.w_date_day);
		w_date_hour = (WheelView)findViewById(R.id.w_date_hour);
		w_date_minute = (WheelView)findViewById(R.id.w_date_minute);
		
		w_date_day.setViewAdapter(dateAdapter);
		w_date_hour.setViewAdapter(hourAdapter);
		w_date_minute.setViewAdapter(minuteAdapter);
		
		w_date_day.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Today restores the trimmed lists, while any other day gets all 24 hours and
					// all 60 minutes; both lower wheels restart at item 0, so the minute list
					// always matches the hour at the top.
					int position = wheel.getCurrentItem();
					if(position == 0){
						hourList = todayHourList;
						if(nowHourMinuteList.size() > 0){
							minuteList = nowHourMinuteList;
						}else{
							minuteList = allMinuteList;
						}
					}else{
						hourList = allHourList;  // 不是今天，则hour固定为所有的24小时,minute固定为所有的60分钟
						minuteList = allMinuteList;
					}
					hourAdapter = new DateListWheelAdapter(mContext, hourList);
					w_date_hour.setViewAdapter(hourAdapter);  // scroll内的hour列表也需要更改为相应的
					w_date_hour.setCurrentItem(0);
					minuteAdapter = new DateListWheelAdapter(mContext, minuteList);
					w_date_minute.setViewAdapter(minuteAdapter);
					w_date_minute.setCurrentItem(0);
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
					// Follows the same rule as init: only today's first hour uses the trimmed
					// minutes, and only while any remain.
					if(currentHour == 0 && currentDay == 0 && nowHourMinuteList.size() > 0){  // 只有当时间为今天的当前小时才应该用nowHourMinuteList
						minuteList = nowHourMinuteList;
					}else{
						minuteList = allMinuteList;
					}
					minuteAdapter = new DateListWheelAdapter(mContext, minuteList);
					w_date_minute.setViewAdapter(minuteAdapter);
					w_date_minute.setCurrentItem(0);
				}
			});
			calendar = new GregorianCalendar();
	}
	
	/**
	 * This field initializer runs before the constructor body, so init can read the field.
	 * setSelect later stores the parsed time here, and onClick overwrites only the day, hour and
	 * minute, keeping the year, month and seconds it finds.
	 */
	GregorianCalendar calendar = new GregorianCalendar();

	/**
 	* 按给定时间（yyyy-MM-dd HH:mm）选中对应的滚轮项，
 	* 找不到的小时和分钟回到第一项
 	*/
	public void setSelect(String timestamp) {
		if(!TextUtils.isEmpty(timestamp)){
			SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// On a ParseException, calendar keeps its previous value, and the matching below
				// runs against that value.
				calendar.setTime(Format.parse(timestamp));  // calendar记录下time
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Only the day-of-month is compared with each of the seven entries; the first match
			// wins. With no match, the day wheel and hourList stay unchanged.
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			for(int i = 0;i < dateList.size();i++){
				if(day == dateList.get(i).getDay()){
					w_date_day.setCurrentItem(i);
					// Same choice as the day scroll listener, so the hour search below looks in
					// the list the wheel now shows.
					hourList = (i == 0) ? todayHourList : allHourList;
					hourAdapter = new DateListWheelAdapter(mContext, hourList);
					w_date_hour.setViewAdapter(hourAdapter);
					break;
				}
			}
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			boolean selected = false;
			for(int i = 0;i < hourList.size();i++){
				if(hour == hourList.get(i).getHour()){
					w_date_hour.setCurrentItem(i);
					selected = true;
				}
			}
			if(!selected)  // 滚轮回到第一位 
				w_date_hour.setCurrentItem(0);
			// Example: at 14:58, setSelect("…15:30") for today finds hour 15 at item 0, but
			// nowHourMinuteList is empty, so allMinuteList is used and minute 30 lands at item 30.
			if(w_date_day.getCurrentItem() == 0 && w_date_hour.getCurrentItem() == 0 && nowHourMinuteList.size() > 0)
				minuteList = nowHourMinuteList;
			else
				minuteList = allMinuteList;
			minuteAdapter = new DateListWheelAdapter(mContext, minuteList);
			w_date_minute.setViewAdapter(minuteAdapter);
			int minute = selected ? calendar.get(Calendar.MINUTE) : -1;  // 小时找不到时分钟也回到第一项
			selected = false;
			for(int i = 0;i < minuteList.size();i++){   
				if(minute == minuteList.get(i).getMinute()){
					w_date_minute.setCurrentItem(i);
					selected = true;
				}
			}
			if(!selected)  // 滚轮回到第一位 
				w_date_minute.setCurrentItem(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			if(selectDateInterface != null){
				int dayPosition = w_date_day.getCurrentItem();
				// Each position indexes the list currently bound to its wheel, which is why every
				// swap above also reassigns hourList and minuteList.
				calendar.set(Calendar.DAY_OF_MONTH, dateList.get(dayPosition).getDay()); 
				int hourPosition = w_date_hour.getCurrentItem();
				calendar.set(Calendar.HOUR_OF_DAY, hourList.get(hourPosition).getHour());
				int minutePosition = w_date_minute.getCurrentItem();   
				calendar.set(Calendar.MINUTE, minuteList.get(minutePosition).getMinute());
				// Any seconds left in calendar are dropped by this pattern.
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
	public void setSelectValue(SelectDateInterface selectDateInterface){this.selectDateInterface = selectDateInterface;}
}
