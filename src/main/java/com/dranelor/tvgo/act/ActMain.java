/*
 * Runs a TV player screen that loads a category list from the network, fetches each category's
 * channels on demand, and plays the chosen channel in a full-screen video view with a channel menu
 * and a rate panel laid over it. The category request reports back to this activity, and channel
 * requests report to CategoryItemClickListener, which caches lists by category id and keeps the
 * playing category apart from the one being browsed. setChannel is the path every channel step
 * goes through: it wraps across category ends through getLastChannels and getNextChannels, then
 * hands the channel to setCurrentPlay and startPlay. Both panels hide themselves ten seconds after
 * the last key or touch through delayed handler messages. finish releases the player and drops
 * pending messages and requests.
 */
package com.dranelor.tvgo.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.adapter.AdapterCategoryList;
import com.dranelor.tvgo.adapter.AdapterChannelList;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.widget.EmptyControlVideo;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.util.ViewReset;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the callback for the category request only; channel requests call back into
 * CategoryItemClickListener instead.
 */
public class ActMain extends BaseActivity implements DataCallback {

    @BindView(R.id.menu_lay)
    LinearLayout menuLay;
    @BindView(R.id.recycler_category)
    RecyclerView recyclerCategory;
    @BindView(R.id.recycler_sub_category)
    RecyclerView recyclerSubCategory;
    @BindView(R.id.rate_lay)
    LinearLayout rateLay;
    @BindView(R.id.setting_lay)
    RelativeLayout settingLay;
    @BindView(R.id.video_view)
    EmptyControlVideo videoView;

    /**
     * Time of the last Back press that showed the exit hint; a second Back within 3000 ms is left
     * to the default handling.
     */
    private long lastBackTime;

    private AdapterCategoryList adapterCategoryList;
    /**
     * Message codes for handler; Flag_Get_Category also tags the category request so notifyMessage
     * and notifyError can tell its replies apart.
     */
    private static final int Flag_Get_Category = 1;
    private static final int Flag_Focus_Check = 2;
    private static final int Flag_Hide_Setting = 4;
    private static final int Flag_Hide_Menu = 5;
    private static final int Flag_ChangePlay = 7;

    private AdapterChannelList mAdapterChannel;

    private CategoryItemClickListener mCategoryItemClickListener;

    /**
     * Row that setChannels should select when the next list appears: 0 after crossing down into
     * the following category, Integer.MAX_VALUE after crossing up into the previous one, -1 for
     * none. setChannels consumes it and resets it to -1.
     */
    private int needScorllPos = -1;

    /**
     * Runs the delayed UI jobs: focus checks, category retries, auto-hiding the two panels, and
     * the playback fallback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Flag_Focus_Check:
                    menuFocusCheck();
                    break;
                case Flag_Get_Category:
                    getCategory();
                    break;
                case Flag_Hide_Setting:
                    hideSettingLay();
                    break;
                case Flag_Hide_Menu:
                    hideMenuLay();
                    break;
                case Flag_ChangePlay:
                    // Drops further queued ChangePlay messages so one fallback runs per burst.
                    handler.removeMessages(Flag_ChangePlay);
                    Channel channel = mAdapterChannel.getCurrentPlay();
                    // If rate 0 (high) is in use and the channel has a normal url, falls back to
                    // rate 1; otherwise moves on to the next channel.
                    if (videoView.getmCurrRate() == 0 && !TextUtils.isEmpty(channel.url)) {
                        videoView.setmCurrRate(1);
                    } else {
                        setChannel(lastChannelPos + 1);
                    }
                    break;
            }
        }
    };

    /**
     * Rate chosen in the rate panel, 0 for high and 1 for normal; startPlay applies it each time a
     * channel starts.
     */
    private int mUserRate = 0;
    /**
     * Index of the playing channel in the playing category's list, -1 before anything plays; up,
     * down and onChanged step from it by one.
     */
    private int lastChannelPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        ButterKnife.bind(this);

