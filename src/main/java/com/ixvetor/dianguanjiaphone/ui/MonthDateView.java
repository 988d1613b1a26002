/*
 * Draws one month as a 6 by 7 grid that starts on Sunday, marking today's number, the selected
 * day's filled circle and a dot under listed days. The selected year, month and day are the one
 * state that drawing, tapping and the previous, next and today methods read and change. Each
 * change goes through setSelectYearMonth, which also refreshes the bound TextViews, and then
 * invalidate redraws. onDraw rebuilds the day grid and cell size on every pass, and taps are
 * mapped back to cells with those values, so a tap before the first draw is ignored.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历: 按周日到周六画出当月日期,点击选中某天,
 * setDaysHasThingList中的日期下方画一个小圆点
 */
public class MonthDateView extends View {

    private static final int NUM_COLUMNS = 7;
    /**
     * Six rows fit the worst case: a 31-day month starting on Saturday needs 6 + 31 = 37 cells,
     * more than five rows hold.
     */
    private static final int NUM_ROWS = 6;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dayColor = Color.parseColor("#4A4A4A");
    private int selectDayColor = Color.WHITE;
    private int selectBgColor = Color.parseColor("#EC3F53");
    private int todayColor = Color.parseColor("#EC3F53");
    private int markColor = Color.parseColor("#FAB011");
    private float daySize = 14;
    private float markRadius = 2;

    private int columnWidth;
    private int rowHeight;
    private DisplayMetrics displayMetrics;

    private int mSelYear;
    //月份从0开始
    private int mSelMonth;
    private int mSelDay;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;

    //每个格子里的日期,0为空格
    private int[][] days = new int[NUM_ROWS][NUM_COLUMNS];
    /**
     * Day numbers that get a dot; setDaysHasThingList may set it to null, which onDraw checks.
     */
    private List<Integer> daysHasThingList = new ArrayList<Integer>();
    private OnDateClickListener dateClick;
    private TextView dateText;
    private TextView weekText;

    private int touchSlop;
    private float downX;
    private float downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = getResources().getDisplayMetrics();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar calendar = Calendar.getInstance();
        mCurrYear = calendar.get(Calendar.YEAR);
        mCurrMonth = calendar.get(Calendar.MONTH);
        mCurrDay = calendar.get(Calendar.DATE);
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
    }

    public interface OnDateClickListener {
        void onDateClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // 没有指定高度时每行高度取格子宽度的0.8
            height = (int) (width / NUM_COLUMNS * 0.8f * NUM_ROWS);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw from the laid-out size; onClickAt maps touches with these
        // values.
        columnWidth = getWidth() / NUM_COLUMNS;
        rowHeight = getHeight() / NUM_ROWS;
        fillDays();
        paint.setTextSize(daySize * displayMetrics.scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The selection circle's radius is 40% of the smaller cell side; the event dot sits 0.65
        // radius below the center.
        float radius = Math.min(columnWidth, rowHeight) * 0.4f;
        for (int row = 0; row < NUM_ROWS; row++) {
            for (int column = 0; column < NUM_COLUMNS; column++) {
                int day = days[row][column];
                if (day == 0) {
                    continue;
                }
                float centerX = columnWidth * column + columnWidth / 2f;
                float centerY = rowHeight * row + rowHeight / 2f;
                // Comparing day numbers is enough, since the shown month is always the selected
                // month.
                if (day == mSelDay) {
                    paint.setColor(selectBgColor);
                    canvas.drawCircle(centerX, centerY, radius, paint);
                    paint.setColor(selectDayColor);
                } else if (day == mCurrDay && mSelYear == mCurrYear && mSelMonth == mCurrMonth) {
                    paint.setColor(todayColor);
                } else {
                    paint.setColor(dayColor);
                }
                // Offsetting by half of ascent plus descent centers the glyphs on centerY instead
                // of using it as the baseline.
                canvas.drawText(String.valueOf(day), centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
                if (daysHasThingList != null && daysHasThingList.contains(day)) {
                    // On the selected day the dot takes the selected text color so that it shows
                    // on the filled circle.
                    paint.setColor(day == mSelDay ? selectDayColor : markColor);
                    canvas.drawCircle(centerX, centerY + radius * 0.65f,
                            markRadius * displayMetrics.density, paint);
                }
            }
        }
    }

    /**
     * 计算当前显示月份每个格子的日期
     */
    private void fillDays() {
        // A fresh zeroed grid leaves cells outside the month at 0, and both drawing and tapping
        // skip those cells.
        days = new int[NUM_ROWS][NUM_COLUMNS];
        int monthDays = getMonthDays(mSelYear, mSelMonth);
        int firstWeekday = getFirstDayWeek(mSelYear, mSelMonth);
        for (int day = 1; day <= monthDays; day++) {
            // DAY_OF_WEEK is 1 for Sunday, so day 1 lands at index firstWeekday - 1. Example: a
            // month starting on Wednesday (4) puts day 1 at index 3 (row 0, column 3) and day 10
            // at index 12 (row 1, column 5).
            int index = day + firstWeekday - 2;
            days[index / NUM_COLUMNS][index % NUM_COLUMNS] = day;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // A release within touchSlop of the press on both axes counts as a tap; returning
                // true keeps the rest of each gesture coming to this view.
                if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                    performClick();
                    onClickAt((int) upX, (int) upY);
                }
                break;
        }
        return true;
    }

    private void onClickAt(int x, int y) {
        if (columnWidth == 0 || rowHeight == 0) {
            return;
        }
        // Clamping sends touches in the leftover pixels from integer cell division to the last row
        // or column.
        int row = Math.min(y / rowHeight, NUM_ROWS - 1);
        int column = Math.min(x / columnWidth, NUM_COLUMNS - 1);
        int day = days[row][column];
        if (day == 0) {
            return;
        }
        setSelectYearMonth(mSelYear, mSelMonth, day);
        invalidate();
        if (dateClick != null) {
            dateClick.onDateClick();
        }
    }

    private void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        updateTextViews();
    }

    private void updateTextViews() {
        if (dateText != null) {
            dateText.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
        if (weekText != null) {
            // The week number follows the default locale's week rules from Calendar.getInstance.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mSelYear, mSelMonth, mSelDay);
            weekText.setText("第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周");
        }
    }

    /**
     * 显示上一个月
     */
    public void showPreviousMonth() {
        int year = mSelYear;
        int month = mSelMonth - 1;
        if (month < 0) {
            month = 11;
            year--;
        }
        // Clamps the day to the target month: 31 March goes back to 28 or 29 February, and January
        // (0) rolls to December (11) of the year before.
        setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
        invalidate();
    }

    /**
     * 显示下一个月
     */
    public void showNextMonth() {
        int year = mSelYear;
        int month = mSelMonth + 1;
        if (month > 11) {
            month = 0;
            year++;
        }
        // Same clamp going forward: 31 January becomes February's last day, and December rolls to
        // January of the next year.
        setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
        invalidate();
    }

    /**
     * 回到今天
     */
    public void showToday() {
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
        invalidate();
    }

    /**
     * 绑定显示年月和周数的TextView
     */
    public void bindTextViews(TextView dateText, TextView weekText) {
        this.dateText = dateText;
        this.weekText = weekText;
        updateTextViews();
    }

    /**
     * Keeps the caller's list itself; null removes all dots.
     */
    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
        invalidate();
    }

    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /**
     * clear() drops the current time fields, so only the year and month decide the result of 28 to
     * 31.
     */
    private int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当月1号是星期几, 1为周日
     */
    private int getFirstDayWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
