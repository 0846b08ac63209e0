/*
 * Pages a ViewPager through a list of ready-made views held in memory. instantiateItem attaches
 * the view at a position and returns it as the page key, and destroyItem detaches it while the
 * list keeps it. getItemPosition makes every page rebuild after each change, so additions and
 * removals show at once.
 */
package com.bramezo.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    public BaseViewPagerAdapter() {
    }

    /**
     * Uses the caller's list object itself rather than a copy.
     */
    public BaseViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    public void addView(View view) {
        if (view != null) {
            views.add(view);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by equality and redraws even if the view was not in the list.
     */
    public void remove(View view) {
        if (view != null) {
            views.remove(view);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        if (index >= 0 && index < views.size()) {
            views.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    public View getView(int index) {
        return views != null && index >= 0 && index < views.size()
                ? views.get(index)
                : null;
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged and
        // create them all again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
