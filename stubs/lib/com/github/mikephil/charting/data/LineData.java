// Stand-in for MPAndroidChart (not served by any registry): the lines a LineChart holds.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
