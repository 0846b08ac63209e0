/*
 * Sets EmptyControlVideo's seven view fields to the views with matching ids and clears them again;
 * ButterKnife.bind in EmptyControlVideo.init reaches it. Each lookup needs a view with that id and
 * the expected type, so renaming an id in the layout or changing a view's class makes binding fail
 * when the player view is initialised.
 */
package com.dranelor.tvgo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class EmptyControlVideo_ViewBinding implements Unbinder {
    private EmptyControlVideo target;

    @UiThread
    public EmptyControlVideo_ViewBinding(EmptyControlVideo target) {
        // The one-argument form looks for the views inside the target itself.
        this(target, target);
    }

    @UiThread
    public EmptyControlVideo_ViewBinding(EmptyControlVideo target, View source) {
        this.target = target;

        target.ivPlayerLoading = Utils.findRequiredViewAsType(source, R.id.iv_player_loading, "field 'ivPlayerLoading'", ImageView.class);
        target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_player_title, "field 'tvPlayerTitle'", TextView.class);
        target.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
        target.tvSourceTips = Utils.findRequiredViewAsType(source, R.id.tv_source_tips, "field 'tvSourceTips'", TextView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LinearLayout.class);
        target.adsLayout = Utils.findRequiredViewAsType(source, R.id.ads_layout, "field 'adsLayout'", FrameLayout.class);
        target.sourceInfo = Utils.findRequiredViewAsType(source, R.id.source_info, "field 'sourceInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        EmptyControlVideo target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPlayerLoading = null;
        target.tvPlayerTitle = null;
        target.tvNetSpeed = null;
        target.tvSourceTips = null;
        target.loadingView = null;
        target.adsLayout = null;
        target.sourceInfo = null;
    }
}
