/*
 * Picker row for a province; the pickerview library shows whatever getPickerViewText returns, here
 * the name.
 */
package com.veldavio.standard.module.me.model.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A province in the area picker's first column.
 */
public class ProvinceBean implements IPickerViewData {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
