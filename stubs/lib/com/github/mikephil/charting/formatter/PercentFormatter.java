// Stand-in for MPAndroidChart (not served by any registry): the percent value formatter; values are never drawn.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
