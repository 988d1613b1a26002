// Stand-in for MPAndroidChart (not served by any registry): the y axis accepts its settings; nothing is drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
