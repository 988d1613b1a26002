// Stand-in for Android-PickerView (not served by any registry): a one-column options picker (a NumberPicker in a dialog) that reports the picked index.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener extends com.bigkoo.pickerview.a_2.b_2 {

        void onOptionsSelect(int options1, int options2, int options3, View v);

        default void a(int options1, int options2, int options3, View v) {
            onOptionsSelect(options1, options2, options3, v);
        }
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
                labels[i] = String.valueOf(items.get(i));
            }
            wheel.setDisplayedValues(labels);
        }
        return wheel;
    }

    @Override
    public void a() {
        builder.listener.a(wheel.getValue(), 0, 0, wheel);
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
        private final com.bigkoo.pickerview.a_2.b_2 listener;
        private int layoutRes;
        private com.bigkoo.pickerview.b.a_2 customListener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private String title;

        public Builder(Context context, com.bigkoo.pickerview.a_2.b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        // setLayoutRes
        public Builder a(int layoutRes, com.bigkoo.pickerview.b.a_2 customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        // setSubmitText
        public Builder a(String text) {
            submitText = text;
            return this;
        }

        // setCancelText
        public Builder b(String text) {
            cancelText = text;
            return this;
        }

        // setTitleText
        public Builder c(String text) {
            title = text;
            return this;
        }

        // setSubmitColor
        public Builder a(int color) {
            return this;
        }

        // setCancelColor
        public Builder b(int color) {
            return this;
        }

        // setTitleBgColor
        public Builder c(int color) {
            return this;
        }

        // setTitleColor
        public Builder d(int color) {
            return this;
        }

        // setSubCalSize
        public Builder e(int size) {
            return this;
        }

        // setTitleSize
        public Builder f(int size) {
            return this;
        }

        // setDividerColor
        public Builder g(int color) {
            return this;
        }

        // setDividerType
        public Builder a(WheelView.DividerType type) {
            return this;
        }

        public com.bigkoo.pickerview.a_2 build() {
            return new com.bigkoo.pickerview.a_2(this);
        }

        // build
        public com.bigkoo.pickerview.a_2 a() {
            return build();
        }
    }
}
