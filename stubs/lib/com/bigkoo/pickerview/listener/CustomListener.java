// Stand-in for Android-PickerView (not served by any registry): called with the inflated custom layout so the caller can wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

import com.bigkoo.pickerview.b.a_2;

public interface CustomListener extends a_2 {

    void customLayout(View v);

    default void a(View v) {
        customLayout(v);
    }
}
