/*
 * Holds a list of items for a RecyclerView adapter, with methods that change the list, item
 * lookups, a holder for a click listener, and an entry animation that slides each newly shown row
 * up while fading it in. Every method that changes the list ends with notifyDataSetChanged, so the
 * whole view is redrawn rather than single items. Subclasses call setAnimation while binding a
 * row. It reads the visible positions from the attached RecyclerView, so setRecyclerView must be
 * called before any animated bind. lastPosition and mAnimationStartMillis carry over from one bind
 * to the next to stagger the animations.
 */
package com.bramezo.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the item type held in mList and S is the view holder type, which subclasses create and
 * bind.
 */
public abstract class BaseRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    protected String TAG = getClass().getName();
    /**
     * Highest position already animated; -1 means none yet, so position 0 passes the check in
     * setAnimation.
     */
    private int lastPosition = -1;
    protected Activity mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;
    protected RecyclerView mRecyclerView;
    protected OnItemClickLitener mOnItemClickLitener;

    @Override
    public int getItemCount() {
        return getCount();
    }

    public interface OnItemClickLitener {
        void onSelectedChanged(int oldPosition,
                               int newPosition);

        void onItemClick(View view,
                         int position);

        void onItemLongClick(View view,
                             int position);
    }

    public BaseRecyclerViewAdapter(Activity context) {
        this.mContext = context;
        this.mInflater = mContext.getLayoutInflater();
        mList = new ArrayList<T>();
    }

    /**
     * Keeps the caller's list object itself, so changes made through this adapter show in that
     * list and the reverse.
     */
    public BaseRecyclerViewAdapter(Activity context, List<T> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = mContext.getLayoutInflater();
    }

    /**
     * Ids equal positions, so an item's id changes whenever earlier items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns null only when the list is null; otherwise List.get applies its own bounds check.
     */
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    /**
     * Replaces the list reference rather than copying its entries, then redraws every row.
     */
    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void clear() {
        if (null != mList) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing, not even a redraw, when either list is null.
     */
    public void addList(List<T> list) {
        if (mList != null && list != null) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addItem(T t) {
        if (t != null) {
            this.mList.add(t);
            notifyDataSetChanged();
        }
    }

    public void addItem(int position, T t) {
        if (t != null) {
            this.mList.add(position, t);
            notifyDataSetChanged();
        }
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Copies the array into a new ArrayList sized to its length, so later writes to the array do
     * not reach the adapter.
     */
    public void setList(T[] array) {
        List<T> list = new ArrayList<T>(array.length);
        for (T t : array) {
            list.add(t);
        }
        setList(list);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    /**
     * Guards only against a null or empty list; the index itself is checked by List.remove.
     */
    public void remove(int position) {
        if (null != mList && mList.size() > 0) {
            this.mList.remove(position);
            notifyDataSetChanged();
        }
    }

    public OnItemClickLitener getOnItemClickLitener() {
        return mOnItemClickLitener;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * For positions {3, 7, 5} this returns 7; an empty array yields Integer.MIN_VALUE.
     */
    protected int getMaxPosition(int[] positions) {
        int maxPosition = Integer.MIN_VALUE;
        for (int pos : positions) {
            maxPosition = Math.max(maxPosition, pos);
        }
        return maxPosition;
    }

    /**
     * Picks the query by layout manager type; a staggered grid reports one last position per span,
     * and the largest of them is taken.
     */
    public int getLastVisiblePosition() {
        int position;
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager
                    = (StaggeredGridLayoutManager) manager;
            position = getMaxPosition(
                    staggeredGridLayoutManager
                            .findLastVisibleItemPositions(
                                    new int[staggeredGridLayoutManager.getSpanCount()]));
        } else {
            // Any other layout manager is treated as showing through its final item.
            position = manager.getItemCount() - 1;
        }
        return position;
    }


    public int getFirstVisiblePosition() {
        int position;
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager
                    = (StaggeredGridLayoutManager) manager;
            position = getMinPositions(
                    staggeredGridLayoutManager
                            .findFirstVisibleItemPositions(
                                    new int[staggeredGridLayoutManager.getSpanCount()]));
        } else {
            // Any other layout manager is treated as showing from the top.
            position = 0;
        }
        return position;
    }

    /**
     * For positions {4, 2, 6} this returns 2; an empty array yields Integer.MAX_VALUE.
     */
    protected int getMinPositions(int[] positions) {
        int minPosition = Integer.MAX_VALUE;
        for (int pos : positions) {
            minPosition = Math.min(minPosition, pos);
        }
        return minPosition;
    }

    /**
     * Sets alpha to 0 through a zero-length animator, so the view is invisible before its delayed
     * fade-in starts.
     */
    private void hideView(View view) {
        ObjectAnimator hiddenAnim = ObjectAnimator.ofFloat(view, "alpha",
                0);
        AnimatorSet set = new AnimatorSet();
        set.play(hiddenAnim);
        set.setDuration(0);
        set.start();
    }

    /**
     * Time of the first entry animation, set once and never reset; the delays of the first batch
     * of rows are measured from it.
     */
    private long mAnimationStartMillis = -1;

    /**
     * Only positions beyond lastPosition animate, so scrolling back over rows already shown leaves
     * them still.
     */
    protected void setAnimation(View view, int position) {
        if (position > lastPosition) {
            if (mAnimationStartMillis == -1) {
                mAnimationStartMillis = System.currentTimeMillis();
            }
            hideView(view);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(view,
                    "translationY", 500, 0);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view,
                    "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(transAnim, alphaAnim);
            // The delay is computed before lastPosition advances, so it uses the previously
            // animated position.
            set.setStartDelay(calculateAnimationDelay(false));
            set.setDuration(300);
            set.start();
            lastPosition = position;
        }

    }

    /**
     * While lastPosition is within the visible count, as on the first fill, delays grow by 100 ms
     * per position from the shared start time. Once lastPosition is past that count, as when
     * scrolling, each row waits a flat 100 ms, plus 100 ms per column offset in a staggered grid.
     */
    private long calculateAnimationDelay(boolean initLoad) {
        long delay;
        int staggeredAmount = 100;
        int animStartDelay = 150;
        int visibleCount = getLastVisiblePosition()
                - getFirstVisiblePosition() + 1;
        if (visibleCount < lastPosition) {
            delay = staggeredAmount;
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof StaggeredGridLayoutManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Example: lastPosition 6 in a 2-span grid gives 100 + 100 * (7 % 2) = 200 ms.
                delay += staggeredAmount * ((lastPosition + 1) % ((StaggeredGridLayoutManager) manager).getSpanCount());
            }
        } else {
            // Example: lastPosition 2 with 50 ms elapsed since the first animation gives 150 + 3 *
            // 100 - 50 = 400 ms.
            delay = animStartDelay + (lastPosition + 1) * staggeredAmount
                    + mAnimationStartMillis - System.currentTimeMillis();
            if (initLoad && lastPosition > 0) {
                delay -= staggeredAmount;
            }
        }
        // A row bound long after the shared start time gets a negative delay, which is clamped so
        // its animation starts at once.
        return Math.max(0, delay);
    }

}
