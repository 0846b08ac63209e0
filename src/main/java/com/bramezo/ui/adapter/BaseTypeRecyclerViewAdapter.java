/*
 * Fixes the holder type to plain RecyclerView.ViewHolder, so subclasses can return different
 * holder classes per view type; both constructors just delegate.
 */
package com.bramezo.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseTypeRecyclerViewAdapter<T>
        extends BaseRecyclerViewAdapter<T, RecyclerView.ViewHolder> {

    public BaseTypeRecyclerViewAdapter(Activity context) {
        super(context);
    }

    public BaseTypeRecyclerViewAdapter(Activity context, List<T> list) {
        super(context, list);
    }

}
