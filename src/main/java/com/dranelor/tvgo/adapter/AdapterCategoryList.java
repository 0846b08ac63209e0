/*
 * Shows categories as a single-selection list in which giving a row focus selects it.
 * lastSelectPos holds the selected index, with -1 meaning nothing is selected yet. setSelected
 * tells the listener the old and new positions, then redraws only the rows currently laid out.
 * Rows off screen pick up their state in onBindViewHolder. The next and previous helpers move the
 * selection one step, and positions outside the list are ignored.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.widget.CategoryTextView;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;
import com.bramezo.util.ViewReset;

public class AdapterCategoryList extends BaseRecyclerViewAdapter<Category,
        AdapterCategoryList.VHItem> {
    private int lastSelectPos = -1;

    public AdapterCategoryList(Activity context) {
        super(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VHItem(mInflater.inflate(R.layout.item_category_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        Category item = mList.get(position);
        // Holders are recycled, so the old text and listeners are cleared before the new item is
        // bound. A null item leaves an empty, unselectable row.
        holder.title.setText("");

        holder.focusView.setOnClickListener(null);
        holder.focusView.setOnFocusChangeListener(null);
        if (item != null) {
            Utility.setText(holder.title, item.name);

            holder.focusView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // The holder's adapter position is read when focus arrives, so it stays
                    // correct if rows have shifted since binding.
                    setSelected(holder.getAdapterPosition());
                }
            });
        }

        // A recycled row shows its new position's state, not its old one's; row 0 takes focus and
        // selection only while no row is selected yet.
        setViewSelected(holder.focusView, position == lastSelectPos);
        if (position == 0 && lastSelectPos == -1) {
            holder.focusView.requestFocus();
            setViewSelected(holder.focusView, true);
        }

    }

    public void setSelected(int position) {
        // Selecting the already selected position does nothing and sends no callback. The first
        // selection reports -1 as the previous position.
        if (position != lastSelectPos) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onSelectedChanged(lastSelectPos, position);
            }
            if (lastSelectPos != -1) {
                // getItemView returns null for rows not laid out, and setViewSelected ignores
                // null.
                View lastView = getItemView(lastSelectPos);
                setViewSelected(lastView, false);
            }

            View v = getItemView(position);
            setViewSelected(v, true);
            lastSelectPos = position;
        }
    }

    public void setViewSelected(View view, boolean isSelected) {
        if (null != view) {
            // Both the title and its frame are marked, and the custom title is also told through
            // onSelect.
            CategoryTextView tv = view.findViewById(R.id.item_category_title);
            tv.setSelected(isSelected);
            tv.onSelect(isSelected);
            FrameLayout fl = view.findViewById(R.id.focus_view);
            fl.setSelected(isSelected);
        }
    }

    /**
     * 获取某个位置ItemView
     */
    public View getItemView(int pos) {
        return mRecyclerView.getLayoutManager().findViewByPosition(pos);
    }

    public void setFocus() {
        // This does nothing when no row is selected or when the selected row is off screen.
        if (lastSelectPos != -1) {
            View view = getItemView(lastSelectPos);
            if (view != null) {
                view.findViewById(R.id.focus_view).requestFocus();
            }
        }
    }

    public int getLastSelectPos() {
        return lastSelectPos;
    }

    public boolean hasNext() {
        // With 5 items, position 3 gives true and position 4 gives false. With no selection (-1),
        // any non-empty list gives true.
        if (lastSelectPos < getItemCount() - 1) {
            return true;
        }
        return false;
    }

    public boolean hasLast() {
        if (lastSelectPos > 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置选中项
     */
    public void setLastSelectPos(int pos) {
        // Out-of-range positions are dropped. At the last of 5 items, setNextFocus asks for 5 and
        // nothing changes. At position 0, setLastFocus asks for -1 and nothing changes.
        if (pos > -1 && pos < getItemCount()) {
            setSelected(pos);
        }
    }

    /**
     * 设置下一项选中
     */
    public void setNextFocus() {
        setLastSelectPos(lastSelectPos + 1);
    }

    /**
     * 设置上一项选中
     */
    public void setLastFocus() {
        setLastSelectPos(lastSelectPos - 1);
    }

    public static class VHItem extends RecyclerView.ViewHolder {

        CategoryTextView title;
        FrameLayout focusView;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewReset.setViewsSize(itemView);
        }
    }
}
