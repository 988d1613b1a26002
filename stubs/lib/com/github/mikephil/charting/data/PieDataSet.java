// Stand-in for MPAndroidChart (not served by any registry): the slices of one pie; its style settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setColors(List<Integer> colors) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setValueTextSize(float size) {
    }
}
