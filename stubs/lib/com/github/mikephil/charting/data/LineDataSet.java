// Stand-in for MPAndroidChart (not served by any registry): the entries of one line; its style settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void a(YAxis.AxisDependency dependency) {
        setAxisDependency(dependency);
    }

    // setColor
    public void c(int color) {
    }

    // setCircleColor
    public void h(int color) {
    }

    // setLineWidth
    public void d(float width) {
    }

    // setCircleRadius
    public void c(float radius) {
    }

    // setFillAlpha
    public void j(int alpha) {
    }

    // setFillColor
    public void i(int color) {
    }

    // setHighLightColor
    public void a(int color) {
    }

    // setDrawCircleHole
    public void a(boolean enabled) {
    }
}
