// Stand-in for MPAndroidChart (not served by any registry): the slice set a PieChart holds.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
