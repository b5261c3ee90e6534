/*
 * Plays a vertically paged list of short videos that arrives in the intent as "shortVideo",
 * starting at the "position" index. A RecyclerView with ViewPagerLayout supplies the pages, and
 * that layout's listener drives playback. On first layout and on each new page, initPlayer binds
 * the player fields to child 0 and wires its listeners. On release, the leaving child's video is
 * stopped. The view fields are shared and are re-pointed by initItemViews on each call, so
 * whichever method bound them last decides which item later calls affect. Every start goes through
 * startPlayback's network check. The activity also observes CollectStateNotifier for "finish",
 * "play" and "pause" messages.
 */
package com.veldavio.standard.module.index.view;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.index.adapter.VideoPagerAdapter;
import com.veldavio.standard.module.index.presenter.VideoPresenter;
import com.veldavio.standard.module.index.model.entity.LableShortVideoBean;
import com.veldavio.standard.module.index.model.entity.VideoBean;
import com.veldavio.standard.module.index.model.entity.ViewPagerLayout;
import com.veldavio.standard.module.index.view.interfaces.OnViewPagerListener;
import com.veldavio.standard.module.index.view.interfaces.VideoView2;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;
import com.veldavio.standard.util.CollectStateNotifier;
import com.veldavio.standard.util.NetworkUtil;
import com.veldavio.standard.widget.DiyVideoView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoActivity extends BaseActivity implements VideoView2, Observer {

    private static final String TAG = "VideoActivity";

    private RecyclerView recyclerView;
    private VideoPagerAdapter videoAdapter;
    private ViewPagerLayout viewPagerLayout;
    /**
     * Adapter position of the page last selected; it starts at the intent position and lets
     * onPageSelected skip rebinding when the same page is reported again.
     */
    private int currentPosition;
    /**
     * currentItemView stays null until the first initItemViews call; onResume and onPause test it
     * before they touch videoView.
     */
    private View currentItemView, previousItemView;
    public DiyVideoView videoView;
    private ImageView playImage, videoImage;
    private RelativeLayout rootView;
    private ImmersionBar immersionBar;

    private List<LableShortVideoBean> shortVideos;
    /**
     * Starting index from the "position" extra, default 0.
     */
    private int position;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected newPresenter, so a subclass can supply a different
        // VideoPresenter.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Disabled before super.onCreate because ImmersionBar styles the status bar in initView.
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_fragment_layout);
    }

    private void initViewPagerListener() {
        viewPagerLayout.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            @RequiresApi(api = 17)
            public void onInitComplete() {
                Log.e(TAG, "onInitComplete-----------");
                // The first layout is finished, so child 0 exists and can be bound.
                initPlayer();
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // child index of the page being released
                int childIndex = isNext ? 0 : 1;
                releaseItem(childIndex);
            }

            @Override
            @RequiresApi(api = 17)
            public void onPageSelected(int position, boolean isBottom) {
                // Reporting the same page again does not rebind or restart the current video.
                if (currentPosition != position) {
                    initPlayer();
                }
                if (isBottom)
                    hideLoading();
                // Updated after the comparison above so the next callback compares against this
                // page.
                currentPosition = position;
            }
        });
    }

    private void initItemViews(int position) {
        // The index counts currently attached child views, not adapter positions; 0 is the first
        // attached child.
        currentItemView = recyclerView.getChildAt(position);
        videoView = (DiyVideoView) currentItemView.findViewById(R.id.video_view);
        playImage = (ImageView) currentItemView.findViewById(R.id.img_play);
        videoImage = (ImageView) currentItemView.findViewById(R.id.ivVideo);
        rootView = (RelativeLayout) currentItemView.findViewById(R.id.root_view);
    }

    @RequiresApi(api = 17)
    public void initPlayer() {
        // The loading indicator stays up until onPrepared hides it.
        showLoading("");
        initItemViews(0);
        videoView.requestFocus();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Any info event fades the cover image out, uncovering the video surface.
                videoImage.animate().alpha(0.0f).setDuration(200).start();
                // Returning false reports the event as not handled to MediaPlayer.
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                // Looping makes the clip repeat until it is paused or stopped.
                mp.setLooping(true);
                // Starting goes through the network and mobile-data check rather than calling
                // start directly.
                startPlayback();
            }
        });
        // The play icon and the whole item share the same toggle: while playing, a tap pauses and
        // shows the icon; otherwise it hides the icon and asks to start.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playImage.animate().alpha(1.0f).setDuration(200).start();
                    videoView.pause();
                } else {
                    playImage.animate().alpha(0.0f).setDuration(200).start();
                    startPlayback();
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playImage.animate().alpha(1.0f).setDuration(200).start();
                    videoView.pause();
                } else {
                    playImage.animate().alpha(0.0f).setDuration(200).start();
                    startPlayback();
                }
            }
        });
    }

    /**
     * Rebinding to childIndex leaves all shared view fields pointing at the released item until
     * the next initPlayer binds child 0 again.
     */
    public void releaseItem(int childIndex) {
        initItemViews(childIndex);
        if (currentItemView != null) {
            videoView.stopPlayback();
            // The play icon is hidden and the cover is faded back in, so the item looks as it did
            // before playing if it is scrolled back into view.
            playImage.animate().alpha(0.0f).start();
            videoImage.animate().alpha(1.0f).setDuration(200).start();
        }
    }

    protected VideoPresenter newPresenter() {
        return new VideoPresenter(this);
    }

    @Override
    protected void initView() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false).transparentStatusBar().fitsSystemWindows(true).navigationBarColor(R.color.black).init();
        position = getIntent().getIntExtra("position", 0);
        currentPosition = position;
        // The adapter and layout manager are set only when this list has items; otherwise the
        // RecyclerView gets neither and shows no pages.
        shortVideos = (List<LableShortVideoBean>) getIntent().getSerializableExtra("shortVideo");
        // Registered here and removed in onDestroy.
        CollectStateNotifier.instance.addObserver(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_pager);
        viewPagerLayout = new ViewPagerLayout(this, LinearLayoutManager.VERTICAL);
        if (!CollectionUtils.isEmpty(shortVideos)) {
            Log.e(TAG, "viewPagerLayout------------");
            videoAdapter = new VideoPagerAdapter(this, shortVideos);
            recyclerView.setLayoutManager(viewPagerLayout);
            recyclerView.setAdapter(videoAdapter);
            // Jumps straight to the starting item without animating.
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected void initListener() {
        initViewPagerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing resumes before the first page has been bound.
        if (currentItemView != null
                && !videoView.isPlaying()) {
            Log.e(TAG, "getUserVisibleHint----------");
            // A shorter 50 ms fade than the 200 ms used for taps.
            playImage.animate().alpha(0.0f).setDuration(50).start();
            startPlayback();
        }
    }

    public void pauseVideo() {
        // Rebinding to child 0 first makes the pause act on the first attached page, not on
        // whatever item was bound last.
        initItemViews(0);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void playVideo() {
        // Rebinds to child 0 like pauseVideo; starting still goes through the network check.
        initItemViews(0);
        if (videoView != null && !videoView.isPlaying()) {
            Log.e(TAG, "onPlayVideo");
            startPlayback();
        }
    }

    /**
     * With no network, a toast is shown and nothing starts. On WiFi (1) it plays at once. On
     * mobile data it plays only after the stored "isNoWifiWatchVideo" consent; the first time, a
     * dialog asks, and confirming stores true so the dialog is not shown again. Cancel just closes
     * the dialog.
     */
    private void startPlayback() {
        boolean isNoWifiWatch = ChannelUtils.getInstance().getBoolean("isNoWifiWatchVideo",
                false);
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast("当前网络连接不可用, 请稍后再试");
        } else if (FoodStandardApplication.getInstance().getNetworkType() != 1) {
            if (isNoWifiWatch) {
                videoView.start();
            } else {
                showDialog("提示", "当前非WIFI网络, 继续播放可能产生流量费用,是否继续播放?", "继续播放",
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                videoView.start();
                                ChannelUtils.getInstance().putBoolean("isNoWifiWatchVideo",
                                        true);
                            }
                        }, null);
            }
        } else {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard keeps videoView from being used before any page has been bound.
        if (currentItemView != null) {
            if (videoView.isPlaying())
                videoView.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void showEmptyView(boolean show) {

    }

    @Override
    public void showRequestResult(boolean pullUpLoad, @NotNull String message, String status) {

    }

    @Override
    public void showPrizeList(@NotNull List<? extends MyPrizeProfile> list) {

    }

    @Override
    public void showVideoDetail(@Nullable VideoBean body) {
    }

    @Override
    public void update(Observable observable, Object message) {
        // "finish" closes the activity even when no player is bound. "play" and "pause" need a
        // bound videoView, and "play" still passes through the network check.
        if (message.equals("finish")) {
            finish();
        } else if (videoView != null) {
            if (message.equals("play")) {
                startPlayback();
            } else if (message.equals("pause")) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CollectStateNotifier.instance.clearChanged();
        // Removing the observer stops the shared notifier from holding or notifying this destroyed
        // activity.
        CollectStateNotifier.instance.deleteObserver(this);

        // Acts only on the video view bound most recently.
        if (videoView != null)
            videoView.suspend();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

}
