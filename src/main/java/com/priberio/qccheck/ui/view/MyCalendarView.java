/*
 * Shows a month grid inside a two-page flipper and lets the user swipe between months, tap days,
 * and mark days with a coin image or a custom background. Both pages are built once with a weekday
 * header and a 6-by-7 board of empty cells. refreshDays then fills whichever page currentPage
 * points to, creates each cell's text and coin children on first use and records each cell's
 * yyyy-MM-dd string in dayDates. A month change swaps currentPage to the hidden page, hides its
 * coins, advances the month, refills the page, flips to it and then notifies the date listener.
 * Years and months follow java.util.Date conventions throughout: years are offset by 1900 and
 * months count from 0.
 */
package com.priberio.qccheck.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.priberio.qccheck.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月曆元件，可左右滑動切換月份
 * <br/>可設定日期背景
 * <br/>可顯示金幣標記
 */
public class MyCalendarView extends ViewFlipper implements
		GestureDetector.OnGestureListener {
	/**
	 * 定義Calendar點擊事件監聽
	 */
	public interface OnCalendarClickListener {
		public void onDayClicked(int i, int i2, String s);
	}
	/**
	 * 定義Calendar月份切換事件監聽
	 */
	public interface OnCalendarDateChangedListener {
		public void onDateChanged(int year, int month);
	}

	/**
	 * Receives the row, column and date string of a tapped cell; while it is null, taps do
	 * nothing.
	 */
	private OnCalendarClickListener clickListener;

	private OnCalendarDateChangedListener dateChangedListener;

	/**
	 * Columns map to Date.getDay values 0 to 6, so column 0 is Sunday.
	 */
	private int columnCount = 7;

	/**
	 * Page that refreshDays, getDayCell and hideCoinMarkers act on; it alternates between
	 * firstPage and secondPage on every month change.
	 */
	public LinearLayout currentPage;

	/**
	 * Shown month, 0 to 11, kept in step with displayedYear (a full year) and displayedMonthStart.
	 */
	private int displayedMonth;

	/**
	 * First day of the shown month, with a 1900-offset year; its getDay gives the grid column of
	 * day 1.
	 */
	private Date displayedMonthStart;

	private int displayedYear;

	private float headerSpacing;

	private GestureDetector gestureDetector;

	private LinearLayout firstPage;

	private LinearLayout secondPage;

	private Animation leftInAnimation;

	private Animation leftOutAnimation;

	private Animation rightInAnimation;

	private Animation rightOutAnimation;

	private int rowCount = 6;

	/**
	 * Date string of each cell of the last refreshed page, indexed [row][column]; click reports
	 * read it, so it describes currentPage.
	 */
	private String[][] dayDates = new String[rowCount][columnCount];

	/**
	 * Needs at least seven entries, the first for Sunday, to line up with the columns.
	 */
	private String[] weekdayNames = new String[]{};

	/**
	 * Reference date for the highlighted cell and getCalendarDay; it is read again on each
	 * refresh.
	 */
	private Date today = new Date();

	private Map<String, Integer> dayMarkers;

	/**
	 * Maps yyyy-MM-dd strings to a value that is passed to setBackgroundResource on that day's
	 * text, so the values act as drawable resource IDs.
	 */
	private Map<String, Integer> dayBgColorMap;

	public static final int COLOR_WHITE = Color.parseColor("#ffffffff");

	public static final int COLOR_WEEKDAY_TEXT = Color.parseColor("#575A5D");

	/**
	 * Also used as the text color of ordinary current-month days.
	 */
	public static final int COLOR_TODAY = Color.parseColor("#22b1f5");

	public static final int COLOR_OTHER_MONTH_TEXT = Color.parseColor("#aaaaaa");

	public static final int COLOR_HIGHLIGHT = Color.parseColor("#22b1f5");

	public static final int COLOR_SELECTED_TEXT = Color.parseColor("#ffffffff");

	public static final int COLOR_BACKGROUND = Color.parseColor("#ffffffff");

	/**
	 * The maps must exist before initViews, because initViews ends in refreshDays, which reads
	 * dayBgColorMap.
	 */
	public MyCalendarView(Context context) {
		super(context);
		dayMarkers = new HashMap<String, Integer>();
		dayBgColorMap = new HashMap<String, Integer>();
		initViews();
	}

	public MyCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dayMarkers = new HashMap<String, Integer>();
		dayBgColorMap = new HashMap<String, Integer>();
		initViews();
	}

	/**
	 * Order matters: weekday names load before buildPage reads them, and both pages are added and
	 * built before refreshDays looks up cells through currentPage.
	 */
	private void initViews() {
		weekdayNames = getResources().getStringArray(R.array.day_of_the_week);
		setBackgroundColor(COLOR_BACKGROUND);
		gestureDetector = new GestureDetector(this);
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
		// All four slide animations run for 400 ms.
		leftInAnimation.setDuration(400L);
		leftOutAnimation.setDuration(400L);
		rightInAnimation.setDuration(400L);
		rightOutAnimation.setDuration(400L);
		firstPage = new LinearLayout(getContext());
		firstPage.setOrientation(LinearLayout.VERTICAL);
		firstPage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		secondPage = new LinearLayout(getContext());
		secondPage.setOrientation(LinearLayout.VERTICAL);
		secondPage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// firstPage is child 0, so the flipper shows it first and it gets the initial fill.
		currentPage = firstPage;
		addView(firstPage);
		addView(secondPage);
		buildPage(firstPage);
		buildPage(secondPage);
		displayedYear = today.getYear() + 1900;
		displayedMonth = today.getMonth();
		displayedMonthStart = new Date(displayedYear - 1900, displayedMonth, 1);
		refreshDays();
	}

	/**
	 * Builds the fixed frame of one page: a header weighted 0.5 and a board weighted 7 share the
	 * height, and the board holds six rows of seven fixed-size square cells that stay empty until
	 * refreshDays adds their children.
	 */
	private void buildPage(LinearLayout page) {
		final LinearLayout headerPage = new LinearLayout(getContext());
		headerPage.setBackgroundColor(COLOR_WHITE);
		headerPage.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams weekdayHeaderLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0.5f);
		Resources res = getResources();
		headerSpacing = res.getDimension(R.dimen.historyscore_tb);
		// The bottom margin is 1.2 times the dimension; headerSpacing is overwritten on each call
		// with the same value.
		weekdayHeaderLayoutParams.setMargins(0, 0, 0, (int) (headerSpacing * 1.2));
		headerPage.setLayoutParams(weekdayHeaderLayoutParams);
		page.addView(headerPage);
		TextView header;
		for (int i = 0; i < columnCount; i++) {
			header = new TextView(getContext());
			header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			header.setText(weekdayNames[i]);
			header.setTextColor(COLOR_WEEKDAY_TEXT);
			LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
			header.setLayoutParams(headerLayoutParams);
			headerPage.addView(header);
		}
		
		LinearLayout boardAllPage = new LinearLayout(getContext());
		boardAllPage.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams boardAllpageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 7.0f);
		boardAllPage.setLayoutParams(boardAllpageLayoutParams);
		page.addView(boardAllPage);
		
		
		for (int j = 0; j < rowCount; j++) {
			LinearLayout boardPage = new LinearLayout(getContext());
			boardPage.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			boardPage.setLayoutParams(pageLayoutParams);
			boardAllPage.addView(boardPage);
		
			for (int k = 0; k < columnCount; k++) {
				RelativeLayout dayCell = new RelativeLayout(getContext());
				int calender_each_day_length = (int) res
						.getDimension(R.dimen.calender_each_day_length);
				LinearLayout.LayoutParams dayCellLayoutParams = new LinearLayout.LayoutParams(
						calender_each_day_length, calender_each_day_length);
				dayCell.setLayoutParams(dayCellLayoutParams);
				dayCell.setBackgroundResource(R.drawable.calendar_day_bg);
				boardPage.addView(dayCell);
				// Finds the cell's position from the view tree: its index in its row gives the
				// column, and the row's index in the board gives the row. The third cell of the
				// second row reports onDayClicked(1, 2, dayDates[1][2]).
				dayCell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ViewGroup boardPage = (ViewGroup) v.getParent();
						int index = 0;
						for (int i = 0; i < boardPage.getChildCount(); i++) {
							if (v.equals(boardPage.getChildAt(i))) {
								index = i;
								break;
							}
						}
						ViewGroup boardAllPage = (ViewGroup) boardPage.getParent();
						int j = 0;
						for (int i = 0; i < boardAllPage.getChildCount(); i++) {
							if (boardPage.equals(boardAllPage.getChildAt(i))) {
								j = i;
								break;
							}
						}
						if (clickListener != null) {
							clickListener.onDayClicked(j, index, dayDates[j][index]);
						}
					}
				});
			}
		}
	}

	/**
	 * Fills all 42 cells of currentPage row by row: leading days of the previous month, then days
	 * 1 to maxDays counted by cp, then next-month days counted by np from 1. For a 30-day month
	 * starting Saturday (firstDay 6), that is six leading cells, cells 6 to 35 for the month and
	 * trailing days 1 to 6.
	 */
	private void refreshDays() {
		int firstDay = displayedMonthStart.getDay();//取得當月第一天是星期幾
		int maxDays = getDaysInMonth(displayedMonthStart.getYear(), displayedMonthStart.getMonth());
		Resources res = getResources();
		int cp = 1;
		int np = 1;
		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < columnCount; i++) {
				// The whole leading run is filled at the first cell of row 0, and only when the
				// month doesn't start on Sunday.
				if (j == 0 && i == 0 && firstDay != 0) {
					//取得上個月的年與月
					int year = displayedMonthStart.getMonth() == 0 ? displayedMonthStart.getYear() - 1:displayedMonthStart.getYear();
					int month = displayedMonthStart.getMonth() == 0 ? 11: displayedMonthStart.getMonth() - 1;
					//取得起始日期
					int startDate = getDaysInMonth(year, month) - firstDay + 1;
					//以上個月的日期填入第一週前面的空格
					for (int k = 0; k < firstDay; k++) {
						int k1 = startDate + k;
						ViewGroup dayCell = getDayCell(0, k);
						TextView dayTextView = null;
						ImageView dayCoinImg = null;
						// The first fill gives a cell a text view at child 0 and a hidden coin
						// image at child 1; later refreshes reuse them, and every getChildAt(1) in
						// this class relies on that order.
						if (dayCell.getChildCount() > 0) {
							dayTextView = (TextView) dayCell.getChildAt(0);
							dayCoinImg = (ImageView) dayCell.getChildAt(1);
						} else {
							//日
							RelativeLayout.LayoutParams dayTextViewLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							dayTextViewLayoutParams.setMargins(5, 5, 0, 0);
							dayTextView = new TextView(getContext());
							dayTextView.setLayoutParams(dayTextViewLayoutParams);
							dayCell.addView(dayTextView);
							// 金幣
							int calender_each_coin_width = (int) res
									.getDimension(R.dimen.calender_each_coin_width);
							int calender_each_coin_height = (int) res
									.getDimension(R.dimen.calender_each_coin_height);

							RelativeLayout.LayoutParams coinImgLayoutParams = new RelativeLayout.LayoutParams(
									calender_each_coin_width,
									calender_each_coin_height);
							coinImgLayoutParams.setMargins(0, 0, 5, 5);
							coinImgLayoutParams
									.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							coinImgLayoutParams
									.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							dayCoinImg = new ImageView(getContext());
							dayCoinImg
									.setBackgroundResource(R.drawable.coin_image);
							dayCoinImg.setVisibility(View.INVISIBLE);
							dayCell.addView(dayCoinImg, coinImgLayoutParams);
						}
						dayTextView.setText(Integer.toString(k1));
						dayCell.setBackgroundResource(R.drawable.calendar_day_bg);
						dayTextView.setTextColor(COLOR_OTHER_MONTH_TEXT);
						dayDates[0][k] = formatDate(new Date(year, month, k1));
						if (dayBgColorMap.get(dayDates[0][k]) == null) {
							// 0x000000 has zero alpha, so it clears the text background; if the
							// map has an entry for this leading day, the current background is
							// left as it is.
							dayTextView.setBackgroundColor(0x000000);
						}

					}
					// Lets the loop increment resume at column firstDay, which holds day 1.
					i = firstDay - 1;
				} else {
					ViewGroup dayCell = getDayCell(j, i);
					TextView dayTextView = null;
					ImageView dayCoinImg = null;
					if (dayCell.getChildCount() > 0) {
						dayTextView = (TextView) dayCell.getChildAt(0);
						dayCoinImg = (ImageView) dayCell.getChildAt(1);
					} else {
						//日
						RelativeLayout.LayoutParams dayTextViewLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						dayTextViewLayoutParams.setMargins(5, 5, 0, 0);
						dayTextView = new TextView(getContext());
						dayTextView.setLayoutParams(dayTextViewLayoutParams);
						dayCell.addView(dayTextView);
						// 金幣
						int calender_each_coin_width = (int) res.getDimension(R.dimen.calender_each_coin_width);
						int calender_each_coin_height = (int) res.getDimension(R.dimen.calender_each_coin_height);
						
						RelativeLayout.LayoutParams coinImgLayoutParams = new RelativeLayout.LayoutParams(calender_each_coin_width,calender_each_coin_height);
						coinImgLayoutParams.setMargins(0, 0, 5, 5);
						coinImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						coinImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						dayCoinImg = new ImageView(getContext());
						dayCoinImg.setBackgroundResource(R.drawable.coin_image);
						dayCoinImg.setVisibility(View.INVISIBLE);
						dayCell.addView(dayCoinImg, coinImgLayoutParams);
					}
					//依照月份顯示日期與顏色
					if (cp <= maxDays) {
						// Reaches the board through the cell's row and makes its sixth row
						// visible.
						LinearLayout boardAllPage = (LinearLayout) dayCell.getParent().getParent();
						View boardPage = boardAllPage.getChildAt(rowCount-1);
						boardPage.setVisibility(View.VISIBLE);
						
						dayDates[j][i] = formatDate(new Date(displayedMonthStart.getYear(), displayedMonthStart.getMonth(), cp));

						dayTextView.setText(Integer.toString(cp));
						// Today is highlighted only when day, month and year all match, so the
						// same day number in other months is drawn normally.
						if (today.getDate() == cp && today.getMonth() == displayedMonthStart.getMonth() && today.getYear() == displayedMonthStart.getYear()) {
							dayCell.setBackgroundColor(COLOR_TODAY);
							dayTextView.setTextColor(COLOR_BACKGROUND);
						} else {
							dayTextView.setTextColor(COLOR_TODAY);
							dayCell.setBackgroundResource(R.drawable.calendar_day_bg);
						}

						// A map entry turns the text white and applies the entry as the text
						// background, on top of today's highlight as well.
						if (dayBgColorMap.get(dayDates[j][i]) != null) {
							dayTextView.setTextColor(Color.WHITE);
							dayTextView.setBackgroundResource(dayBgColorMap.get(dayDates[j][i]));
						} else {
							dayTextView.setBackgroundColor(0x000000);
						}
						cp++;
					} else {
						// After December, trailing days belong to January of the next year.
						if (displayedMonthStart.getMonth() == 11) {
							dayDates[j][i] = formatDate(new Date(displayedMonthStart.getYear() + 1, 0, np));
						} else {
							dayDates[j][i] = formatDate(new Date(displayedMonthStart.getYear(), displayedMonthStart.getMonth() + 1, np));
						}
						dayTextView.setText(Integer.toString(np));
						dayCell.setBackgroundResource(R.drawable.calendar_day_bg);
						dayTextView.setTextColor(MyCalendarView.COLOR_OTHER_MONTH_TEXT);
						if (dayBgColorMap.get(dayDates[j][i]) == null) {
							dayTextView.setBackgroundColor(0x000000);
						}
						np++;
					}

				}
			}
		}
	}

	/**
	 * currentPage is swapped first so that hideCoinMarkers and refreshDays work on the hidden
	 * page, which showNext then brings in. The listener gets a 1-based month, so stepping past
	 * December raises the year and reports month 1.
	 */
	public synchronized void showNextMonth() {
		if (this.currentPage == this.firstPage) {
			this.currentPage = this.secondPage;//切換頁面
		} else {
			this.currentPage = this.firstPage;
		}
		hideCoinMarkers();
		this.setInAnimation(rightInAnimation);//移入動畫
		this.setOutAnimation(leftOutAnimation);//移出動畫
		if (displayedMonth == 11) {
			displayedYear++;
			displayedMonth = 0;
		} else {
			displayedMonth++;
		}
		displayedMonthStart = new Date(displayedYear - 1900, displayedMonth, 1);
		refreshDays();
		this.showNext();
		if (dateChangedListener != null) {
			dateChangedListener.onDateChanged(displayedYear, displayedMonth + 1);
		}
	}

	/**
	 * Mirrors showNextMonth: from January it moves to December of the previous year, and it uses
	 * the opposite animation pair and showPrevious.
	 */
	public synchronized void showPreviousMonth() {
		if (this.currentPage == this.firstPage) {
			this.currentPage = this.secondPage;
		} else {
			this.currentPage = this.firstPage;
		}
		hideCoinMarkers();
		this.setInAnimation(leftInAnimation);
		this.setOutAnimation(rightOutAnimation);
		if (displayedMonth == 0) {
			displayedYear--;
			displayedMonth = 11;
		} else {
			displayedMonth--;
		}
		displayedMonthStart = new Date(displayedYear - 1900, displayedMonth, 1);
		refreshDays();
		this.showPrevious();
		if (dateChangedListener != null) {
			dateChangedListener.onDateChanged(displayedYear, displayedMonth + 1);
		}
	}

	@SuppressWarnings("deprecation")
	public int getCalendarYear() {
		// Converts the 1900-offset year of the shown month to a full year.
		return this.displayedMonthStart.getYear() + 1900;
	}

	@SuppressWarnings("deprecation")
	public int getCalendarMonth() {
		// Converts the shown month to 1 to 12.
		return this.displayedMonthStart.getMonth() + 1;
	}

	@SuppressWarnings("deprecation")
	public int getCalendarDay() {
		// Returns today's day of the month, not a day of the shown month.
		return this.today.getDate();
	}

	public void setCalendarDayBgColor(Date a_date, int a_color) {
		setCalendarDayBgColor(formatDate(a_date), a_color);
	}

	/**
	 * Each setter stores its entries and then redraws the current page once; a key takes effect
	 * only if it matches formatDate's yyyy-MM-dd form.
	 */
	public void setCalendarDayBgColor(String a_date,int a_color) {
		dayBgColorMap.put(a_date, a_color);
		this.refreshDays();
	}

	public void setCalendarDaysBgColor(List<String> dates, int a_color) {
		for (int i = 0; i < dates.size(); i++) {
			dayBgColorMap.put(dates.get(i), a_color);
		}
		this.refreshDays();
	}

	public void setCalendarDayBgColor(String[] dates, int a_color) {
		for (int i = 0; i < dates.length; i++) {
			dayBgColorMap.put(dates[i], a_color);
		}
		this.refreshDays();
	}

	/**
	 * Acts only on the page now shown; a_day is 1-based, and days past the end of the month are
	 * ignored.
	 */
	public void setCoinMarker(boolean a_status,int a_day){
        if(a_day > getDaysInMonth(displayedMonthStart.getYear(), displayedMonthStart.getMonth())){
            return;
        }
        // 該日在月曆表格中的位置
        int e1 = displayedMonthStart.getDay() + a_day - 1;
        ViewGroup dayCell = getDayCell(e1/7,e1%7);
        // The mark is set to GONE first and then shown only when a_status is true; hideCoinMarkers
        // resets marks to INVISIBLE on each month change.
        dayCell.getChildAt(1).setVisibility(View.GONE);
        if(a_status){
            dayCell.getChildAt(1).setVisibility(View.VISIBLE);
        }
        
	}
	
	/**
	 * Takes a 1900-offset year and a 0-based month; clear() drops the current time and day, so
	 * only year and month decide the result, for example 29 for month 1 of a leap year.
	 */
	private int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year + 1900);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@SuppressWarnings("deprecation")
	private RelativeLayout getDayCell(int week, int day) {
		// Walks currentPage: child 1 is the board (child 0 is the header), then row week, then
		// column day.
		return (RelativeLayout) ((ViewGroup) ((ViewGroup) currentPage.getChildAt(1)).getChildAt(week)).getChildAt(day);
	}

	/**
	 * Checks the child count because the page being switched to may never have been filled and so
	 * may have no coin image yet.
	 */
	private void hideCoinMarkers() {
		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < columnCount; i++) {
				ViewGroup dayCell = getDayCell(j, i);
				if (dayCell.getChildCount() > 1) {
					dayCell.getChildAt(1).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private String formatDate(Date date) {
		return padNumber(date.getYear() + 1900, 4) + "-"
				+ padNumber(date.getMonth() + 1, 2) + "-"
				+ padNumber(date.getDate(), 2);
	}

	/**
	 * Length 2 adds a leading zero below 10; length 4 adds zeros according to magnitude, and a
	 * four-digit year comes back unchanged. Any other length returns the plain number.
	 */
	private static String padNumber(int a_number, int a_length) {
		switch (a_length) {
		case 2:
			return a_number < 10 ? "0" + Integer.toString(a_number) : Integer.toString(a_number);
		case 4:
			if (a_number < 10) return "000" + a_number;
			if (a_number < 100 && a_number > 10)return "00" + a_number;
			if (a_number < 1000 && a_number > 100)return "0" + a_number;
			return "" + a_number;
		}
		return "" + a_number;
	}

	/**
	 * These callbacks all return false, so the detector doesn't claim the events for them.
	 */
	@Override
	public boolean onDown(MotionEvent e) { return false; }
	@Override
	public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override
	public void onShowPress(MotionEvent e) { }
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) { return false; }
	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector == null || !gestureDetector.onTouchEvent(ev)) {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (e1.getX() - e2.getX() > 20) {
			showNextMonth();
		} else if (e1.getX() - e2.getX() < -20) {
			showPreviousMonth();
		}
		return false;
	}

	public OnCalendarClickListener getOnCalendarClickListener() {
		return clickListener;
	}

	public void setOnCalendarClickListener(
			OnCalendarClickListener onCalendarClickListener) {
		this.clickListener = onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return dateChangedListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.dateChangedListener = onCalendarDateChangedListener;
	}

	public Date getThisday() {
		return today;
	}

	/**
	 * Doesn't redraw; the new date is used on the next refresh.
	 */
	public void setThisday(Date today) {
		this.today = today;
	}

	public Map<String, Integer> getDayBgColorMap() {
		return dayBgColorMap;
	}

	/**
	 * Replaces the map without redrawing; refreshDays and the bg-color setters use the new map
	 * from then on.
	 */
	public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
		this.dayBgColorMap = dayBgColorMap;
	}
}
