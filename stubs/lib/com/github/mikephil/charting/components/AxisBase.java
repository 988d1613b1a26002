// Stand-in for MPAndroidChart (not served by any registry): an axis accepts its settings; nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends a_2 {

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }
}
