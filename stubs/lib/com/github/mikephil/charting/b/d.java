// Stand-in for MPAndroidChart (not served by any registry): the axis label formatter interface under the scrambled name one caller uses.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.components.a_2;

public interface d {

    // getDecimalDigits
    int a();

    // getFormattedValue
    String a(float value, a_2 axis);
}
