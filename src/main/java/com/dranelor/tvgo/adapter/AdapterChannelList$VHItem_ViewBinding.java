/*
 * Fills a channel row holder's four views from its item view: the playing indicator, the channel
 * number, the name and the focus container. unbind clears them and throws if it has already run.
 */
package com.dranelor.tvgo.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class AdapterChannelList$VHItem_ViewBinding implements Unbinder {
  private AdapterChannelList.VHItem target;

  @UiThread
  public AdapterChannelList$VHItem_ViewBinding(AdapterChannelList.VHItem target, View source) {
    this.target = target;

    // The adapter casts this image's background to AnimationDrawable, so the row layout must give
    // it an animation-list background.
    target.ivCurrPlay = Utils.findRequiredViewAsType(source, R.id.iv_curr_play, "field 'ivCurrPlay'", ImageView.class);
    target.tv_Number = Utils.findRequiredViewAsType(source, R.id.sub_cate_number, "field 'tv_Number'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_sub_category_title, "field 'title'", TextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AdapterChannelList.VHItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCurrPlay = null;
    target.tv_Number = null;
    target.title = null;
    target.focusView = null;
  }
}
