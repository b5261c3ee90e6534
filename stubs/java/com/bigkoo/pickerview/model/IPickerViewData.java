package com.bigkoo.pickerview.model;

/** Stand-in for Android-PickerView's IPickerViewData (the library can't be had here): an option's shown text. */
public interface IPickerViewData {
    String getPickerViewText();
}
