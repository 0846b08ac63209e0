/*
 * Tests BaseTypeRecyclerViewAdapter through Rows, whose rows are 100 px views that call
 * setAnimation on bind, and tests BaseViewPagerAdapter. Both sit in a real Activity so layout
 * happens. After list edits and a 200 px scroll, it checks the list, the visible range, and that
 * row 11 starts transparent and is fully shown after 1 s of main-looper time. Removing a page must
 * also remove its view from the pager.
 */
package com.bramezo.ui.adapter;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewAdapterTest {
    static class Rows extends BaseTypeRecyclerViewAdapter<String> {
        Rows(Activity a) {
            super(a);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int type) {
            View v = new View(mContext);
            // 100 px rows in a 1000 px tall RecyclerView show ten at a time.
            v.setMinimumHeight(100);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            setAnimation(h.itemView, position);
        }
    }

    /** List changes, visible positions, the entrance of rows shown the first time; pager pages follow their views. */
    @Test
    public void adapters() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(act);
        RecyclerView rv = new RecyclerView(act);
        ViewPager pager = new ViewPager(act);
        root.addView(rv, 400, 1000);
        root.addView(pager, 400, 1000);
        act.setContentView(root);
        Rows rows = new Rows(act);
        rows.setRecyclerView(rv);
        rv.setLayoutManager(new LinearLayoutManager(act));
        rv.setAdapter(rows);
        rows.setList(new String[]{"a", "b"});
        rows.addItem("c");
        rows.addItem(0, "z");
        rows.addList(Arrays.asList("d", "e", "f", "g", "h", "i", "j", "k", "l"));
        // The list goes [a, b], then [a, b, c], then [z, a, b, c], then adds d to l; remove(1)
        // drops "a", leaving 12 items.
        rows.remove(1);
        View p1 = new View(act), p2 = new View(act);
        BaseViewPagerAdapter pages = new BaseViewPagerAdapter(new ArrayList<>(Arrays.asList(p1, p2)));
        pager.setAdapter(pages);
        idleMainLooper();
        pages.remove(p1);
        // Scrolling 200 px makes position 2 the first visible and 11 the last.
        rv.scrollBy(0, 200);
        // Row 11 is shown for the first time here, so its entrance starts at alpha 0.
        View row = rv.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("[z, b, c, d, e, f, g, h, i, j, k, l] 2 11 0.0", rows.getList() + " " + rows.getFirstVisiblePosition() + " "
                + rows.getLastVisiblePosition() + " " + row.getAlpha());
        // One second of main-looper time finishes the entrance: alpha 1 and translation 0.
        idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("1.0 0.0 1 true", row.getAlpha() + " " + row.getTranslationY() + " " + pager.getChildCount() + " "
                + (pager.getChildAt(0) == p2));
    }
}
