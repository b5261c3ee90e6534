/*
 * Base page that shows tags in a single- or multiple-choice list; a subclass stores and reads the
 * pick and decides where to go next. After every tap, the whole current pick is rebuilt from the
 * list's checked positions and passed to select. The next button moves on only once selected() is
 * non-empty. In edit mode, the title and button are hidden.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;

import java.util.List;

/**
 * One page of CompleteInfoActivity: a list of tags to pick and, in the first-time flow, its title
 * and a button that needs a pick before it goes on.
 */
public abstract class TagFragment extends Fragment {

    private List<String> tags;
    private boolean isEdit;
    private String title;
    private boolean multiple;

    /**
     * Values are set once here in fields; onCreateView reads them each time the view is built.
     */
    TagFragment(List<String> tags, boolean isEdit, String title, boolean multiple) {
        this.tags = tags;
        this.isEdit = isEdit;
        this.title = title;
        this.multiple = multiple;
    }

    /**
     * Keeps the picked tags, ';'-joined.
     */
    abstract void select(String tag);

    /**
     * The picked tags so far.
     */
    abstract String selected();

    /**
     * Goes on from this page in the first-time flow.
     */
    abstract void next();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tags, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.tvTagTitle);
        titleView.setText(title);
        final ListView tagList = (ListView) view.findViewById(R.id.lvTags);
        // The choice mode and the row layout follow the same flag, so the check marks drawn match
        // what the list records.
        tagList.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        tagList.setAdapter(new ArrayAdapter<>(getActivity(), multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, tags));
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                StringBuilder picked = new StringBuilder();
                // Read after the tap has been applied, so it already reflects it; in single mode
                // it holds just the one checked position.
                SparseBooleanArray checked = tagList.getCheckedItemPositions();
                for (int i = 0; i < tags.size(); i++) {
                    if (checked.get(i)) {
                        // Joins checked tags in list order: with tags A, B, C and positions 0 and
                        // 2 checked, picked becomes "A;C".
                        picked.append(picked.length() == 0 ? "" : ";").append(tags.get(i));
                    }
                }
                // select gets the full pick each time, not the tapped tag alone, so unchecking a
                // row drops it from the next string.
                select(picked.toString());
            }
        });
        View nextButton = view.findViewById(R.id.tvNext);
        // The edit modes confirm through the activity's title bar instead.
        titleView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, the toast asks for a pick, using the page title as the
                // prompt.
                if (StringUtil.isEmpty(selected())) {
                    ((BaseActivity) getActivity()).showToast("请" + title);
                } else {
                    next();
                }
            }
        });
        return view;
    }
}
