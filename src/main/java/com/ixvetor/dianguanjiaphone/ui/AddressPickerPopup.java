/*
 * Shows a three-column province, city and district picker in a focusable popup and reports the
 * chosen names to a listener on confirm. The address tree is parsed once from a bundled JSON asset
 * into a static list shared by all instances. The columns are chained: changing the province
 * rebuilds the city column, and rebuilding or changing the city rebuilds the district column, each
 * time resetting the dependent selection to its first entry. Every lookup uses the pickers'
 * current values as indexes into that tree.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvetor.dianguanjiaphone.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * 省市区选择弹窗, 数据来自assets/address.json(省名不带"省", 市名不带"市")
 */
public class AddressPickerPopup extends PopupWindow implements NumberPicker.OnValueChangeListener {

    /**
     * Loaded lazily by loadAddress and kept for the life of the process; every instance reads the
     * same list.
     */
    private static List<Province> provinces;

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker areaPicker;
    private AddressSelectListener addressSelectListener;

    public AddressPickerPopup(Context context) {
        // The trailing true makes the popup focusable so it takes input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_address_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with setOutsideTouchable, a background lets a tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        // Must run before the pickers are filled, because everything below indexes into provinces.
        loadAddress(context);
        View view = getContentView();
        provincePicker = (NumberPicker) view.findViewById(R.id.np_province);
        cityPicker = (NumberPicker) view.findViewById(R.id.np_city);
        areaPicker = (NumberPicker) view.findViewById(R.id.np_area);
        // Keeps the pickers' inner text field from taking focus, so values change only by
        // scrolling.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        areaPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] provinceNames = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            provinceNames[i] = provinces.get(i).name;
        }
        setValues(provincePicker, provinceNames);
        provincePicker.setOnValueChangedListener(this);
        // The district picker gets no listener, since no other column depends on it.
        cityPicker.setOnValueChangedListener(this);
        // Fills the city and district columns for the first province.
        updateCities(0, 0);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressSelectListener != null) {
                    // Picker values are indexes into the tree, so the names come straight from the
                    // current selection.
                    Province province = provinces.get(provincePicker.getValue());
                    City city = province.city.get(cityPicker.getValue());
                    addressSelectListener.onAddressSelected(province.name, city.name,
                            city.area.get(areaPicker.getValue()));
                }
                dismiss();
            }
        });
    }

    public interface AddressSelectListener {
        void onAddressSelected(String province, String city, String area);
    }

    public void setOnAddressSelectListener(AddressSelectListener addressSelectListener) {
        this.addressSelectListener = addressSelectListener;
    }

    /**
     * 默认选中的省市区, 找不到时保持第一项
     */
    public void setDefaultAddress(String province, String city, String area) {
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).name.equals(province)) {
                // The province is set first because updateCities reads the province picker's
                // value.
                provincePicker.setValue(i);
                List<City> cities = provinces.get(i).city;
                int cityIndex = 0;
                for (int j = 0; j < cities.size(); j++) {
                    // There is no break, so with duplicate names the last match wins; no match
                    // leaves the first city selected.
                    if (cities.get(j).name.equals(city)) {
                        cityIndex = j;
                    }
                }
                // indexOf returns -1 for an unknown district, which is clamped to the first entry.
                int areaIndex = Math.max(cities.get(cityIndex).area.indexOf(area), 0);
                updateCities(cityIndex, areaIndex);
                // An unknown province leaves the current selection unchanged.
                return;
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == provincePicker) {
            // A new province resets both dependent columns to their first entries.
            updateCities(0, 0);
        } else if (picker == cityPicker) {
            updateAreas(0);
        }
    }

    private void updateCities(int cityIndex, int areaIndex) {
        // Reads the province from the picker, so callers must set that picker beforehand.
        List<City> cities = provinces.get(provincePicker.getValue()).city;
        String[] cityNames = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityNames[i] = cities.get(i).name;
        }
        setValues(cityPicker, cityNames);
        // cityIndex must fall within the newly set list.
        cityPicker.setValue(cityIndex);
        updateAreas(areaIndex);
    }

    private void updateAreas(int areaIndex) {
        List<String> areas = provinces.get(provincePicker.getValue()).city.get(cityPicker.getValue()).area;
        // Needs the city picker already filled for the same province, which updateCities ensures
        // by filling it first.
        setValues(areaPicker, areas.toArray(new String[areas.size()]));
        areaPicker.setValue(areaIndex);
    }

    private void setValues(NumberPicker picker, String[] values) {
        // 先清空显示值再改范围, 避免新范围大于旧数组时越界
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Set after the range, since changing the range can switch wrapping back on.
        picker.setWrapSelectorWheel(false);
    }

    private static synchronized void loadAddress(Context context) {
        // Checked inside the synchronized method, so concurrent first uses parse the file only
        // once.
        if (provinces != null) {
            return;
        }
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("address.json"), "UTF-8");
            // Gson fills Province and City by field name, so the JSON keys must be name, city and
            // area.
            provinces = new Gson().fromJson(reader, new TypeToken<List<Province>>() {
            }.getType());
            reader.close();
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so the popup cannot be built without
            // the asset.
            throw new IllegalStateException("assets/address.json 读取失败", e);
        }
    }

    static class Province {
        String name;
        List<City> city;
    }

    static class City {
        String name;
        List<String> area;
    }
}
