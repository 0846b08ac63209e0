/*
 * Connects ActUpdate's view fields to its layout, reads the button texts it compares against from
 * resources, and routes clicks on the update and cancel buttons to ActUpdate.onClick. Calling
 * unbind clears the views and listeners, and a second call throws.
 */
package com.dranelor.tvgo.act;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActUpdate_ViewBinding implements Unbinder {
  private ActUpdate target;

  private View updateBtnView;
  private View cancleBtnView;

  @UiThread
  public ActUpdate_ViewBinding(ActUpdate target) {
    // This constructor uses the activity window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActUpdate_ViewBinding(final ActUpdate target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if the id is missing from the layout, so a layout change
    // that drops one of these ids fails here.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update_btn, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.update_btn, "field 'tvUpdate'", TextView.class);
    updateBtnView = view;
    // The debouncing listener filters out rapid repeated clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancle_btn, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.cancle_btn, "field 'tvCancel'", TextView.class);
    cancleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // update() tests the button's current text against these strings, so they must come from the
    // same resources the button text is set from.
    target.sUpdate = res.getString(R.string.update);
    target.sRetry = res.getString(R.string.retry);
    target.sDownloadFail = res.getString(R.string.download_fail);
    target.sDownloading = res.getString(R.string.downloading);
    target.sInstall = res.getString(R.string.install);
  }

  @Override
  public void unbind() {
    ActUpdate target = this.target;
    // The target is cleared before anything else, so any later unbind sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvUpdate = null;
    target.tvCancel = null;

    // Removing the listeners stops the views from keeping a reference to the unbound activity.
    updateBtnView.setOnClickListener(null);
    updateBtnView = null;
    cancleBtnView.setOnClickListener(null);
    cancleBtnView = null;
  }
}
