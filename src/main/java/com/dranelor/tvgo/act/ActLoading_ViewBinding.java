/*
 * Connects the iv_splash_bg view to ActLoading.ivSplashBg; the one-argument constructor searches
 * the window's decor view.
 */
package com.dranelor.tvgo.act;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActLoading_ViewBinding implements Unbinder {

    private ActLoading target;

    public ActLoading_ViewBinding(ActLoading target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActLoading_ViewBinding(ActLoading target, View source) {
        this.target = target;

        target.ivSplashBg = Utils.findRequiredViewAsType(source, R.id.iv_splash_bg, "field 'ivSplashBg'", ImageView.class);
    }

    /**
     * Clears the field; a second call throws because target has already been set to null.
     */
    @Override
    public void unbind() {
        ActLoading target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivSplashBg = null;
    }

}