        // Runs after ButterKnife.bind, because initViews uses the bound fields; initParams then
        // starts the category load.
        scaleViews();
        initViews();
        initParams();
    }

    @Override
    protected void initViews() {
        setScreenOn();
        adapterCategoryList = new AdapterCategoryList(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(layoutManager);
        recyclerCategory.setAdapter(adapterCategoryList);
        adapterCategoryList.setRecyclerView(recyclerCategory);

        mAdapterChannel = new AdapterChannelList(this);
        // Rows keep their views when the list is replaced, so the focused row is not removed
        // mid-layout.
        mAdapterChannel.setHasStableIds(true);
        LinearLayoutManager channelLayoutManager = new LinearLayoutManager(this);
        channelLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSubCategory.setLayoutManager(channelLayoutManager);
        mAdapterChannel.setOnItemClickLitener(mChannelItemClickListener);
        recyclerSubCategory.setAdapter(mAdapterChannel);
        mAdapterChannel.setRecyclerView(recyclerSubCategory);
        // A tap on the video closes the open panel, the rate panel first, or opens the menu when
        // neither is open. onChanged steps to the next channel.
        videoView.setEventListener(new EmptyControlVideo.VideoEventlListener() {
            @Override
            public void onClick(View view) {
                if (settingLay.isShown()) {
                    hideSettingLay();
                } else if (menuLay.isShown()) {
                    hideMenuLay();
                } else {
                    showMenuLay();
                }
            }

            @Override
            public void onLongPress() {

            }

            @Override
            public void onChanged() {
                setChannel(lastChannelPos + 1);
            }
        });

        // Touching either list counts as activity, since showMenuLay pushes the auto-hide back.
        // Returning false leaves scrolling and clicks to the lists.
        View.OnTouchListener onTouchListener = (v, event) -> {
            showMenuLay();
            return false;
        };
        recyclerCategory.setOnTouchListener(onTouchListener);
        recyclerSubCategory.setOnTouchListener(onTouchListener);

    }

    @Override
    protected void initParams() {
        getCategory();

        mCategoryItemClickListener = new CategoryItemClickListener();
        adapterCategoryList.setOnItemClickLitener(mCategoryItemClickListener);
    }

    /**
     * Starts the category request unless the one held in requestID is still running, so retries
     * and repeated calls don't stack up. The reply is tagged Flag_Get_Category for notifyMessage
     * and notifyError.
     */
    public void getCategory() {
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            ResponseData data = RequestBuilder.create(NetURL.URL_CATEGORY).build(InfoType.GET_REQUEST);
            data.flag = Flag_Get_Category;
            requestID = DataLoader.getInstance().loadData(this, data);
            showProgressDialog(null);
        }
    }

    private void hideSettingLay() {
        settingLay.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the rate panel for the playing channel. It lists high (tag 0) when hdUrl is set and
     * normal (tag 1) when url is set, then focuses the button for the current rate. If the panel
     * is already open, the call only restarts the 10 s auto-hide. With no channel playing it shows
     * nothing but still posts the hide message.
     */
    private void showSettingLay() {
        handler.removeMessages(Flag_Hide_Setting);

        if (!settingLay.isShown()) {
            Channel channel = mAdapterChannel.getCurrentPlay();
            if (channel != null) {
                settingLay.setVisibility(View.VISIBLE);
                rateLay.removeAllViews();

                boolean hasHd = false;
                if (!TextUtils.isEmpty(channel.hdUrl)) {
                    addRate(getString(R.string.high_rate), 0);
                    hasHd = true;
                }
                if (!TextUtils.isEmpty(channel.url)) {
                    addRate(getString(R.string.normal_rate), 1);
                }
                // High is used only when the channel has it and the user hasn't picked normal; for
                // example, an empty hdUrl with mUserRate 0 still gives rate 1.
                if (hasHd && mUserRate == 0) {
                    videoView.setmCurrRate(0);
                } else {
                    videoView.setmCurrRate(1);
                }
                // Buttons carry boxed Integer tags, so the boxed current rate finds its button by
                // equality.
                View view = rateLay.findViewWithTag(videoView.getmCurrRate());
                if (view != null) {
                    view.requestFocus();
                }
            }
        }

        handler.sendEmptyMessageDelayed(Flag_Hide_Setting, 10000);
    }

    /**
     * Adds one rate button whose tag, 0 or 1, is the rate it selects.
     */
    private void addRate(String str, int flag) {
        View rateView = getLayoutInflater().inflate(R.layout.item_rate, null);
        TextView textView = rateView.findViewById(R.id.tv_rate_name);
        textView.setText(str);
        rateView.setTag(flag);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewReset.dp2px(91), ViewReset.dp2px(50));
        lp.rightMargin = ViewReset.dp2px(6);
        rateLay.addView(rateView, lp);
        // Turns a touch release into a click, so the button works by touch as well as from the
        // remote.
        rateView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return false;
        });
        rateView.setOnClickListener(v -> {
            // A click restarts the panel's auto-hide and stores the choice. Playback restarts only
            // if the rate actually changes.
            showSettingLay();
            mUserRate = (int) v.getTag();
            if (mUserRate != videoView.getmCurrRate()) {
                videoView.setmCurrRate(mUserRate);
                startPlay();
            }
        });
    }

    /**
     * Row that held focus when the menu was hidden. showMenuLay restores it and then clears it;
     * null means start on the category list.
     */
    private View menuFocus;

    /**
     * Remembers the focused row, checking the category list before the channel list, then hides
     * the menu.
     */
    private void hideMenuLay() {
        menuFocus = null;
        View focus = recyclerCategory.findFocus();
        if (focus != null) {
            menuFocus = focus;
        } else {
            focus = recyclerSubCategory.findFocus();
            if (focus != null) {
                menuFocus = focus;
            }
        }
        menuLay.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the menu with focus restored, or placed on the category list, and checks focus 100 ms
     * later in case it did not land. Every call, even while the menu is open, pushes the auto-hide
     * back to 10 s from now.
     */
    private void showMenuLay() {
        handler.removeMessages(Flag_Hide_Menu);

        if (!menuLay.isShown()) {
            menuLay.setVisibility(View.VISIBLE);

            if (menuFocus == null) {
                adapterCategoryList.setFocus();
            } else {
                menuFocus.requestFocus();
                menuFocus = null;
            }

            handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
        }

        handler.sendEmptyMessageDelayed(Flag_Hide_Menu, 10000);
    }

    /**
     * An open menu gets the key first, then an open rate panel. Keys they don't consume go to the
     * default handling, never to the player keys below. With neither panel open, left and right go
     * to the video view's changeChannel, up and down step channels, center or enter opens the
     * menu, and menu opens the rate panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "keyCode:" + keyCode);
        boolean result = false;
        if (menuLay.isShown()) {
            result = onMenuLayKeyDown(keyCode);
            if (result) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        if (settingLay.isShown()) {
            result = onSettingLayKeyDown(keyCode);
            if (result) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (videoView != null) {
                    result = true;
                    videoView.changeChannel(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (videoView != null) {
                    result = true;
                    videoView.changeChannel(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up plays the next channel and down the previous one; setChannel wraps into the
                // neighbouring category at either end.
                setChannel(lastChannelPos + 1);
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                setChannel(lastChannelPos - 1);
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showMenuLay();
                result = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                showSettingLay();
                result = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // The first Back shows the exit hint and is consumed. A second Back within 3 s is
                // not consumed, so the default handling runs. For example, presses at 0 ms and
                // 2000 ms let the second through, while presses at 0 ms and 4000 ms show the hint
                // again.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackTime > 3000) {
                    lastBackTime = currentTime;
                    showMessage(getString(R.string.press_again_exit), Toast.LENGTH_SHORT);
                    result = true;
                }
                break;
        }

        if (result) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Any key restarts the rate panel's auto-hide. Only Back is consumed, and it closes the panel;
     * other keys fall through so focus can move between the buttons.
     */
    private boolean onSettingLayKeyDown(int keyCode) {
        showSettingLay();
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                hideSettingLay();
                break;
        }

        return result;
    }

    /**
     * Any key keeps the menu open for another 10 s. Left and right move focus between the two
     * lists. Down on the last channel row, or up on the first, moves the category selection to the
     * neighbour and records which row the new list should select.
     */
    private boolean onMenuLayKeyDown(int keyCode) {
        showMenuLay();
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                View focus = recyclerSubCategory.findFocus();
                if (focus != null) {
                    result = true;
                    adapterCategoryList.setFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focus = recyclerCategory.findFocus();
                if (focus != null) {
                    result = true;
                    mAdapterChannel.setFocus(mAdapterChannel.getFirstVisiblePosition());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                focus = recyclerSubCategory.findFocus();
                if (focus != null) {
                    Object pos = focus.getTag();
                    // Compares the row's tag with the item count; for example, with 8 channels,
                    // down on tag 7 crosses into the next category.
                    if (pos != null && (int) pos + 1 == mAdapterChannel.getItemCount()) {
                        if (adapterCategoryList.hasNext()) {
                            result = true;
                            adapterCategoryList.setNextFocus();
                            needScorllPos = 0;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                focus = recyclerSubCategory.findFocus();
                if (focus != null) {
                    Object pos = focus.getTag();
                    if (pos != null && (int) pos == 0) {
                        if (adapterCategoryList.hasLast()) {
                            result = true;
                            adapterCategoryList.setLastFocus();
                            // Stands for the end of the previous category's list, whose size isn't
                            // known until it loads.
                            needScorllPos = Integer.MAX_VALUE;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                result = true;
                hideMenuLay();
                break;
        }

        return result;
    }

    @Override
    public void preExecute(ResponseData data) {

    }

    /**
     * Parses the category JSON array, fills the category list and opens the menu; replies with
     * other flags are ignored here.
     */
    @Override
    public void notifyMessage(ResponseData data, ResponseData res) throws Exception {
        if (data.flag == Flag_Get_Category) {
            removeProgressDialog();
            List<Category> list = JSON.parseArray(res.data.toString(), Category.class);
            if (list != null) {
                adapterCategoryList.setList(list);
                showMenuLay();
            }
        }
    }

    /**
     * A failed category request is retried after 5 s through handler.
     */
    @Override
    public void notifyError(ResponseData data, ResponseData res, Exception e) {
        if (data.flag == Flag_Get_Category) {
            handler.sendEmptyMessageDelayed(Flag_Get_Category, 5000);
        }
    }

    /**
     * While the menu is shown and neither list holds focus, it pulls focus to the category list
     * and re-posts itself every 100 ms. It stops once a list has focus or the menu is hidden.
     */
    private void menuFocusCheck() {
        if (menuLay.isShown()) {
            handler.removeMessages(Flag_Focus_Check);

            View focus = recyclerCategory.findFocus();
            if (focus == null) {
                focus = recyclerSubCategory.findFocus();
            }

            if (focus == null) {
                adapterCategoryList.setFocus();
                handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
            }
        }
    }

    /**
     * A click on a channel row plays that row, taken from the category being browsed.
     */
    private BaseRecyclerViewAdapter.OnItemClickLitener mChannelItemClickListener = new BaseRecyclerViewAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            // The row is one of the list shown, the browsed category's.
            mCategoryItemClickListener.playCategory = mCategoryItemClickListener.category;
            setChannel(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onSelectedChanged(int lastPosition, int position) {

        }
    };

    /**
     * Listens for category selection and receives channel replies. It caches each category's
     * channels by id in channelsMap, keeps one outstanding request in requestID, and retries
     * failed loads after 5 s through its own handler.
     */
    private class CategoryItemClickListener implements BaseRecyclerViewAdapter.OnItemClickLitener, DataCallback {

        /**
         * Category being browsed in the menu; replies for other ids are cached but not shown.
         */
        private Category category;
        /**
         * The playing channel's category, which the channel keys and wraps step from. Browsing
         * changes only category, the one shown.
         */
        private Category playCategory;
        /**
         * Carries the 5 s retry; when getChannelsRunnable runs, it loads the category browsed at
         * that moment, not necessarily the one that failed.
         */
        private Handler handler = new Handler();
        private Runnable getChannelsRunnable = new Runnable() {
            @Override
            public void run() {
                getChannels(category);
            }
        };
        private HashMap<Integer, List<Channel>> channelsMap = new HashMap<>();
        protected String requestID;

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        /**
         * Moving the category selection shows that category's channels, after cancelling any
         * queued retry.
         */
        @Override
        public void onSelectedChanged(int lastPosition, int position) {
            Category category = adapterCategoryList.getItem(position);
            if (category != null) {
                this.category = category;
                handler.removeCallbacks(getChannelsRunnable);
                getChannels(this.category);
            }
        }

        private void getChannels(Category category) {
            getChannels(category, true);
        }

        /**
         * Returns the cached list, or null when it isn't loaded yet. With needNotifyUI a cached
         * list is shown at once, and a miss cancels the pending request so this category loads
         * instead. Without it, a miss returns null and starts a load only when no request is
         * running, so a background lookup doesn't displace a request the menu is waiting for.
         */
        public List<Channel> getChannels(Category category, boolean needNotifyUI) {
            List<Channel> channels = channelsMap.get(category.id);
            if (channels != null) {
                if (needNotifyUI) {
                    setChannels(channels);
                }
            } else {
                if (needNotifyUI) {
                    DataLoader.getInstance().clearRequest(requestID);
                } else {
                    if (DataLoader.getInstance().isHasTask(requestID)) {
                        return null;
                    }
                }
                ResponseData data = RequestBuilder.create(NetURL.URL_SUB_CATEGORY + category.id).build(InfoType.GET_REQUEST);
                // The category id doubles as the request flag, so notifyMessage knows which list a
                // reply belongs to.
                data.flag = category.id;
                requestID = DataLoader.getInstance().loadData(this, data);
            }

            return channels;
        }

        @Override
        public void preExecute(ResponseData data) {

        }

        @Override
        public void notifyMessage(ResponseData data, ResponseData res) {
            List<Channel> list = JSON.parseArray(res.data.toString(), Channel.class);
            if (list != null) {
                // Every reply is cached, but only the browsed category's list is shown; a list
                // loaded for a wrap is kept ready for the next step.
                channelsMap.put(data.flag, list);
                if (data.flag == category.id) {
                    setChannels(list);
                }
            }
        }

        @Override
        public void notifyError(ResponseData data, ResponseData res, Exception e) {
            handler.postDelayed(getChannelsRunnable, 5000);
        }

        /**
         * Switches to the previous category only when its channels are already cached. Otherwise
         * it starts a load and leaves playCategory unchanged. Index 0 has no previous category and
         * gives null.
         */
        public List<Channel> getLastChannels() {
            if (playCategory != null) {
                List<Category> list = adapterCategoryList.getList();
                int index = list.indexOf(playCategory);
                if (index > 0) {
                    Category category = adapterCategoryList.getItem(index - 1);
                    List<Channel> channels = getChannels(category, false);
                    if (channels != null) {
                        playCategory = category;
                    }
                    return channels;
                }
            }

            return null;
        }

        /**
         * Works like getLastChannels for the following category: it gives null when playCategory
         * is last or not in the list, and moves playCategory only on a cache hit.
         */
        public List<Channel> getNextChannels() {
            if (playCategory != null) {
                List<Category> list = adapterCategoryList.getList();
                int index = list.indexOf(playCategory);
                if (index > -1 && index < adapterCategoryList.getItemCount() - 1) {
                    Category category = adapterCategoryList.getItem(index + 1);
                    List<Channel> channels = getChannels(category, false);
                    if (channels != null) {
                        playCategory = category;
                    }
                    return channels;
                }
            }

            return null;
        }

        /**
         * Channels of the playing category, or null if none is set or its list isn't cached; a
         * miss starts a load.
         */
        public List<Channel> getCurrChannels() {
            if (playCategory != null) {
                return getChannels(playCategory, false);
            }

            return null;
        }
    }

    /**
     * True while the playing list differs from the shown list, so the old highlighted row is
     * redrawn only once after play moves to another category.
     */
    private boolean isChangeCategory = false;

    /**
     * Shows a list, then 100 ms later selects a row: needScorllPos if a menu crossing set it,
     * otherwise row 0 followed by a focus check. If nothing is playing yet, it starts the first
     * channel of the shown category.
     */
    private void setChannels(List<Channel> list) {
        mAdapterChannel.setList(list);
        handler.postDelayed(() -> {
            if (needScorllPos != -1) {
                mAdapterChannel.setSelected(needScorllPos, true);
                needScorllPos = -1;
            } else {
                mAdapterChannel.setSelected(0, false);
                handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
            }
            Channel channel = mAdapterChannel.getCurrentPlay();
            if (channel == null) {
                mCategoryItemClickListener.playCategory = mCategoryItemClickListener.category;
                setChannel(0);
            }
        }, 100);

    }

    /**
     * Plays position pos of the playing category and wraps at both ends: -1 takes the last channel
     * of the previous category, and a pos past the end takes the first of the next. For example,
     * lastChannelPos 4 in a 5-channel list plus up gives pos 5, which becomes pos 0 of the next
     * category. If the needed list isn't cached, it returns without playing and leaves
     * lastChannelPos as it was; the lookup has started a load, so a later press can succeed.
     */
    private void setChannel(int pos) {
        if (pos == -1) {
            List<Channel> channels = mCategoryItemClickListener.getLastChannels();
            if (channels == null) {
                return;
            } else {
                pos = channels.size() - 1;
            }
        }

        List<Channel> channels = mCategoryItemClickListener.getCurrChannels();
        if (channels == null) {
            return;
        }

        if (pos >= channels.size()) {
            channels = mCategoryItemClickListener.getNextChannels();
            if (channels == null) {
                return;
            } else {
                pos = 0;
            }
        }

        // When the playing list is the one shown, the old and new rows are redrawn to move the
        // highlight. Otherwise only the old row is redrawn, once, to clear its highlight.
        if (channels.equals(mAdapterChannel.getList())) {
            setCurrentPlay(channels.get(pos));
            if (lastChannelPos > -1 && lastChannelPos != pos) {
                mAdapterChannel.notifyItemChanged(lastChannelPos);
            }
            lastChannelPos = pos;
            mAdapterChannel.notifyItemChanged(lastChannelPos);
            isChangeCategory = false;
        } else {
            setCurrentPlay(channels.get(pos));
            if (isChangeCategory == false) {
                if (lastChannelPos > -1 && lastChannelPos != pos) {
                    mAdapterChannel.notifyItemChanged(lastChannelPos);
                }
                isChangeCategory = true;
            }
            lastChannelPos = pos;
        }
    }

    /**
     * Restarts playback only when the channel differs, so choosing the playing row again does
     * nothing.
     */
    private void setCurrentPlay(Channel channel) {
        if (channel != null) {
            if (!channel.equals(mAdapterChannel.getCurrentPlay())) {
                mAdapterChannel.setCurrentPlay(channel);
                startPlay();
            }
        }
    }

    /**
     * Applies the user's rate before handing the channel to the video view, so every new channel
     * starts at that rate.
     */
    private void startPlay() {
        videoView.setmCurrRate(mUserRate);
        videoView.setPlay(mAdapterChannel.getCurrentPlay());
    }

    /**
     * Pauses and resumes the player along with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void finish() {
        super.finish();

        // Releases the player when the activity finishes.
        GSYVideoManager.releaseAllVideos();
        // The category and channel retries, and the requests that would start them, end here.
        handler.removeCallbacksAndMessages(null);
        mCategoryItemClickListener.handler.removeCallbacksAndMessages(null);
        DataLoader.getInstance().clearRequest(this);
        DataLoader.getInstance().clearRequest(mCategoryItemClickListener);
    }
}
