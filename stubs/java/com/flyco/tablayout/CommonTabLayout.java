// Stand-in for FlycoTabLayout's CommonTabLayout (the library is not served): a row of icon tabs.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Each tab shows its selected icon when current and its unselected icon otherwise, a title of
 * textSize sp (hidden at 0) and, under the current tab, an indicator of indicatorHeight dp.
 * A tap on another tab makes it current and calls onTabSelect; a tap on the current tab calls
 * onTabReselect. setCurrentTab calls neither.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(0, 150, 136);
    private static final int UNSELECTED_COLOR = Color.GRAY;

    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private int currentTab = 0;
    private float textSize = 13;
    private float indicatorHeight = 2;
    private OnTabSelectListener listener;

    /**
     * Here attrs only reaches LinearLayout. The library's CommonTabLayout reads its text size,
     * indicator and colors from the tl_ attributes.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The library throws an IllegalStateException for a null or empty list. Here an empty list
     * just leaves no tabs, and a null list fails on size().
     */
    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.addView(new ImageView(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            View indicator = new View(getContext());
            indicator.setBackgroundColor(SELECTED_COLOR);
            tab.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            addView(tab);
        }
        if (currentTab >= tabs.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setTextsize(float textSize) {
        this.textSize = textSize;
        updateTabs();
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }

    private void onTabClick(int position) {
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    private void updateTabs() {
        int indicatorPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight,
                getResources().getDisplayMetrics());
        for (int i = 0; i < getChildCount() && i < tabs.size(); i++) {
            boolean selected = i == currentTab;
            LinearLayout tab = (LinearLayout) getChildAt(i);
            tab.setSelected(selected);
            ((ImageView) tab.getChildAt(0)).setImageResource(selected
                    ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            title.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            title.setVisibility(textSize > 0 ? VISIBLE : GONE);
            View indicator = tab.getChildAt(2);
            indicator.getLayoutParams().height = indicatorPx;
            indicator.setVisibility(selected && indicatorPx > 0 ? VISIBLE : INVISIBLE);
            indicator.requestLayout();
        }
    }
}
