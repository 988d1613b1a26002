// Stand-in for MPAndroidChart (not served by any registry): the chart description; nothing is drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
