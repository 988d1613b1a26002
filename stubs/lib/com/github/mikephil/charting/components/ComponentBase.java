// Stand-in for MPAndroidChart (not served by any registry): chart parts accept their settings; nothing is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    // setEnabled
    public void c(boolean enabled) {
        setEnabled(enabled);
    }

    public void setTextSize(float size) {
    }

    // setTextSize
    public void c(float size) {
        setTextSize(size);
    }

    public void setTextColor(int color) {
    }

    // setTextColor
    public void c(int color) {
        setTextColor(color);
    }
}
