// Stand-in for MPAndroidChart (not served by any registry): ColorTemplate under its scrambled name.
package com.github.mikephil.charting.f;

import android.graphics.Color;

public class a_2 {

    // getHoloBlue
    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
