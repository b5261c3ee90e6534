/*
 * Feeds an expandable list with one group per dish from data and up to SHOWN_NUTRIENTS nutrient
 * rows under each. Group rows forward clicks on the name, delete and more views to the
 * ExpandAdapterListener. setListener also sums every dish's nutrients by name and passes the
 * totals out as soon as the listener is attached.
 */
package com.veldavio.standard.module.index.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.NutritionBean;
import com.veldavio.standard.module.index.model.entity.NutritionListBean;
import com.veldavio.standard.util.AmountFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dishes of the nutrition calculator: a dish per group with its first nutrients as children,
 * and the nutrients of all dishes summed by name for the totals.
 */
public class ExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Caps the child rows per dish: a dish with 5 nutrients shows 3, and one with 2 shows 2.
     */
    private static final int SHOWN_NUTRIENTS = 3;
    private final Context context;
    /**
     * Starts empty so the counts work before setData. setData keeps the caller's list as is and
     * does not notify, so the caller triggers any refresh.
     */
    private List<NutritionBean> data = new ArrayList<>();
    private ExpandAdapterListener listener;

    public interface ExpandAdapterListener {
        void onVideoClick(int position);

        void onDeleteClick(int position);

        /**
         * Gets the dish count and the totals keyed by nutrient name, in the order each name was
         * first met.
         */
        void onNutritionLoaded(int position, Map<String, NutritionListBean> nutritionMap);

        void onMoreClick(NutritionBean bean);
    }

    public ExpandAdapter(Context context) {
        this.context = context;
    }

    public List<NutritionBean> getData() {
        return data;
    }

    public void setData(List<NutritionBean> data) {
        this.data = data;
    }

    /** Sets the listener and hands it the totals of the dishes shown. */
    public void setListener(ExpandAdapterListener listener) {
        this.listener = listener;
        // Totals cover data as it stands now, so setData must come before setListener for the
        // totals to include those dishes.
        Map<String, NutritionListBean> totals = new LinkedHashMap<>();
        for (NutritionBean dish : data) {
            for (NutritionListBean item : dish.getNutritionList()) {
                NutritionListBean total = totals.get(item.getName());
                if (total == null) {
                    total = new NutritionListBean();
                    total.setName(item.getName());
                    // The unit comes from the first dish that lists the nutrient; later dishes add
                    // only their amount.
                    total.setUnit(item.getUnit());
                    totals.put(item.getName(), total);
                }
                // Adds this dish's amount to the running total for its name, so protein in three
                // dishes ends up in one entry.
                total.setAmount(total.getAmount() + item.getAmount());
            }
        }
        listener.onNutritionLoaded(data.size(), totals);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Math.min keeps childPosition under both the cap and the list length, so getChild and
        // getChildView never index past the list.
        return Math.min(SHOWN_NUTRIENTS, data.get(groupPosition).getNutritionList().size());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getNutritionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when a dish is removed, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item_nutritive_dish, null);
        // final so the more click can hand over the dish object itself rather than its position.
        final NutritionBean dish = data.get(groupPosition);
        ((TextView) view.findViewById(R.id.tvDishName)).setText(dish.getName());
        view.findViewById(R.id.tvDishName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be set before any row is clicked, since it is used here without a
                // check.
                listener.onVideoClick(groupPosition);
            }
        });
        view.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(groupPosition);
            }
        });
        view.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(dish);
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RelativeLayout row = (RelativeLayout) View.inflate(context, R.layout.item_nutritional_information, null);
        // The layout's first child takes the name, and its second takes the amount from
        // AmountFormatter with the unit appended, so this depends on that child order.
        NutritionListBean item = data.get(groupPosition).getNutritionList().get(childPosition);
        ((TextView) row.getChildAt(0)).setText(item.getName());
        ((TextView) row.getChildAt(1)).setText(AmountFormatter.format(item.getAmount()) + item.getUnit());
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
