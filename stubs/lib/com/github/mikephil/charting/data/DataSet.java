// Stand-in for MPAndroidChart (not served by any registry): a labelled list of entries; its style settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<E extends Entry> {

    private List<E> values;
    private final String label;

    public DataSet(List<E> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<E> getValues() {
        return values;
    }

    public void setValues(List<E> values) {
        this.values = values;
    }

    public String getLabel() {
        return label;
    }
}
