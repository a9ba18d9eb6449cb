/*
 * Shows a bottom-anchored dialog with three numeric wheels for year (1900–2100), month and day,
 * and reports the chosen date to a listener. The static entry points build a fresh instance and
 * call the private showDayPicker. That method builds the dialog in initDialog, clamps the start
 * date, attaches adapters and listeners, and shows the dialog before moving the wheels to the
 * start date. updateDays keeps the day wheel's range equal to the length of the selected month. It
 * runs once before showing and again whenever the year or month wheel changes.
 */
package com.lanrodex.business.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.library.view.wheelview.NumericWheelAdapter;
import com.android.library.view.wheelview.OnWheelChangedListener;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.R;

import java.util.Calendar;

/**
 * 
 * 下拉选择，时间选择器(年、月、日)
 * 
 */
public class DayPicker {

	private Dialog mDialog;
	private Context mContext;
	private WheelView mYear;
	private WheelView mMonth;
	private WheelView mDay;
	private int mCurYear;

	private int mCurMonth;
	private int mCurDay;
	private TextView mBtnOK, mBtnCancle;
	private NumericWheelAdapter mYearAdapter;
	private NumericWheelAdapter mMonthAdapter;
	private NumericWheelAdapter mDayAdapter;
	private OnDayPickerListener mDayResultCallback;

	/**
	 * Opens the picker at a given date. monthOfYear is 0-based (0 = January) like Calendar.MONTH,
	 * and dayOfMonth is 1-based; values out of range are clamped rather than rejected.
	 */
	public static void showDayPicker(Context context, int yearOfCalendar,
			int monthOfYear, int dayOfMonth,
			OnDayPickerListener dayObserver) {
		DayPicker dp = new DayPicker(context, dayObserver);
		dp.showDayPicker(yearOfCalendar, monthOfYear, dayOfMonth);
	}

	public static void showDayPicker(Context context,
			OnDayPickerListener dayObserver) {
		DayPicker dp = new DayPicker(context, dayObserver);
		// Starts at today's date taken from the default Calendar, whose MONTH is already 0-based.
		Calendar calendar = Calendar.getInstance();
		int yearOfCalendar = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		dp.showDayPicker(yearOfCalendar, monthOfYear, dayOfMonth);
	}

	/**
	 * Private, so instances only come from the static methods, and each call builds its own dialog
	 * and wheels.
	 */
	private DayPicker(Context context, OnDayPickerListener observer) {
		this.mContext = context;
		this.mDayResultCallback = observer;
	}

	private void initDialog() {
		mDialog = new Dialog(mContext, R.style.normal_dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(R.layout.layout_area_select);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dim amount only takes effect together with FLAG_DIM_BEHIND; 0.5 half-darkens the
		// screen behind the dialog.
		lp.dimAmount = 0.5f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(lp);
		// The views can only be found after setContentView has inflated the layout into the
		// window.
		mYear = (WheelView) window.findViewById(R.id.first_row);
		mMonth = (WheelView) window.findViewById(R.id.second_row);
		mDay = (WheelView) window.findViewById(R.id.third_row);
		mBtnOK = (TextView) window.findViewById(R.id.sure);
		mBtnCancle = (TextView) window.findViewById(R.id.cancel);
	}

	private void showDayPicker(int yearOfCalendar, int monthOfYear,
			int dayOfMonth) {
		if (null == mDialog) {
			initDialog();
		}
		OnWheelChangedListener dateChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(mYear, mMonth, mDay);
			}
		};
		mCurYear = yearOfCalendar;
		mCurMonth = monthOfYear;
		// Converted to a 0-based wheel index, e.g. day 15 becomes item 14.
		mCurDay = dayOfMonth - 1;

		// 限制年月日
		if (mCurYear < 1900) {
			mCurYear = 1900;
		} else if (mCurYear > 2100) {
			mCurYear = 2100;
		}
		if (mCurMonth < 0) {
			mCurMonth = 0;
		} else if (mCurMonth > 11) {
			mCurMonth = 11;
		}
		// Clamped only to 0..30 here; trimming to the real month length is left to updateDays.
		if (mCurDay < 0) {
			mCurDay = 0;
		} else if (mCurDay > 30) {
			mCurDay = 30;
		}

		// The month wheel shows 1..12, so its index equals Calendar's 0-based MONTH.
		mMonthAdapter = new NumericWheelAdapter(mContext, 1, 12);
		mMonth.setViewAdapter(mMonthAdapter);
		mMonth.addChangingListener(dateChangedListener);

		mYearAdapter = new NumericWheelAdapter(mContext, 1900, 2100);
		mYear.setViewAdapter(mYearAdapter);
		// Only the year and month wheels carry the listener, because only they change the number
		// of days.
		mYear.addChangingListener(dateChangedListener);
		// Builds the first day range from the wheels' current positions, before they are moved to
		// the start date.
		updateDays(mYear, mMonth, mDay);

		mBtnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDayResultCallback) {
					// Wheel indexes are turned back into values, e.g. year index 5 reports 1905,
					// and month and day add 1 so both are 1-based.
					mDayResultCallback.onResult(
							mYear.getCurrentItem() + 1900,
							mMonth.getCurrentItem() + 1,
							mDay.getCurrentItem() + 1);
				}
				mDialog.dismiss();

			}
		});

		mBtnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		// The wheels are positioned only after show(); the day wheel is set before the month
		// wheel.
		mDialog.show();

		mYear.setCurrentItem(mCurYear - 1900);
		mDay.setCurrentItem(mCurDay);
		mMonth.setCurrentItem(mCurMonth);
	}

	/**
	 * 
	 * Updates day wheel. Sets max days according to month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// Saved before the adapter is replaced so the selection can be kept or trimmed afterwards.
		int dayPosition = day.getCurrentItem();
		// 先置为1号，避免月份切换时日期溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year.getCurrentItem() + 1900);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Number of days in the chosen month, e.g. year 2000 with month index 1 gives 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayAdapter = new NumericWheelAdapter(mContext, 1, maxDays);
		day.setViewAdapter(mDayAdapter);
		// A position past the new range moves to the last day, e.g. index 30 (the 31st) in a
		// 30-day month becomes index 29.
		if (dayPosition >= mDayAdapter.getItemsCount()) {
			day.setCurrentItem(mDayAdapter.getItemsCount() - 1);
		}
	}

	/**
	 * Receives year, month 1..12 and day 1..31 when the OK button is pressed.
	 */
	public interface OnDayPickerListener {
		/**
		 * 
		 * @param year
		 *            年
		 * @param month
		 *            月
		 * @param day
		 *            日(1~31)
		 */
		public void onResult(int year, int month, int day);
	}
}
