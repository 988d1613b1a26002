// Stand-in for MPAndroidChart (not served by any registry): the data sets a chart holds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.b.g;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    private final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    // getDataSetCount
    public int d() {
        return dataSets.size();
    }

    // getDataSetByIndex
    public T a(int index) {
        return dataSets.get(index);
    }

    // notifyDataChanged
    public void b() {
    }

    // setValueTextSize
    public void a(float size) {
    }

    // setValueTextColor
    public void b(int color) {
    }

    // setValueFormatter
    public void a(g formatter) {
    }
}
