package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Stand-in for Android-PickerView 2.x's OptionsPickerView, which can't be had here: a dialog with
 * one list per level of options (a level's list follows the choice above it when linked); tapping
 * an option selects it, and "确定" reports the selected positions to the listener.
 */
public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final ListView[] lists = new ListView[3];
    private final AlertDialog dialog;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            lists[i] = new ListView(context);
            lists[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    update(level + 1);
                }
            });
            row.addView(lists[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog = new AlertDialog.Builder(context).setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onOptionsSelect(selected(0), selected(1), selected(2));
                        }
                    }
                }).create();
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null, false);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, boolean linkage) {
        setPicker(options1, options2, null, linkage);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        update(0);
    }

    /** The lists end at their last option; there is no wrapping round. */
    public void setCyclic(boolean cyclic) {
    }

    /**
     * Ignored as well, whereas in the library each of the three wheels can wrap round.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        lists[0].setItemChecked(option1, true);
        update(1);
        lists[1].setItemChecked(option2, true);
        update(2);
        lists[2].setItemChecked(option3, true);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private int selected(int level) {
        return Math.max(lists[level].getCheckedItemPosition(), 0);
    }

    /** Fills the lists from the given level down, each one starting at its first option. */
    private void update(int from) {
        for (int level = from; level < lists.length; level++) {
            int i1 = linkage ? selected(0) : 0;
            int i2 = linkage ? selected(1) : 0;
            List<?> items = level == 0 ? options1
                    : level == 1 ? (options2 == null ? null : options2.get(i1))
                    : (options3 == null ? null : options3.get(i1).get(i2));
            lists[level].setVisibility(items == null ? View.GONE : View.VISIBLE);
            if (items == null) {
                continue;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(lists[level].getContext(),
                    android.R.layout.simple_list_item_single_choice);
            for (Object item : items) {
                adapter.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
            lists[level].setAdapter(adapter);
            lists[level].setItemChecked(0, true);
        }
    }
}
