/*
 * Lists channels and marks the one held in currentPlay with an animated indicator. Clicking or
 * tapping a row reports its position to the item-click listener. setSelected scrolls a position
 * into view and can move focus to it. The Handler carries the position as the message's what value
 * and retries focusing every 100 ms until that row is laid out. Rows reflect currentPlay only when
 * they are next bound.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Channel;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;
import com.bramezo.util.ViewReset;

public class AdapterChannelList extends BaseRecyclerViewAdapter<Channel, AdapterChannelList.VHItem> {

    private Channel currentPlay;
    /**
     * The no-argument Handler runs on the looper of the thread that builds the adapter. Messages
     * use the position as their what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view = getItemView(msg.what);
            if (view == null) {//条目视图尚未可用时延迟重发,直至getItemView(msg.what)不为空,再requestFocus;位置不在列表中时不再重发
                if (msg.what < getItemCount())
                    sendEmptyMessageDelayed(msg.what, 100);
            } else {
                view.findViewById(R.id.focus_view).requestFocus();
            }
        }
    };

    private View.OnTouchListener onFocusViewTouchListener = (v, event) -> {
        int aciton = event.getAction();
        // A finished touch is turned into a click, so tapping a row runs the same listener as
        // pressing OK. Returning false leaves the default touch handling in place.
        if (aciton == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    };

    public AdapterChannelList(Activity activity) {
        super(activity);
    }

    public void setCurrentPlay(Channel currentPlay) {
        // Changing the playing channel does not redraw any rows. The marker moves only when rows
        // are bound again.
        this.currentPlay = currentPlay;
        if (this.currentPlay != null)
            LogUtil.d(TAG, this.currentPlay.name);
    }

    public Channel getCurrentPlay() {
        return currentPlay;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VHItem(mInflater.inflate(R.layout.item_channle_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // Recycled holders keep the previous row's state, so the indicator, texts and click
        // listener are reset first.
        holder.ivCurrPlay.setVisibility(View.INVISIBLE);
        holder.tv_Number.setText("");
        holder.title.setText("");

        // The position stored in the tag is what the click listener reports.
        holder.focusView.setTag(position);
        holder.focusView.setOnClickListener(null);
        holder.focusView.setOnTouchListener(onFocusViewTouchListener);

        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
        // Any animation left running from the row's previous bind is stopped before the item is
        // checked.
        animationDrawable.stop();

        final Channel item = getItem(position);
        if (item != null) {
            Utility.setText(holder.tv_Number, String.valueOf(item.no));
            Utility.setText(holder.title, item.name);
            // The match uses Channel.equals against the playing channel. The animation is started
            // 100 ms later through the same handler.
            if (item.equals(currentPlay)) {
                holder.ivCurrPlay.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
                        animationDrawable.start();
                    }
                }, 100);
            }
            holder.focusView.setOnClickListener((v) -> {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, (int) v.getTag());
                }
            });
        }
    }


    /****relation to select change****/

    /**
     * 选中
     */
    public void setSelected(int position, boolean requestFocus) {
        // Passing Integer.MAX_VALUE means the last row. With 20 items, it selects position 19.
        if (position == Integer.MAX_VALUE) {
            position = getItemCount() - 1;//Integer.MAX_VALUE 表示最后一项
        }

        // Scrolling happens only when the position is outside the visible range. For example, with
        // rows 3 to 9 visible, position 12 scrolls and position 5 does not.
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            mRecyclerView.scrollToPosition(position);
        }
        if (requestFocus) {
            // Focus goes through the handler because a row just scrolled to may not be laid out
            // yet. The handler keeps retrying until it is.
            handler.sendEmptyMessage(position);
        }
    }

    /**
     * 设置焦点
     */
    public void setFocus(int pos) {
        // This makes a single attempt with no retry, so a row that is not laid out gets no focus.
        View view = getItemView(pos);
        if (view != null) {
            view.findViewById(R.id.focus_view).requestFocus();
        }
    }

    /**
     * 获取某个位置ItemView
     */
    public View getItemView(int pos) {
        return mRecyclerView.getLayoutManager().findViewByPosition(pos);
    }

    /****relation to select change****/


    public static class VHItem extends RecyclerView.ViewHolder {
        ImageView ivCurrPlay;
        TextView tv_Number;
        TextView title;
        LinearLayout focusView;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewReset.setViewsSize(itemView);
        }
    }
}
