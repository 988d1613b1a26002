// Stand-in for MPAndroidChart (not served by any registry): the slices of one pie; its style settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    // setSliceSpace
    public void c(float space) {
    }

    // setColors
    public void a(List<Integer> colors) {
    }

    // setSelectionShift
    public void d(float shift) {
    }

    // setValueTextSize
    public void a(float size) {
    }
}
