/*
 * Shows a month calendar where the user picks a single day or a start–end range that may not lie
 * after today. Each tap goes to onSelectDate, which updates mStartDate/mEndDate and calls setDates
 * to repaint the chosen cells while preDates records them. A message from the fragment to the
 * handler confirms the choice: it sends the dates back with result code 4 or shows a toast naming
 * the missing date. Back sends the raw dates with a different result code.
 */
package android.daqsoft.com.xz_gps_gd.locus.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.R;
import android.daqsoft.com.xz_gps_gd.caldroid.CaldroidFragment;
import android.daqsoft.com.xz_gps_gd.caldroid.CaldroidListener;
import android.daqsoft.com.xz_gps_gd.utils.DateUtils;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CaldroidActivity extends FragmentActivity {

	/**
	 * TICKET, HOTEL and EMERGENCY are the values compared with selectState; TICKET and EMERGENCY
	 * let the confirm step return a start date alone, while HOTEL needs both ends.
	 */
	public static int TICKET = 0;
	public static int HOTEL = 1;
	/**
	 * 紧急任务
	 */
	public static int EMERGENCY = 2;

	private CaldroidFragment caldroidFragment;
	private CaldroidFragment dialogCaldroidFragment;
	private Date mStartDate = null;
	private Date mEndDate = null;
	/**
	 * Holds each date currently painted as selected, so that the next tap can reset exactly those
	 * cells before drawing a new choice.
	 */
	private ArrayList<Date> preDates = new ArrayList<Date>();

	private int selectState = 0;

	/**
	 * Given to the fragment in onCreate; the confirm message from the calendar arrives here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Appending "" turns a missing value into the text "null", so the check below fails
			// without throwing.
			String callback = msg.getData().get("msg") + "";

			// Only a message carrying this exact code string is acted on; any other message is
			// ignored.
			if (callback.trim().equals("32156520")) {
				// 当一个时间就可以了
				if (HelpUtils.isnotNull(DateUtils.convertDateToString(mStartDate)) && (selectState == TICKET || selectState == EMERGENCY)) {
					// The launching intent is reused as the result, so any extras it arrived with
					// go back together with the new ones.
					Intent intent = getIntent();
					if (selectState == EMERGENCY) {
						intent.putExtra("startDate", DateUtils.convertDateToStringOnlyYMD1(mStartDate));
					} else {
						intent.putExtra("startDate", DateUtils.convertDateToStringOnlyYMD(mStartDate));
					}
					CaldroidActivity.this.setResult(4, intent);
					CaldroidActivity.this.finish();
				} else if (HelpUtils.isnotNull(DateUtils.convertDateToString(mStartDate)) && HelpUtils.isnotNull(DateUtils.convertDateToString(mEndDate))) {
					// Stays 0 if daysBetween throws, in which case dayNum is returned as "0".
					int chaday = 0;
					try {
						chaday = DateUtils.daysBetween(mStartDate, mEndDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Intent intent = getIntent();
					intent.putExtra("startDate", DateUtils.date2Str("yyyy-MM-dd", mStartDate));
					intent.putExtra("endDate", DateUtils.date2Str("yyyy-MM-dd", mEndDate));
					intent.putExtra("dayNum", chaday + "");
					Log.e("startData", DateUtils.date2Str("yyyy-MM-dd", mStartDate) + "endDate," + DateUtils.date2Str("yyyy-MM-dd", mEndDate));
					CaldroidActivity.this.setResult(4, intent);
					CaldroidActivity.this.finish();
				} else {
					if (!HelpUtils.isnotNull(DateUtils.convertDateToString(mStartDate))) {
						HelpUtils.showToast(CaldroidActivity.this, "请选择开始日期");
					} else {
						HelpUtils.showToast(CaldroidActivity.this, "请选择结束日期");
					}
				}
			}
		};
	};

	/**
	 * Paints fDate alone when eDate is null, or every day from fDate to eDate inclusive, adding
	 * each painted date to preDates; with both null only today's mark is redrawn.
	 */
	private void setDates(Date fDate, Date eDate) {
		setTodayStyle();
		// 根据 预存日期集合 改变状态
		if (fDate != null && eDate == null) {
			preDates.add(fDate);
			if (caldroidFragment != null) {
				caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_arrived, fDate);
				caldroidFragment.setTextColorForDate(android.R.color.white, fDate);
			}
		} else if (fDate != null && eDate != null) {
			long daterange = eDate.getTime() - fDate.getTime();
			long time = 24 * 60 * 60 * 1000;
			// Example: fDate on the 1st and eDate on the 4th at the same time of day give day = 3.
			// The loop then runs i = 0..3, marking the 1st as arrival, the 4th as leave and the
			// 2nd and 3rd as plain white.
			long day = daterange / time;
			for (int i = 0; i <= day; i++) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(fDate);
				cal.add(Calendar.DAY_OF_MONTH, i);
				// 设为到达 离开 或者边上透明
				Date data = cal.getTime();
				preDates.add(data);
				if (caldroidFragment != null) {
					// When both dates are equal, day is 0, so this first branch wins and the
					// single cell gets the arrival style.
					if (i == 0) {
						caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_arrived, data);
						caldroidFragment.setTextColorForDate(android.R.color.white, data);
					} else if (i == day) {
						caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_leave, data);
						caldroidFragment.setTextColorForDate(android.R.color.white, data);
					} else {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, data);
						caldroidFragment.setTextColorForDate(android.R.color.black, data);
					}
				}
			}
		}
		caldroidFragment.refreshView();
	}

	// 设置当天样式
	private void setTodayStyle() {
		// Marks today's cell with time_now; setDates calls this first, so a selected range that
		// covers today paints over this mark.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 0);
		Date data = cal.getTime();
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.mipmap.time_now, data);
			caldroidFragment.setTextColorForDate(R.color.white, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init view
		setContentView(R.layout.caldroid_activity_main);

		// init selectState
		selectState = HOTEL;

		// init calendar
		caldroidFragment = new CaldroidFragment();
		caldroidFragment.setHandler(handler);
		if (savedInstanceState != null) {
			// The key must match the one written in onSaveInstanceState.
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, hence the +1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", false);
			caldroidFragment.setArguments(args);
		}

		// init daysClick
		Intent intent = getIntent();
		// A caller passing both dates as yyyy-MM-dd opens with that range already selected;
		// CaldroidSettingActivity passes neither, so only today is marked.
		if (HelpUtils.isnotNull(intent.getStringExtra("startDate")) && HelpUtils.isnotNull(intent.getStringExtra("endDate"))) {
			try {
				mStartDate = DateUtils.str2Date("yyyy-MM-dd", intent.getStringExtra("startDate"));
				mEndDate = DateUtils.str2Date("yyyy-MM-dd", intent.getStringExtra("endDate"));
				setDates(mStartDate, mEndDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			setTodayStyle();
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		final CaldroidListener listener = new CaldroidListener() {

			// 点击日期
			@Override
			public void onSelectDate(Date date, View view) {

				// 清除预存日期原状态
				for (int i = 0, size = preDates.size(); i < size; i++) {
					if (caldroidFragment != null) {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, preDates.get(i));
						caldroidFragment.setTextColorForDate(R.color.black, preDates.get(i));
					}
				}
				preDates = new ArrayList<Date>();

				// 判断选择状态
				if (selectState == EMERGENCY) {
					// Emergency mode always replaces the selection with the tapped day alone;
					// there is no end date.
					if (isTodayAfter(date)) {
						HelpUtils.showToast(CaldroidActivity.this, "所选日期不能大于今天！");
					} else {
						// 存储当前点击时间
						mStartDate = date;
						// 设置状态和显示
						mEndDate = null;
						setDates(date, null);
					}
					return;
				} else {
					// 判断该日期前后关系
					if (mStartDate != null && mEndDate != null) {
						if (isTodayAfter(date)) {
							HelpUtils.showToast(CaldroidActivity.this, "所选日期不能大于今天！");
						} else {
							// 存储当前点击时间
							mStartDate = date;
							// 设置状态和显示
							mEndDate = null;
							setDates(date, null);
						}

					} else if (mStartDate != null) {
						if (isTodayAfter(date)) {
							HelpUtils.showToast(CaldroidActivity.this, "所选日期不能大于今天！");
						} else {
							// A tap before the current start moves the start. Example: with start
							// on the 5th, tapping the 3rd makes the 3rd the start, while tapping
							// the 8th paints the range from the 5th to the 8th. Tapping the start
							// day itself sets the end to that same day.
							if (isFirstBig(mStartDate, date)) {
								mStartDate = date;
								setDates(date, null);
							} else {
								// 存储当前点击时间
								mEndDate = date;
								// 设置状态和显示
								setDates(mStartDate, date);
							}
						}
					} else {
						if (isTodayAfter(date)) {
							HelpUtils.showToast(CaldroidActivity.this, "所选日期不能大于今天！");
						} else {
							mStartDate = date;
							setDates(date, null);
						}
					}
				}
			}

			// 改变月份
			@Override
			public void onChangeMonth(int month, int year) {
			}

			// 长按日期
			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
				if (caldroidFragment.getLeftArrowButton() != null) {
				}
			}

		};

		// Setup listener
		caldroidFragment.setCaldroidListener(listener);

	}

	private boolean isTodayBefore(Date date) {
		String tt = DateUtils.convertDateToString(new Date());
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		try {
			today = sim.parse(tt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return today.getTime() - date.getTime() > 0;
	}

	/**
	 * Today is the current time formatted by DateUtils and read back with the yyyy-MM-dd pattern,
	 * which keeps only year, month and day. The result is true when date falls after that point.
	 */
	private boolean isTodayAfter(Date date) {
		String tt = DateUtils.convertDateToString(new Date());
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		try {
			today = sim.parse(tt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return today.getTime() - date.getTime() < 0;
	}

	/**
	 * True only when fdate is strictly later than edate; equal dates give false.
	 */
	private boolean isFirstBig(Date fdate, Date edate) {
		long f = fdate.getTime();
		long e = edate.getTime();
		return (f - e) > 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			// Writes the calendar state under the key that onCreate reads back.
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		intent.putExtra("startDate", DateUtils.convertDateToString(mStartDate));
		intent.putExtra("endDate", DateUtils.convertDateToString(mEndDate));
		// CaldroidSettingActivity only handles result code 4, so it ignores what is returned here.
		setResult(552140, intent);
		finish();
		super.onBackPressed();
	}

}
