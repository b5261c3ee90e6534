package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for FlycoTabLayout's SlidingTabLayout, which can't be had here: one tab per page of
 * the ViewPager, titled by the adapter's page titles, the current one in bold; a click selects
 * the tab's page and reports it; a tab can show a message count beside its title.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A pager without an adapter gives a strip with no tabs here, whereas the library's
     * setViewPager throws IllegalStateException when the pager or its adapter is null.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            TextView msg = new TextView(getContext());
            msg.setVisibility(GONE);
            tab.addView(title);
            tab.addView(msg);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                        return;
                    }
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null) viewPager.setCurrentItem(currentTab);
        updateTabs();
    }

    public void showMsg(int position, int num) {
        TextView msg = msgView(position);
        msg.setText(String.valueOf(num));
        msg.setVisibility(VISIBLE);
    }

    /**
     * The values are set as raw pixel margins on the count view, whereas the library converts them
     * from dp first.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        LayoutParams params = (LayoutParams) msgView(position).getLayoutParams();
        params.leftMargin = (int) leftPadding;
        params.bottomMargin = (int) bottomPadding;
        msgView(position).setLayoutParams(params);
    }

    private TextView msgView(int position) {
        return (TextView) ((ViewGroup) getChildAt(position)).getChildAt(1);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) ((ViewGroup) getChildAt(i)).getChildAt(0);
            title.setTypeface(null, i == currentTab ? Typeface.BOLD : Typeface.NORMAL);
            getChildAt(i).setSelected(i == currentTab);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
