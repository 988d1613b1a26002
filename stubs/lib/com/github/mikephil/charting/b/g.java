// Stand-in for MPAndroidChart (not served by any registry): the percent value formatter (scrambled name); values are never drawn.
package com.github.mikephil.charting.b;

public class g {
}
