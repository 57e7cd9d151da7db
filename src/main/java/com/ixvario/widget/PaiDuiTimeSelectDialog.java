/*
 * Time is split into 48 half-hour slots, slot n being n / 2 hours and n % 2 * 30 minutes. init
 * lists the days that still have a start slot with an end after it, and the wheels are chained:
 * changing the day rebuilds the start list, changing the start rebuilds the end list, and each
 * rebuild resets the lower wheel to its first item. Confirm adds wheel indexes back onto the day's
 * first slot to build the reported text.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvario.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Queue-time picker: a day (today, tomorrow, the day after), a start time and an end time on
 * half-hour steps; today only offers times from the next half hour. Confirm reports
 * "yyyy-MM-dd HH:mm-HH:mm".
 */
public class PaiDuiTimeSelectDialog extends Dialog implements View.OnClickListener {

	private static final String[] DAY_NAMES = {"今天", "明天", "后天"};
	private static final int SLOTS = 48;

	private final Context mContext;
	private final WheelView w_day;
	private final WheelView w_start;
	private final WheelView w_end;
	/** Dates ("yyyy-MM-dd") of the days offered, and the first start slot of each. */
	private final List<String> mDates = new ArrayList<String>();
	/**
	 * Kept in step with mDates and with the day wheel's items, so a day-wheel index reads both
	 * lists even when today was dropped.
	 */
	private final List<Integer> mFirstSlots = new ArrayList<Integer>();
	private SelectDateInterface selectDateInterface;

	public PaiDuiTimeSelectDialog(Context context, String title) {
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_paidui_time_select);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Point p = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(p);
		params.width = p.x;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);

		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		w_day = (WheelView) findViewById(R.id.w_paidui_day);
		w_start = (WheelView) findViewById(R.id.w_paidui_start);
		w_end = (WheelView) findViewById(R.id.w_paidui_end);
		w_day.setVisibleItems(5);
		w_start.setVisibleItems(5);
		w_end.setVisibleItems(5);
		w_day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateStartTimes();
			}
		});
		w_start.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateEndTimes();
			}
		});
		init();
	}

	/** Rebuilds the choices from the current time; call before each show. */
	public void init() {
		mDates.clear();
		mFirstSlots.clear();
		List<String> dayNames = new ArrayList<String>();
		Calendar now = Calendar.getInstance();
		// the first whole half hour strictly after now
		int firstToday = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30 + 1;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = (Calendar) now.clone();
		for (int i = 0; i < DAY_NAMES.length; i++) {
			int first = i == 0 ? firstToday : 0;
			// a start needs at least one end slot after it
			if (first < SLOTS - 1) {
				mDates.add(format.format(day.getTime()));
				mFirstSlots.add(first);
				dayNames.add(DAY_NAMES[i]);
			}
			// Advanced for every day, kept or not, so each date stays on its own calendar day.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		w_day.setViewAdapter(new ArrayWheelAdapter<String>(mContext, dayNames.toArray(new String[dayNames.size()])));
		w_day.setCurrentItem(0);
		updateStartTimes();
	}

	private static String slotText(int slot) {
		return String.format(Locale.CHINA, "%02d:%02d", slot / 2, slot % 2 * 30);
	}

	private int startSlot() {
		// The start wheel's index counts from the day's first slot, so index 3 on a day starting
		// at slot 29 is slot 32, 16:00.
		return mFirstSlots.get(w_day.getCurrentItem()) + w_start.getCurrentItem();
	}

	private void updateStartTimes() {
		int first = mFirstSlots.get(w_day.getCurrentItem());
		// Starts run from first to 46 (23:00), leaving slot 47 (23:30) as the last possible end;
		// with first = 29 that is 18 items.
		String[] starts = new String[SLOTS - 1 - first];
		for (int i = 0; i < starts.length; i++) {
			starts[i] = slotText(first + i);
		}
		w_start.setViewAdapter(new ArrayWheelAdapter<String>(mContext, starts));
		w_start.setCurrentItem(0);
		updateEndTimes();
	}

	private void updateEndTimes() {
		int start = startSlot();
		// Ends run from start + 1 to 47; start 46 gives just 23:30.
		String[] ends = new String[SLOTS - 1 - start];
		for (int i = 0; i < ends.length; i++) {
			ends[i] = slotText(start + 1 + i);
		}
		w_end.setViewAdapter(new ArrayWheelAdapter<String>(mContext, ends));
		w_end.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm && selectDateInterface != null) {
			int start = startSlot();
			// The end wheel's index 0 is the slot right after the start.
			int end = start + 1 + w_end.getCurrentItem();
			// E.g. tomorrow with start index 2 and end index 1 gives slots 2 and 4, reported as
			// "yyyy-MM-dd 01:00-02:00".
			selectDateInterface.onClick(mDates.get(w_day.getCurrentItem()) + " " + slotText(start) + "-" + slotText(end));
		}
		// Reached for both buttons, so cancel closes without reporting.
		dismiss();
	}

	public interface SelectDateInterface {
		void onClick(String selectTime);
	}

	public void setSelectValue(SelectDateInterface selectDateInterface) {
		this.selectDateInterface = selectDateInterface;
	}
}
