/*
 * Fills the activity's six bound view fields from the layout by id, failing with the field's name
 * if a view is missing or has the wrong type. unbind sets the fields back to null.
 */
package com.dranelor.tvgo.act;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.EmptyControlVideo;

public class ActMain_ViewBinding implements Unbinder {
  private ActMain target;

  public ActMain_ViewBinding(ActMain target) {
    // Looks the views up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActMain_ViewBinding(ActMain target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", EmptyControlVideo.class);
    target.recyclerCategory = Utils.findRequiredViewAsType(source, R.id.recycler_category, "field 'recyclerCategory'", RecyclerView.class);
    target.recyclerSubCategory = Utils.findRequiredViewAsType(source, R.id.recycler_sub_category, "field 'recyclerSubCategory'", RecyclerView.class);
    target.menuLay = Utils.findRequiredViewAsType(source, R.id.menu_lay, "field 'menuLay'", LinearLayout.class);
    target.rateLay = Utils.findRequiredViewAsType(source, R.id.rate_lay, "field 'rateLay'", LinearLayout.class);
    target.settingLay = Utils.findRequiredViewAsType(source, R.id.setting_lay, "field 'settingLay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ActMain target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.recyclerCategory = null;
    target.recyclerSubCategory = null;
    target.menuLay = null;
    target.rateLay = null;
    target.settingLay = null;
  }
}
