// Stand-in for Android-PickerView (not served by any registry): a date picker (a DatePicker in a dialog) that reports the picked date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type { YEAR_MONTH_DAY, YEAR_MONTH }

    // OnTimeSelectListener
    public interface b_2 {
        void a(Date date, View v);
    }

    public interface OnTimeSelectListener extends b_2 {

        void onTimeSelect(Date date, View v);

        default void a(Date date, View v) {
            onTimeSelect(date, v);
        }
    }

    private final b_2 listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private Calendar date;
    private DatePicker picker;

    TimePickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener);
        listener = builder.listener;
        startDate = builder.startDate;
        endDate = builder.endDate;
        date = builder.date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    @Override
    protected View createPicker() {
        picker = new DatePicker(context);
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        Calendar shown = date != null ? date : Calendar.getInstance();
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    // returnData
    @Override
    public void a() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        listener.a(picked.getTime(), picker);
    }

    public static class Builder {

        private final Context context;
        private final b_2 listener;
        private int layoutRes;
        private com.bigkoo.pickerview.b.a_2 customListener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        // setSubmitColor
        public Builder b(int color) {
            return this;
        }

        // setBgColor
        public Builder a(int color) {
            return this;
        }

        // setTitleColor
        public Builder c(int color) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        // setDate
        public Builder a(Calendar date) {
            return setDate(date);
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        // setRangDate
        public Builder a(Calendar startDate, Calendar endDate) {
            return setRangDate(startDate, endDate);
        }

        public Builder setLayoutRes(int layoutRes, com.bigkoo.pickerview.b.a_2 customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        // setLayoutRes
        public Builder a(int layoutRes, com.bigkoo.pickerview.b.a_2 customListener) {
            return setLayoutRes(layoutRes, customListener);
        }

        // the stand-in always picks year, month and day
        public Builder setType(Type type) {
            return this;
        }

        // setType
        public Builder a(Type type) {
            return setType(type);
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }

        // build
        public TimePickerView a() {
            return build();
        }
    }

    // Builder
    public static class a_2 extends Builder {
        public a_2(Context context, b_2 listener) {
            super(context, listener);
        }
    }
}
