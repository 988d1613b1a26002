// Stand-in for Android-PickerView (not served by any registry): CustomListener under its scrambled name; called with the inflated custom layout.
package com.bigkoo.pickerview.b;

import android.view.View;

public interface a_2 {

    // customLayout
    void a(View v);
}
