/*
 * Lists recipe steps passed as a serialized extra, showing a picture, optional text and, for steps
 * with a positive time, a timer that counts elapsed seconds up to that time. Only one step is
 * timed at once, and its state lives in the shared fields timing, paused, currentStep,
 * currentPosition and elapsedSeconds. Each tick is message 1 on the handler, which adds a second.
 * In the foreground, rebinding the row checks for the finish and schedules the next tick. In the
 * background, the handler checks and reschedules by itself. At the finish the state is cleared and
 * a sound plays. The screen is kept on, and a one-time tips dialog is shown until it is
 * acknowledged.
 */
package com.veldavio.standard.module.index.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.FoodStep;
import com.veldavio.standard.util.SearchHistory;
import com.veldavio.standard.util.TimeFormatter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图文教程界面
 */
public class PhotoArticleActivity extends BaseActivity {
    public static final String EXTRA_ARTICLE = "article";
    private SimpleAdapter<FoodStep> adapter;
    private RecyclerView recyclerView;

    // 图文做法列表
    private List<FoodStep> articles;
    // 是否在计时中
    private boolean timing = false;
    /**
     * Used only while timing is true. When set, no tick is scheduled, so elapsedSeconds stays
     * frozen and the row shows the stop icon.
     */
    private boolean paused = false;
    // 图片高度
    private int itemHeight;
    // 正在操作计时的Step
    private FoodStep currentStep;
    // 正在操作计时的Position
    private int currentPosition;
    // 已经计时的时间
    private int elapsedSeconds;
    /**
     * Built by initTipsDialog at the start of initView and shown only while the stored
     * "isShowCourseTimeTips" flag is true.
     */
    private Dialog tipsDialog;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This is an unchecked cast of the serialized extra. The list is handed straight to the
        // adapter as its data.
        articles = (List<FoodStep>) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        // The row picture height is 0.399 of the screen width minus 24dp of margins. For example,
        // with a 1080 px screen and 24dp = 72 px, the height is (1080 − 72) × 0.399 = 402.19,
        // truncated to 402.
        itemHeight = (int) ((FoodStandardApplication.screenWidth - DensityUtils.dp2px(this, 24.0F)) * 0.399);
        setContentView(R.layout.activity_photo_article_detail);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        initTipsDialog();

