// Stand-in for Android-PickerView (not served by any registry): a one-column options picker (a NumberPicker in a dialog) that reports the picked index.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {

        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private List<?> items = new ArrayList<Object>();
    private NumberPicker wheel;

    OptionsPickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener);
        this.builder = builder;
    }

    public void setPicker(List<?> items) {
        this.items = items;
    }

    @Override
    protected View createPicker() {
        wheel = new NumberPicker(context);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        if (!items.isEmpty()) {
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // Labels come from String.valueOf, whereas the library shows getPickerViewText()
                // for items implementing IPickerViewData.
                labels[i] = String.valueOf(items.get(i));
            }
            wheel.setDisplayedValues(labels);
        }
        return wheel;
    }

    @Override
    public void returnData() {
        // Always reports 0 for the second and third options and passes the wheel as the view; the
        // library reports each linked column's index and the clicked view.
        builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, wheel);
    }

    @Override
    protected String submitText() {
        return builder.submitText;
    }

    @Override
    protected String cancelText() {
        return builder.cancelText;
    }

    @Override
    protected String title() {
        return builder.title;
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private String title;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        /**
         * This and the styling setters after it ignore their argument, which the library applies
         * to the picker's look.
         */
        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubCalSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setDividerType(WheelView.DividerType type) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
