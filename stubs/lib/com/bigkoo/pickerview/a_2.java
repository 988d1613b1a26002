// Stand-in for Android-PickerView (not served by any registry): OptionsPickerView under its scrambled name, with its scrambled Builder (a_3) and listener (b_2).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

public class a_2 extends OptionsPickerView {

    // OnOptionsSelectListener
    public interface b_2 {
        void a(int options1, int options2, int options3, View v);
    }

    // Builder
    public static class a_3 extends OptionsPickerView.Builder {
        public a_3(Context context, b_2 listener) {
            super(context, listener);
        }
    }

    a_2(OptionsPickerView.Builder builder) {
        super(builder);
    }

    // setPicker
    public void a(List<?> items) {
        setPicker(items);
    }
}