        setStatusBarColor(R.color.white);
        setTitle("图文教程");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // While timing, notifyItemChanged fires about once a second. A zero change duration and no
        // change animations make each rebind update the row in place instead of animating it.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // convert binds every row and also drives the timer: it shows progress, detects the finish
        // and schedules the next tick for the timed row.
        adapter = new SimpleAdapter<FoodStep>(this, R.layout.photo_article_item, articles) {
            @Override
            protected void convert(RecyclerViewHolder holder, FoodStep step, int position) {
                ImageCacheView ivPhoto = (ImageCacheView) holder.getView(R.id.ivPhoto);
                // A new hierarchy is built on each bind so the placeholder picture shows while the
                // step image loads.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(ContextCompat.getDrawable(PhotoArticleActivity.this, R.drawable.home_default_pic))
                        .build();
                ivPhoto.setHierarchy(hierarchy);
                ivPhoto.getLayoutParams().height = itemHeight;
                ivPhoto.setImageSrc(step.getPicture());

                // The text is made visible before the check because view holders are reused and
                // may still be hidden from an earlier row.
                holder.getView(R.id.tvArticle).setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(step.getContent()))
                    holder.getView(R.id.tvArticle).setVisibility(View.GONE);
                else
                    holder.setText(R.id.tvArticle, step.getContent().trim());

                RelativeLayout rlTime = (RelativeLayout) holder.getView(R.id.rlTime);
                // Steps whose time is zero or negative hide the whole timer area.
                if (step.getTime() > 0)
                    rlTime.setVisibility(View.VISIBLE);
                else
                    rlTime.setVisibility(View.GONE);
                TextView tvTime = (TextView) holder.getView(R.id.tvTime);
                ProgressBar pbTime = (ProgressBar) holder.getView(R.id.pbTime);
                // The bar's maximum is the step time in seconds, so elapsedSeconds fills it
                // proportionally. For example, a time of 90 with 30 elapsed shows one third.
                pbTime.setMax(step.getTime());
                // 正在计时
                if (timing && currentStep == step) {
                    // This is the timed row. The match uses identity, so only the exact FoodStep
                    // object stored in currentStep shows the elapsed time; every other row takes
                    // the idle branch below.
                    Drawable drawable = getResources().getDrawable(R.drawable.graphic_icon_start);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvTime.setCompoundDrawables(drawable, null, null, null);
                    tvTime.setText(TimeFormatter.formatDuration(elapsedSeconds));
                    pbTime.setProgress(elapsedSeconds);
                    // 到达设置时间
                    if (elapsedSeconds == currentStep.getTime()) {
                        // Reaching the step time clears all shared timer state, drops pending
                        // ticks, resets the row to idle and plays the sound. The return ends this
                        // bind right here.
                        timing = false;
                        paused = false;
                        currentStep = null;
                        handler.removeCallbacksAndMessages(null);
                        pbTime.setProgress(0);
                        tvTime.setText("开始计时");
                        playFinishSound();
                        return;
                    } else {
                        if (!paused) {
                            // In the foreground, the tick loop runs through binding: this message
                            // increments elapsedSeconds and rebinds the row, which schedules the
                            // next one unless one is already pending.
                            if (!handler.hasMessages(1))
                                handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            // While paused, no tick is scheduled and the stop icon replaces the
                            // start icon.
                            Drawable drawablePause = getResources().getDrawable(R.drawable.graphic_icon_stop);
                            drawablePause.setBounds(0, 0, drawablePause.getMinimumWidth(), drawablePause.getMinimumHeight());
                            tvTime.setCompoundDrawables(drawablePause, null, null, null);
                        }
                    }
                } else {
                    // Idle state: start icon, an empty bar and the "开始计时" label.
                    Drawable drawable = getResources().getDrawable(R.drawable.graphic_icon_start);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvTime.setCompoundDrawables(drawable, null, null, null);
                    pbTime.setProgress(0);
                    tvTime.setText("开始计时");
                }

                tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 前一个计时未完成点击其他的重置
                        if (currentStep != null && currentStep != step) {
                            // Starting a different step abandons the running one. The fields are
                            // cleared and the previous row at currentPosition is rebound to idle,
                            // and then the code below starts the new timer because timing is now
                            // false.
                            timing = false;
                            paused = false;
                            currentStep = null;
                            handler.removeCallbacksAndMessages(null);
                            adapter.notifyItemChanged(currentPosition);
                        }

                        if (timing) {
                            // For the timed step before its finish, a click toggles pause. Pending
                            // ticks are removed and the row is rebound. When resuming, that rebind
                            // finds no pending message and schedules the next tick, so counting
                            // continues from the frozen value.
                            if (currentStep != step || elapsedSeconds >= currentStep.getTime()) {
                                paused = false;
                            } else {
                                paused = !paused;
                                handler.removeCallbacksAndMessages(null);
                                adapter.notifyItemChanged(position);
                            }
                        } else {
                            // A new timer starts at zero and its first tick is sent at once, so
                            // elapsedSeconds reads 1 right after the click. With a step time of 3,
                            // the finish is reached about two seconds later.
                            elapsedSeconds = 0;
                            timing = true;
                            currentStep = step;
                            currentPosition = position;
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        };
        // Vertical list with a divider in line_split_color between steps.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        divider.setDividerColor(R.color.line_split_color);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // The flag defaults to true. Pressing ivKnow in the dialog stores false, so the dialog is
        // not shown again.
        if (DataCache.getInstance().getBoolean("isShowCourseTimeTips", true)) {
            tipsDialog.show();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The handler is created as a field while the activity is constructed, so its messages run on
     * the main thread alongside the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                elapsedSeconds += 1;
                // In the foreground, the rebind in convert schedules the next tick and handles the
                // finish. Otherwise, the finish check and rescheduling happen here.
                if (SearchHistory.isAppInForeground()) {
                    adapter.notifyItemChanged(currentPosition);
                } else {
                    // 计时时间相等则进行重置
                    if (elapsedSeconds == currentStep.getTime()) {
                        // The rebind is requested before the state is cleared, and the row is
                        // rebound with timing already false, so it shows its idle state.
                        adapter.notifyItemChanged(currentPosition);
                        timing = false;
                        paused = false;
                        currentStep = null;
                        handler.removeCallbacksAndMessages(null);
                        playFinishSound();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending ticks stops the handler from touching the adapter after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog covers the whole screen and cannot be cancelled by touch or back. Only ivKnow
     * closes it, and that also stores the flag that suppresses it later.
     */
    private void initTipsDialog() {
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setContentView(R.layout.dialog_course_time_tips);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        Window window = tipsDialog.getWindow();
        WindowManager.LayoutParams attributes = tipsDialog.getWindow().getAttributes();
        // The size comes from the screen dimensions held by FoodStandardApplication, so the dialog
        // fills the screen.
        attributes.width = FoodStandardApplication.screenWidth;
        attributes.height = FoodStandardApplication.screenHeight;
        window.setAttributes(attributes);
        tipsDialog.findViewById(R.id.ivKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().putBoolean("isShowCourseTimeTips", false);
                tipsDialog.dismiss();
            }
        });
    }

    private void playFinishSound() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This sets the device music stream to half its maximum before playing. For example, a
        // maximum of 15 gives (int) 7.5 = 7.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5), 0);
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sms_received3);
        // The player is configured and started on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array serves as a mutable counter that the inner listener can
                // change.
                final int[] loop = {0};
                mediaPlayer.setLooping(false);
                mediaPlayer.setVolume(0.5f, 0.5f); // 设置音量
                // On the first completion the sound is started once more, and the counter then
                // stops any further restart, so it plays twice in total.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (loop[0] == 0) {
                                mediaPlayer.start(); // 开始播放
                                loop[0]++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mediaPlayer.start(); // 开始播放
            }
        }).start();
    }
}
