// Stand-in for Android-PickerView (not served by any registry): only the divider type the builders accept; the stand-in pickers use framework widgets.
package com.bigkoo.pickerview.lib;

public class WheelView {

    public enum DividerType { FILL }
}
