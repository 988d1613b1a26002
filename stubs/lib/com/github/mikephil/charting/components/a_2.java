// Stand-in for MPAndroidChart (not served by any registry): the axis base under the scrambled name one caller uses; nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.b.d;

public abstract class a_2 extends ComponentBase {

    // setGridColor
    public void a(int color) {
    }

    // setDrawGridLines
    public void a(boolean enabled) {
    }

    // setDrawAxisLine
    public void b(boolean enabled) {
    }

    // setGranularity
    public void b(float granularity) {
    }

    // setValueFormatter
    public void a(d formatter) {
    }
}
