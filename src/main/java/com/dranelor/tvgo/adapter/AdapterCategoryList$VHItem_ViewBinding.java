/*
 * Fills a category row holder's title and focus container from its item view, and unbind clears
 * both fields, throwing if called twice.
 */
package com.dranelor.tvgo.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.CategoryTextView;

public class AdapterCategoryList$VHItem_ViewBinding implements Unbinder {
  private AdapterCategoryList.VHItem target;

  @UiThread
  public AdapterCategoryList$VHItem_ViewBinding(AdapterCategoryList.VHItem target, View source) {
    this.target = target;

    // The title must be a CategoryTextView, because the adapter calls its onSelect when marking
    // selection.
    target.title = Utils.findRequiredViewAsType(source, R.id.item_category_title, "field 'title'", CategoryTextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AdapterCategoryList.VHItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.focusView = null;
  }
}
