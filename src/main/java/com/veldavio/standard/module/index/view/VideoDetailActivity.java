/*
 * Runs a video's detail screen: a 16:9 player with a cover preview sits in a collapsing app bar,
 * and a header with the title, play count, like, favorite, steps and utensils scrolls above a
 * paged comment list. onBundleReceived resolves the video id and asks the presenter for the
 * detail, which reports back through showVideoDetail, showComments, showNewCommentId,
 * showActionResult and showCollectResult; each updates both the views and the cached videoDetail.
 * Like, favorite, login and play-count changes are sent as local broadcasts, and sourceType
 * chooses the action, so the calling list can refresh its row. The orientation listener, back key,
 * full-screen button and player callbacks switch between a portrait layout and a landscape one
 * that hides the comments. A comment is built in two steps: prepareCommentRequest puts the request
 * in the input field's tag and fills pendingReply, and the dialog then submits it.
 */
package com.veldavio.standard.module.index.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.RankModel;
import com.veldavio.standard.module.index.model.entity.VideoDetail;
import com.veldavio.standard.module.index.model.entity.VideoRelated;
import com.veldavio.standard.module.index.presenter.VideoDetailPresenter;
import com.veldavio.standard.module.index.view.video.VideoDetailView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentReply;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.util.NetworkUtil;
import com.veldavio.standard.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends BaseActivity implements VideoDetailView, OnLoadMoreListener {

    /**
     * Intent extra key whose int value becomes sourceType. That value decides which local
     * broadcast, if any, follows a like, favorite or login change, and whether the preview image
     * is cropped.
     */
    public static final String FROM_WHICH_KEY = "fromWhich";

    private static final String TAG = "VideoDetailActivity";
    //分享对话框
    private Dialog shareDialog;
    //评论输入对话框
    private Dialog commentDialog;
    //提示对话框
    private Dialog tipsDialog;
    //APPBAR 布局
    private AppBarLayout appBar;
    //CollapsingToolbarLayout 布局
    private CollapsingToolbarLayout collapsingToolbar;
    //展开收起标题布局
    private LinearLayout titleLayout;
    private ImageView backIcon;
    private ImageView shareIcon;
    //折叠标题布局
    private LinearLayout topTitleLayout;
    //播放器相关
    private FrameLayout playerContainer;
    private FrameLayout playerPreContainer;
    private ImageView previewImage;
    private ImageView playIcon;
    private JCVideoPlayerStandard videoPlayer;
    //头部视图：标题、简介、播放次数
    private View headerView;
    private CircleImageView avatarImage;
    private TextView periodsText;
    private TextView descText;
    private TextView categoryText;
    private TextView playTimesText;
    /**
     * Play counts above 1000 are shown in thousands with one decimal and no unit, so 12345 plays
     * show as 12.3 in front of the play suffix.
     */
    private DecimalFormat playTimesFormat = new DecimalFormat("0.0");

    //评论列表
    private IRecyclerView commentList;
    //视频id
    private int videoId;
    //用户信息
    private UserProfile userProfile;
    /**
     * Stays 0 while no profile is cached. It is sent with the detail, like and favorite requests
     * and copied into every comment request.
     */
    private int accountId;
    //列表位置
    private int position;
    //来源
    private int sourceType;

    //收藏
    private View collectLayout;
    private ImageView collectIcon;
    private TextView collectText;
    //评论
    private View noDataView;
    private EditText commentEdit;
    private EditText inputEdit;
    private TextView commentCountText;
    private int currentPage = 1;
    /**
     * Last comment page requested. It is set back to 1 before each detail load and raised before
     * each load-more call, so the first load-more asks for page 2.
     */
    private int pageIndex;
    /**
     * Taken from the detail result in bindVideoDetail. showComments appends later pages to this
     * same list and then sets it on the adapter again.
     */
    private List<Comment> comments;
    private SimpleAdapter<Comment> commentAdapter;
    LinearLayoutManager commentLayoutManager;
    //相关推荐
    private View relatedLayout;
    private View recyclerContainer;
    private RecyclerView relatedRecyclerView;
    private LinearLayoutManager relatedLayoutManager;
    private SimpleAdapter<VideoRelated> relatedAdapter;

    private LoadMoreFooterView footerView;
    //评论类型
    private int commentType;
    /**
     * Adapter position passed to convert for the comment being replied to. showNewCommentId
     * subtracts 2 from it to find the comment in the adapter's data list.
     */
    private int commentPosition;
    //点赞
    private RelativeLayout likeNumLayout;
    private TextView likeNumText;
    private ImageView likeIcon;
    private RelativeLayout likeLayout;


    //跟photo article关联的布局
    private View courseLayout;
    private View photoArticleLayout;
    private ImageCacheView courseImage;
    private TextView stepText;
    private ImageView detailImage;
    private TextView methodText;
    private TextView detailText;

    /**
     * Listens only for REFRESH_VIDEO_DETAIL on the local broadcast bus, where refreshReceiver
     * reloads the screen when the broadcast names this video. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private void registerRefreshReceiver() {
        //注册列表刷新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_VIDEO_DETAIL");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return createVideoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        //取消锁定横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        setContentView(R.layout.activity_video_detail);

        registerRefreshReceiver();
        // Created before any comment is prepared. prepareCommentRequest still creates a new one if
        // this is null, and the dialog handlers write the typed text into it.
        pendingReply = new CommentReply();
    }

    /**
     * createPresenter delegates to this protected factory. The rest of the class casts presenter
     * to VideoDetailPresenter, so an override must return that type or a subclass of it.
     */
    protected VideoDetailPresenter createVideoPresenter() {
        return new VideoDetailPresenter(this);
    }


    @Override
    protected void onBundleReceived(Bundle bundle) {
        // Row index in the calling list. It is echoed back in the like, favorite and play-count
        // broadcasts so the caller can find the row to refresh.
        position = getIntent().getIntExtra("position", 0);
        sourceType = getIntent().getIntExtra(FROM_WHICH_KEY, 0);

        // Push intents carry the id as a string and other callers pass an int. A missing int extra
        // falls back to 0.
        if (getIntent().getBooleanExtra("fromPush", false)) {
            videoId = Integer.parseInt(getIntent().getStringExtra("videoId"));
        } else {
            videoId = getIntent().getIntExtra("videoId", 0);
        }

        // With no id in the extras, a link intent can still supply it as the videoId query
        // parameter. If the parameter is absent or not a number, the exception is swallowed,
        // videoId stays 0, and 0 is what goes to the presenter.
        if (videoId == 0) {
            if (getIntent().getData() != null) {
                try {
                    String videoIdStr = getIntent().getData().getQueryParameter("videoId");
                    videoId = Integer.parseInt(videoIdStr);
                } catch (Exception e) {
                }
            }
        }

        // A cached profile means a logged-in user. While userProfile is null, the like, favorite
        // and comment actions show the login dialog instead of acting.
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);

        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }

        // Hidden again in showVideoDetail, whether or not the detail arrives.
        showLoadingWithMessage("");

        // The detail response also carries the first page of comments, so the comment paging
        // starts again from page 1 here.
        pageIndex = 1;
        ((VideoDetailPresenter) presenter).loadVideoDetail(videoId, accountId);
    }


    @Override
    protected void initView() {
        // statusBarHeight is used by keyboardListener to correct the visible frame. rootView is
        // the content frame that it measures.
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        // Player height is 9/16 of the application's screen width, truncated to whole pixels. For
        // example, 1080 gives 1080 / 16 * 9 = 607.5, stored as 607.
        playerHeight = (int) ((FoodStandardApplication.screenWidth / 16f) * 9);
        // initTipsDialog positions its views using playerHeight, so these calls must stay after
        // playerHeight is computed.
        initCommentDialog();
        initShareDialog();
        initTipsDialog();
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) appBar.findViewById(R.id.collapseToolbar);
        titleLayout = (LinearLayout) collapsingToolbar.findViewById(R.id.llTitle);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        shareIcon = (ImageView) findViewById(R.id.ivShare);
        topTitleLayout = (LinearLayout) findViewById(R.id.llTopTitle);
        playerContainer = (FrameLayout) findViewById(R.id.lyVideoPlayer);
        playerPreContainer = (FrameLayout) playerContainer.findViewById(R.id.flVideoPlayerPre);
        previewImage = (ImageView) playerPreContainer.findViewById(R.id.ivPreImage);
        playIcon = (ImageView) playerPreContainer.findViewById(R.id.ivPlayIcon);

        playerContainer.getLayoutParams().height = playerHeight;
        // Calls startPostponedEnterTransition once the preview image is about to draw for the
        // first time.
        startTransitionOnDraw(previewImage);

        // Only these two source types crop the preview to fill its frame. Other sources keep the
        // scale type set in the layout.
        if (7 == sourceType || 5 == sourceType) {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Inflated without a parent and added at line-independent header slot of the comment list
        // further down, so the whole header, including the related list and the comment field,
        // scrolls together with the comments.
        headerView = View.inflate(this, R.layout.header_video_detail, null);
        noDataView = headerView.findViewById(R.id.llNoData);

        avatarImage = (CircleImageView) headerView.findViewById(R.id.ivAvatar);
        periodsText = (TextView) headerView.findViewById(R.id.tvPeriods);
        descText = (TextView) headerView.findViewById(R.id.tvDes);
        categoryText = (TextView) headerView.findViewById(R.id.tvCategory);
        playTimesText = (TextView) headerView.findViewById(R.id.tvPlayTimes);
        collectLayout = headerView.findViewById(R.id.rlCollect);
        collectIcon = (ImageView) headerView.findViewById(R.id.ivCollect);
        collectText = (TextView) headerView.findViewById(R.id.tvCollect);
        commentCountText = (TextView) headerView.findViewById(R.id.tvCommentNum);

        //跟photo article关联的布局
        courseLayout = headerView.findViewById(R.id.llPhotoArticleCourse);
        photoArticleLayout = headerView.findViewById(R.id.rlPhotoArticleCourse);
        relatedLayout = headerView.findViewById(R.id.viewRelated);
        courseImage = (ImageCacheView) headerView.findViewById(R.id.ivCourse);
        stepText = (TextView) headerView.findViewById(R.id.tvStep);
        detailImage = (ImageView) headerView.findViewById(R.id.ivDetail);
        methodText = (TextView) headerView.findViewById(R.id.tvMethod);
        detailText = (TextView) headerView.findViewById(R.id.tvDetail);

        //相关推荐
        recyclerContainer = headerView.findViewById(R.id.llRecyclerView);
        relatedRecyclerView = (RecyclerView) headerView.findViewById(R.id.mRecyclerView);
        DividerDecoration simpleDecoration = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        simpleDecoration.setColorRes(R.color.line_split_color);
        simpleDecoration.setDividerHeight(0.8f);
        relatedRecyclerView.addItemDecoration(simpleDecoration);
        // Each utensil row opens RelatedToolActivity and passes the row's whole VideoRelated
        // object as the videoRelated extra.
        relatedAdapter = new SimpleAdapter<VideoRelated>(this, R.layout.rv_item_video_related, new ArrayList<VideoRelated>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final VideoRelated item, int position) {
                ImageCacheView iv = (ImageCacheView) holder.getView(R.id.ivUtensil);
                if (!StringUtil.isEmpty(item.getIcon())) {
                    iv.setImageSrc(item.getIcon());
                }
                holder.setText(R.id.tvName, item.getName());

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VideoDetailActivity.this, RelatedToolActivity.class);
                        intent.putExtra("videoRelated", item);
                        startActivity(intent);
                    }
                });
            }
        };
        relatedLayoutManager = new LinearLayoutManager(this);
        relatedLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        relatedRecyclerView.setLayoutManager(relatedLayoutManager);
        relatedRecyclerView.setAdapter(relatedAdapter);

        //点赞
        likeIcon = (ImageView) headerView.findViewById(R.id.ivLike);
        likeNumText = (TextView) headerView.findViewById(R.id.tvLikeNum);
        likeLayout = (RelativeLayout) headerView.findViewById(R.id.rlLike);
        likeNumLayout = (RelativeLayout) headerView.findViewById(R.id.rlLikeNum);

        commentList = (IRecyclerView) findViewById(R.id.rvComments);
        commentEdit = (EditText) headerView.findViewById(R.id.etContent);


        commentAdapter = new SimpleAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList<Comment>()) {

            @Override
            protected void convert(RecyclerViewHolder holder, final Comment comment, final int position) {
                holder.setText(R.id.tvUserName, comment.getAccountName());
                holder.setText(R.id.tvComment, comment.getContent());
                // Converts the stored time from yyyy-MM-dd HH:mm:ss to MM-dd HH:mm, which drops
                // the year and the seconds.
                holder.setText(R.id.tvDate, DateUtils.convertFormat("yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm", comment.getCreateTime()));
                final ImageView iv = (ImageView) holder.getView(R.id.ivCommentIcon);
                // The comment is stored on the icon, so the click reads the item currently bound
                // to the view. position, in contrast, is the value captured when this row was last
                // bound.
                iv.setTag(comment);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userProfile == null) {
                            showLoginDialog();
                        } else {
                            Comment tappedComment = (Comment) v.getTag();
                            // Type 2 is a reply to the comment itself. The dialog opens only after
                            // the request is stored in the input field's tag.
                            prepareCommentRequest(tappedComment, null, 2, position);
                            showCommentInput();
                        }
                    }
                });

                CircleImageView avatarView = (CircleImageView) holder.getView(R.id.ivUser);
                if (!StringUtil.isEmpty(comment.getAvatar())) {
                    // The else branch resets recycled rows that last showed another user's avatar.
                    com.bumptech.glide.Glide.with(VideoDetailActivity.this).load(comment.getAvatar()).into(avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.bg_xiaomorentu);
                }

                LinearLayout replyLayout = (LinearLayout) holder.getView(R.id.comment_replay_layout);
                // Rows are recycled, so the reply views added for the previous comment are removed
                // before this comment's replies are added.
                replyLayout.removeAllViews();


                if (!CollectionUtils.isEmpty(comment.getCommentReplies())) {
                    for (CommentReply r : comment.getCommentReplies()) {
                        replyLayout.addView(buildReplyView(comment, r, position));
                        replyLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    replyLayout.setVisibility(View.GONE);
                }

                // Only visibility is set here. Pictures are separated by semicolons, so "a;b"
                // gives two entries and shows the grid, while a string of separators only, such as
                // ";", splits to an empty array and hides it.
                FullGridView gridView = (FullGridView) holder.getView(R.id.ivCommentPhoto);
                String pictures = comment.getPicture();
                String[] photoArr = null;
                if (!StringUtil.isEmpty(pictures)) {
                    photoArr = pictures.split(";");
                }

                if (photoArr == null || photoArr.length == 0) {
                    gridView.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        };
        commentList.setIAdapter(commentAdapter);
        commentLayoutManager = new LinearLayoutManager(this);
        commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(commentLayoutManager);
        // The related list lives inside the header of the comment list, so the outer list does all
        // the scrolling.
        relatedRecyclerView.setNestedScrollingEnabled(false);
        // Adding the header shifts every comment row's adapter position relative to the data list.
        commentList.addHeaderView(headerView);


        //加载更多布局
        footerView = (LoadMoreFooterView) commentList.getLoadMoreFooterView();
        // Stays hidden until bindVideoDetail finds at least one comment.
        footerView.setVisibility(View.GONE);

        //关闭item变更动画
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) commentList.getItemAnimator();
        // Without change animations, the notifyItemChanged call after a reply rebinds the row
        // without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        //加载更多监听
        commentList.setOnLoadMoreListener(this);
        commentList.setIAdapter(commentAdapter);

        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videoPlayer);
        // The choice follows the current display shape, not the requested orientation. Taller than
        // wide counts as portrait and switches to sensor landscape; otherwise it switches to
        // sensor portrait. Clearing allowLandscape stops the orientation listener from asking for
        // portrait again while the phone is still held upright, and the listener sets the flag
        // back once it sees a landscape angle. allowPortrait works the same way in the other
        // direction.
        videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "getRequestedOrientation()" + getRequestedOrientation());
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;//获取屏幕分辨率宽度
                screenHeight = displayMetrics.heightPixels;
                //是竖屏状态 点击旋转为横屏
                if (screenHeight > screenWidth) {
                    allowLandscape = false;
                    setToolbarScrollable(true);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    allowPortrait = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });

        videoPlayer.getLayoutParams().height = playerHeight;
        // The listener is set on the player class rather than on this player instance.
        JCVideoPlayerStandard.setJcUserAction(userActionListener);
        // Enabled here and again in each onResume, and disabled in onPause.
        initOrientationListener();
    }

    /**
     * Current display size, read again from the display metrics before each orientation decision.
     */
    private int screenWidth;
    private int screenHeight;
    //是否允许竖屏
    private boolean allowPortrait = true;
    /**
     * Cleared when the user forces landscape. While it is false, the orientation listener does not
     * ask for portrait.
     */
    private boolean allowLandscape = true;

    /**
     * The listener removes itself on the first pre-draw, so it runs once, and returning true lets
     * that frame draw. Below API 21 it does nothing else.
     */
    private void startTransitionOnDraw(final View viewToDraw) {
        viewToDraw.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        viewToDraw.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (Build.VERSION.SDK_INT >= 21)
                            startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Bottom input bar for comments and replies. The keyboard's send action and the confirm button
     * both reject empty text and submit otherwise; the send path also hides the keyboard first.
     */
    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.inputDialog);
        commentDialog.setContentView(R.layout.layout_live_comment);
        TextView confirmButton = (TextView) commentDialog.findViewById(R.id.confrim_btn);
        inputEdit = (EditText) commentDialog.findViewById(R.id.input_message);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden first, then the same checks as the confirm button run.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
                    if (imm.isActive()) {
                        //如果开启,强制关闭键盘，即关闭软键盘
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                0);
                    }
                    if (StringUtil.isEmpty(inputEdit.getText().toString())) {
                        inputEdit.setText("");
                        showShortToast("请输入内容");
                    } else {
                        // prepareCommentRequest stored the request as this tag. The text goes into
                        // both the request and pendingReply, which showNewCommentId reads once the
                        // server returns the new id.
                        CommentRequest commentRequest = (CommentRequest) inputEdit.getTag();
                        pendingReply.setContent(inputEdit.getText().toString());
                        commentRequest.setContent(inputEdit.getText().toString());
                        ((VideoDetailPresenter) presenter).submitComment(commentRequest);
                        commentDialog.dismiss();
                        // true only when the send action was consumed by a submit. Other actions,
                        // and an empty send, return false so default handling continues.
                        return true;
                    }
                }
                return false;
            }
        });

        commentDialog.findViewById(R.id.dividerLine).setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(inputEdit.getText().toString())) {
                    inputEdit.setText("");
                    showShortToast("请输入内容");
                } else {
                    CommentRequest commentRequest = (CommentRequest) inputEdit.getTag();
                    pendingReply.setContent(inputEdit.getText().toString());
                    commentRequest.setContent(inputEdit.getText().toString());
                    ((VideoDetailPresenter) presenter).submitComment(commentRequest);
                    commentDialog.dismiss();
                }
            }
        });

        // The window is stretched to the full application width and 50 dp high, then pinned to the
        // bottom of the screen.
        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
        params.width = FoodStandardApplication.screenWidth;
        params.height = DensityUtils.dp2px(this, 50);
        commentDialog.getWindow().setAttributes(params);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);

        // Each platform icon routes to this activity's onClick, which picks the platform constant
        // for shareTo.
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
    }


    //初始化提示对话框
    private void initTipsDialog() {
        // Full-screen guide overlay that cannot be cancelled. The title box is 70 dp square and
        // placed 128 dp in from the right edge, just below the player. At density 3 on a 1080 px
        // screen its left margin is 1080 - 384 = 696. The image sits 30 dp from the left and 8 dp
        // below the player.
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setContentView(R.layout.dialog_video_detail_tips);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        Window window = tipsDialog.getWindow();
        WindowManager.LayoutParams params = tipsDialog.getWindow().getAttributes();

        LinearLayout tipsTitle = (LinearLayout) tipsDialog.findViewById(R.id.llTitle);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 70), DensityUtils.dp2px(this, 70));
        titleParams.setMargins(FoodStandardApplication.screenWidth - DensityUtils.dp2px(this, 128f), playerHeight, 0, 0);
        tipsTitle.setLayoutParams(titleParams);

        ImageView ivTips = (ImageView) tipsDialog.findViewById(R.id.ivTips);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.setMargins(DensityUtils.dp2px(this, 30), playerHeight + DensityUtils.dp2px(this, 8f), 0, 0);
        ivTips.setLayoutParams(tipsParams);

        params.width = FoodStandardApplication.screenWidth;
        params.height = FoodStandardApplication.screenHeight;
        window.setAttributes(params);

        tipsDialog.findViewById(R.id.ivKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false here stops bindVideoDetail from showing the overlay again. Because
                // the dialog is not cancelable, this button is its only way out.
                DataCache.getInstance().put("isShowVideoDetailTips", false);
                tipsDialog.dismiss();
            }
        });
    }


    @Override
    protected void initData() {
        shareIcon.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after it. Share,
        // favorite and like stay disabled until showVideoDetail has a detail to act on.
        shareIcon.setClickable(false);

        //跟photoarticle相关的点击事件
        photoArticleLayout.setOnClickListener(this);

        collectLayout.setOnClickListener(this);
        collectLayout.setClickable(false);

        likeLayout.setOnClickListener(this);
        likeLayout.setClickable(false);

        titleLayout.setOnClickListener(this);
        commentEdit.setOnClickListener(this);

        // Counts as collapsed when the offset reaches the full scroll range, for example offset
        // -500 with a range of 500. isCollapsed makes sure updateCollapsedState runs only when the
        // state changes. A zero range returns early, and a fully expanded bar, at offset 0, leaves
        // the state as the last partial scroll set it.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e(TAG, "verticalOffset:" + verticalOffset + ", scoll range:" + appBarLayout.getTotalScrollRange());
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                if (totalScrollRange == 0) {
                    return;
                }
                if (verticalOffset == 0) {
                    //展开完毕
                    Log.e(TAG, "已经展开完毕");
                } else if (Math.abs(verticalOffset) >= totalScrollRange) {
                    if (!isCollapsed) {
                        isCollapsed = true;
                        Log.e(TAG, "状态栏收缩");
                        updateCollapsedState(isCollapsed);
                    }
                } else {
                    if (isCollapsed) {
                        isCollapsed = false;
                        Log.e(TAG, "折叠完毕");
                        updateCollapsedState(isCollapsed);
                    }
                }
            }
        });

        backIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        playerPreContainer.setOnClickListener(this);
    }

    /**
     * Collects the author and @-target names when a reply is prepared, and the text when it is
     * submitted. showNewCommentId reads it afterwards to build the locally shown reply.
     */
    private CommentReply pendingReply;
    // 构建回复 view
    private TextView buildReplyView(Comment comment, CommentReply reply, final int position) {
        // Builds one reply line as HTML: the author in orange, then the reply label and the target
        // name when the target differs from the author, then a colon and the text. Every name and
        // the text pass through htmlText, so markup typed by users is shown literally.
        TextView textView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        final StringBuilder builder = new StringBuilder();
        builder.append(wrapColor(R.color.orange, htmlText(reply.getAccountName()) + " "));
        if (comment != null && reply != null &&
                !StringUtil.isEmpty(reply.getAtAccountName()) &&
                !StringUtil.isEmpty(reply.getAccountName()) &&
                !reply.getAccountName().equals(reply.getAtAccountName())) {
            builder.append(wrapColor(R.color.commentColor, getString(R.string.reply) + htmlText(reply.getAtAccountName())));
        }
        builder.append(": ").append(wrapColor(R.color.z2, htmlText(StringUtil.safeText(reply.getContent()))));

        textView.setText(Html.fromHtml(builder.toString()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Stored under two tag keys so the click can read both the parent comment and this reply.
        textView.setTag(R.id.article_comment_info, comment);
        textView.setTag(R.id.article_comment_replys, reply);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userProfile == null) {
                    showLoginDialog();
                } else {
                    Comment tappedComment = (Comment) v.getTag(R.id.article_comment_info);
                    CommentReply tappedReply = (CommentReply) v.getTag(R.id.article_comment_replys);
                    // Type 3 is a reply to a reply. The parent comment's id is still used as
                    // replyTo, and the reply's id becomes lastReplyTo.
                    prepareCommentRequest(tappedComment, tappedReply, 3, position);
                    showCommentInput();
                }
            }
        });

        return textView;
    }

    /**
     * Builds the request the comment dialog will submit and records commentPosition and
     * commentType for showNewCommentId. Type 1 comments on the video. Type 2 replies to a comment
     * and uses its id as both replyTo and lastReplyTo. Type 3 replies to a reply, with replyTo set
     * to the parent comment and lastReplyTo set to that reply. For types 2 and 3, the target's
     * name goes into pendingReply and the hint.
     */
    private void prepareCommentRequest(Comment comment, CommentReply reply, int type, int position) {
        commentPosition = position;
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setType("VIDEO");
        commentRequest.setDetailId(videoId);
        commentRequest.setAccountId(accountId);
        if (pendingReply == null) {
            pendingReply = new CommentReply();
        }
        //评论
        if (1 == type) {
            inputEdit.setHint("说点什么");
            commentType = 1;
            commentRequest.setCommentType(1);
        }
        //回复评论
        else if (2 == type && comment != null) {
            inputEdit.setHint(getResources().getString(R.string.reply) + comment.getAccountName());
            commentRequest.setCommentType(2);
            commentType = 2;
            commentRequest.setLastReplyTo(comment.getCommentId());
            commentRequest.setReplyTo(comment.getCommentId());
            commentRequest.setAtAccountId(comment.getAccountId());
            pendingReply.setAtAccountName(comment.getAccountName());
        }
        //回复回复
        else if (3 == type) {
            inputEdit.setHint(getResources().getString(R.string.reply) + reply.getAccountName());
            commentRequest.setLastReplyTo(reply.getReplyId());
            commentRequest.setCommentType(3);
            commentRequest.setAtAccountId(reply.getAccountId());
            commentRequest.setReplyTo(comment.getCommentId());
            commentType = 3;
            pendingReply.setAtAccountName(reply.getAccountName());
        }

        // Set for every type. userProfile must be non-null here, and each caller checks login
        // before calling this method.
        pendingReply.setAccountId(accountId);
        pendingReply.setAccountName(userProfile.getNickname());

        // The request reaches the dialog's submit handlers only through this tag, so each dialog
        // opening must be preceded by this call.
        inputEdit.setTag(commentRequest);
    }

    /**
     * String.valueOf turns a null name into the text "null" rather than throwing, and htmlEncode
     * escapes characters such as < and &.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Formats the color int as uppercase hex and keeps everything after the first two digits, the
     * alpha byte, because font tags take only RGB. For example, 0xFFFF8800 formats as FFFF8800 and
     * becomes FF8800.
     */
    public String wrapColor(int colorResource, String text) {
        return String.format("<font color=\"#%s\">", String.format("%X", getResources().getColor(colorResource)).substring(2)) + text + "</font>";
    }

    /**
     * Collapsed shows the title row and 20 dp dark icons. Expanded hides the title with INVISIBLE,
     * which keeps its space, and uses 27 dp light icons. Only the layout params are changed; the
     * new sizes show up on the next layout pass.
     */
    private void updateCollapsedState(boolean isCollapsed) {
        if (isCollapsed) {
            Log.e(TAG, "isCollapsed--收缩-" + isCollapsed);
            titleLayout.setVisibility(View.VISIBLE);
            backIcon.setImageResource(R.drawable.icon_back);
            backIcon.getLayoutParams().height = DensityUtils.dp2px(this, 20);
            shareIcon.getLayoutParams().width = DensityUtils.dp2px(this, 20);
            shareIcon.setImageResource(R.drawable.video_nav_share2);
        } else {
            Log.e(TAG, "isCollapsed--展开-" + isCollapsed);
            titleLayout.setVisibility(View.INVISIBLE);
            backIcon.setImageResource(R.drawable.video_back);
            shareIcon.setImageResource(R.drawable.video_share);
            backIcon.getLayoutParams().height = DensityUtils.dp2px(this, 27);
            shareIcon.getLayoutParams().width = DensityUtils.dp2px(this, 27);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In landscape, back returns to portrait and clears allowPortrait so the listener does
            // not turn the screen back while the phone is still sideways. In portrait it leaves
            // the screen. On API 21 and up the preview is shown again before
            // finishAfterTransition, so the return transition runs on the cover image.
            case R.id.ivBack:
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;//获取屏幕分辨率宽度
                screenHeight = displayMetrics.heightPixels;
                Log.e(TAG, "mWidth" + screenWidth + "mHeight" + screenHeight);
                //是横屏状态 点击返回变竖屏
                if (screenHeight < screenWidth) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    allowPortrait = false;
                } else {//是竖屏状态 点击返回退出播放页
                    if (Build.VERSION.SDK_INT >= 21) {
                        playerPreContainer.setVisibility(View.VISIBLE);
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
                break;
            // Reachable only after showVideoDetail has made the icon clickable, so videoDetail is
            // set by the time shareTo reads it.
            case R.id.ivShare:
                shareDialog.show();
                break;
            case R.id.ivQQ:
                shareTo(ShareHelper.platformQq);
                break;
            case R.id.ivWeixin:
                shareTo(ShareHelper.platformWeixin);
                break;
            case R.id.ivCircle:
                shareTo(ShareHelper.platformCircle);
                break;
            case R.id.ivSina:
                shareTo(ShareHelper.platformSina);
                break;
            case R.id.rlCollect:
                if (userProfile == null) {
                    showLoginDialog();
                } else {
                    // Sends the opposite of the current favorite state. The UI is only updated
                    // after showCollectResult reports success.
                    if (!videoDetail.isCollectStatus()) {
                        ((VideoDetailPresenter) presenter).changeDetailFavorite(videoId, accountId, true);
                    } else {
                        ((VideoDetailPresenter) presenter).changeDetailFavorite(videoId, accountId, false);
                    }
                }
                break;
            // The header's comment field does not take input itself; it opens the bottom dialog as
            // a type 1 request on an empty Comment at position 0.
            case R.id.etContent:
                if (userProfile == null) {
                    showLoginDialog();
                } else {
                    prepareCommentRequest(new Comment(), null, 1, 0);
                    showCommentInput();
                }
                break;
            // Sends the opposite of the current like state. The icon and count change only in
            // showActionResult.
            case R.id.rlLike:
                if (userProfile == null) {
                    showLoginDialog();
                } else {
                    if (!videoDetail.isLikeStatus()) {
                        ((VideoDetailPresenter) presenter).changeDetailPraise(videoId, accountId, true);
                    } else {
                        ((VideoDetailPresenter) presenter).changeDetailPraise(videoId, accountId, false);
                    }
                }
                break;
            case R.id.ivPlayIcon:
                //关闭状态栏区域滑动
                setToolbarScrollable(true);
                onPlayClicked();
                break;
            // Tapping the collapsed title expands the bar and starts the player directly, without
            // the network prompt or recordPlay that the play icon goes through.
            case R.id.llTitle:
                playerPreContainer.setVisibility(View.GONE);
                isCollapsed = false;
                //关闭状态栏区域滑动
                setToolbarScrollable(true);
                updateCollapsedState(isCollapsed);
                appBar.setExpanded(true);//展开
                videoPlayer.startVideo();
                break;

            case R.id.rlPhotoArticleCourse:
                Intent intent = new Intent(this, PhotoArticleActivity.class);
                // The step list is cast to Serializable and passed to PhotoArticleActivity as the
                // article extra.
                intent.putExtra("article", (Serializable) (videoDetail.getStepContent()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shares the video as a web page built from its name, description, a link holding videoId, and
     * the cover picture. All three outcomes hide the loading indicator. Only success closes the
     * share dialog and reports the share to RankModel; an error or a cancel leaves the dialog open
     * for another try.
     */
    private void shareTo(String platform) {
        ShareHelper.getInstance().shareWebUrl(this,
                videoDetail.getName(),
                videoDetail.getDescription(),
                String.format("http://h5.foodapp.example/#/TopicDetail?videoId=%s", videoId),
                videoDetail.getCoverPicture(), new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        showLoadingWithMessage("");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        hideLoading();
                        shareDialog.dismiss();
                        showShortToast("分享成功");
                        new RankModel().countShares(videoId);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        hideLoading();
                        showShortToast("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        hideLoading();
                        showShortToast("取消分享");
                    }
                }, platform);
    }

    /**
     * true sets only SNAP, and without SCROLL the app bar stays fixed, which pins the player while
     * a video plays. false sets SCROLL with EXIT_UNTIL_COLLAPSED, so the bar can collapse down to
     * the toolbar. runOnUiThread lets player callbacks call this from any thread; on the main
     * thread the runnable runs at once.
     */
    private void setToolbarScrollable(final boolean isScrollable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                final int flags;
                if (isScrollable) {
                    flags = AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
                } else {
                    flags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED;
                }
                params.setScrollFlags(flags);
                // A relayout is needed for the new scroll flags to take effect.
                collapsingToolbar.requestLayout();
            }
        });
    }

    @Override
    public void showVideoDetail(VideoDetail result) {
        // A null result shows a toast and closes the screen. Otherwise the buttons disabled in
        // initData become usable, and videoDetail is stored before binding so the click handlers
        // can read it.
        hideLoading();
        if (result == null) {
            showShortToast("加载失败,请稍后重试");
            finish();
            return;
        }
        collectLayout.setClickable(true);
        likeLayout.setClickable(true);
        shareIcon.setClickable(true);
        videoDetail = result;
        bindVideoDetail(result);
    }

    @Override
    public void showComments(List<Comment> results) {
        // An empty page shows the end state only when comments are already listed, and shows
        // nothing otherwise. A non-empty page is appended to comments and the whole list is
        // rebound.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        if (CollectionUtils.isEmpty(results)) {
            if (!CollectionUtils.isEmpty(commentAdapter.getData())) {
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            }
            return;
        } else {
            comments.addAll(results);
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNewCommentId(Integer id) {

        // A null or zero id means the post failed. On success, the new item is built locally from
        // pendingReply instead of reloading the list.
        if (id != null && id != 0) {
            // For replies, the new reply goes at the end of the parent comment's reply list, and
            // the list is created if the comment had none. Only that row is rebound. For example,
            // a reply prepared at position 3 updates data item 1.
            if (commentType == 2 || commentType == 3) {
                CommentReply commentReply = new CommentReply();
                commentReply.setAccountId(pendingReply.getAccountId());
                commentReply.setReplyId(id);
                commentReply.setAccountName(pendingReply.getAccountName());
                commentReply.setAtAccountName(pendingReply.getAtAccountName());
                commentReply.setContent(pendingReply.getContent());
                commentReply.setAccountId(pendingReply.getAccountId());
                if (commentAdapter.getData().get(commentPosition - 2).getCommentReplies() == null) {
                    List<CommentReply> replyList = new ArrayList<>();
                    commentAdapter.getData().get(commentPosition - 2).setCommentReplies(replyList);
                }
                commentAdapter.getData().get(commentPosition - 2).getCommentReplies().add(commentReply);
                commentAdapter.notifyItemChanged(commentPosition - 2);
            } else {
                // A top-level comment is stamped with the current time in the server's format,
                // placed first, and raises the header count by one, for example from 12 to 13.
                String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Comment comment = new Comment();
                comment.setCreateTime(createTime);
                comment.setCommentId(id);
                comment.setAccountId(accountId);
                comment.setAccountName(userProfile.getNickname());
                comment.setAvatar(userProfile.getAvatar());
                comment.setContent(pendingReply.getContent());
                commentAdapter.getData().add(0, comment);
                commentAdapter.notifyDataSetChanged();
                videoDetail.setCommentAmount(videoDetail.getCommentAmount() + 1);
                commentCountText.setText("评论  (" + videoDetail.getCommentAmount() + ")");
            }
            // The input is cleared so the next dialog opens empty. The no-comment view is hidden
            // because at least one comment now exists.
            inputEdit.setText("");
            noDataView.setVisibility(View.GONE);
        } else {
            showShortToast("评论失败,请重试");
        }
    }

    @Override
    public void showActionResult(boolean result, String msg) {
        // Flips from the like state held before the request: not liked becomes liked with the
        // count plus one, and liked becomes not liked with the count minus one.
        if (!result) {
            showShortToast(msg);
        } else {
            if (!videoDetail.isLikeStatus()) {
                showShortToast("成功添加好食");
                likeIcon.setImageResource(R.drawable.video_btn_good_select);
                videoDetail.setLikeStatus(true);
                videoDetail.setLikeNum(videoDetail.getLikeNum() + 1);
                // Right padding shrinks as the count gains digits: up to 10 gets 9 dp, 11 to 100
                // gets 7 dp, 101 to 1000 gets 4 dp, and above 1000 gets none. For example, 100
                // gets 7 dp and 101 gets 4 dp.
                if (videoDetail.getLikeNum() > 1000) {
                    likeNumLayout.setPadding(0, 0, 0, 0);
                } else if (videoDetail.getLikeNum() > 100) {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 4f), 0);
                } else if (videoDetail.getLikeNum() > 10) {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 7f), 0);
                } else {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 9f), 0);
                }
                likeNumText.setText("" + videoDetail.getLikeNum());
            } else {
                showShortToast("成功移除好食");
                likeIcon.setImageResource(R.drawable.video_btn_good);
                videoDetail.setLikeStatus(false);
                videoDetail.setLikeNum(videoDetail.getLikeNum() - 1);
                if (videoDetail.getLikeNum() > 1000) {
                    likeNumLayout.setPadding(0, 0, 0, 0);
                } else if (videoDetail.getLikeNum() > 100) {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 4f), 0);
                } else if (videoDetail.getLikeNum() > 10) {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 7f), 0);
                } else {
                    likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 9f), 0);
                }
                likeNumText.setText("" + videoDetail.getLikeNum());
            }

            // Only source type 6 gets a like broadcast. It carries the row position, the new state
            // and isRefreshLike true.
            if (6 == sourceType) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("status", videoDetail.isLikeStatus());
                if (6 == sourceType) {
                    intent.putExtra("isRefreshLike", true);
                    intent.setAction("REFRESH_CATEGORY_VIDEO_STATE");
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void showCollectResult(boolean result, String msg) {
        // Result of a favorite toggle. It flips from the state before the change, the same way the
        // like handler does.
        if (!result) {
            showShortToast(msg);
        } else {
            if (!videoDetail.isCollectStatus()) {
                showShortToast("成功收藏");
                collectIcon.setImageResource(R.drawable.article_btn_collect_select);
                videoDetail.setCollectStatus(true);
                collectText.setText("已收藏");
            } else {
                showShortToast("成功取消收藏");
                collectIcon.setImageResource(R.drawable.article_btn_collect);
                videoDetail.setCollectStatus(false);
                collectText.setText("收藏");
            }

            // Each of source types 6 to 9 gets its own action, and other sources send nothing.
            // Types 6 and 9 add isRefreshLike false, the same extra that the like broadcast sets
            // to true for type 6.
            if (8 == sourceType || 9 == sourceType || 6 == sourceType || 7 == sourceType) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("status", videoDetail.isCollectStatus());
                if (8 == sourceType) {
                    intent.setAction("REFRESH_SEARCH_VIDEO_STATE");
                } else if (9 == sourceType) {
                    intent.putExtra("isRefreshLike", false);
                    intent.setAction("REFRESH_VIDEO_TOP_STATE");
                } else if (6 == sourceType) {
                    intent.putExtra("isRefreshLike", false);
                    intent.setAction("REFRESH_CATEGORY_VIDEO_STATE");
                } else if (7 == sourceType) {
                    intent.setAction("REFRESH_MY_VIDEO_STATE");
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void updateLoginState() {
        // Re-reads the profile after a login and reloads the detail so the like and favorite
        // states belong to this account. If no profile is cached, accountId keeps its previous
        // value.
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);

        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        ((VideoDetailPresenter) presenter).loadVideoDetail(videoId, accountId);
        // Login broadcasts go to source types 8, 9 and 6 and carry only isUpdateLoginState, with
        // no position.
        if (8 == sourceType || 9 == sourceType || 6 == sourceType) {
            Intent intent = new Intent();
            intent.putExtra("isUpdateLoginState", true);
            if (8 == sourceType) {
                intent.setAction("REFRESH_SEARCH_VIDEO_STATE");
            } else if (9 == sourceType) {
                intent.setAction("REFRESH_VIDEO_TOP_STATE");
            } else if (6 == sourceType) {
                intent.setAction("REFRESH_CATEGORY_VIDEO_STATE");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Runs on every detail load, including reloads from the refresh broadcast and from login. It
     * sets up the player and may start it, fills the header texts, counts, steps, utensils and
     * comments, sets up load-more, and finally shows the tips overlay while its flag is unset.
     */
    private void bindVideoDetail(VideoDetail result) {
        if (result != null) {
            if (!StringUtil.isEmpty(result.getCoverPicture())) {
                // The cover is requested at screen width by a 16:9 height, in whole pixels, so 1080
                // gives 1080 * 9 / 16 = 607.
                com.bumptech.glide.Glide.with(this).load(result.getCoverPicture()).centerCrop().override(FoodStandardApplication.screenWidth, FoodStandardApplication.screenWidth * 9 / 16)
                        .placeholder(R.drawable.home_default_pic).into(previewImage);
            }
            TextView titleText = (TextView) titleLayout.findViewById(R.id.tvTitle);
            titleText.setText(result.getName());
            try {
                if (!StringUtil.isEmpty(result.getVideoUrl())) {
                    // Sets the stream up in the normal in-page layout with an empty title.
                    videoPlayer.setUp(result.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");

                    // On WiFi (network type 1), playback starts at once without the preview
                    // or the data-use prompt. onPlayClicked makes the same exception.
                    if (FoodStandardApplication.getInstance().getNetworkType() == 1) {
                        recordPlay();
                        playerPreContainer.setVisibility(View.GONE);
                        videoPlayer.startVideo();
                    }

                }
            } catch (NoSuchMethodError noSuchMethodError) {
            }
        }

        periodsText.setText(result.getName());
        categoryText.setText(result.getCategoryName());
        descText.setText(result.getDescription());
        // The threshold is strict: 1000 shows as 1000, while 1001 becomes 1.001 and shows as 1.0.
        if (result.getPlayTimes() > 1000) {
            playTimesText.setText(playTimesFormat.format(result.getPlayTimes() / 1000f) + "次播放");
        } else {
            playTimesText.setText(result.getPlayTimes() + "次播放");
        }
        // Same padding steps as in showActionResult, so the count lines up the same way on load
        // and after a like.
        if (result.getLikeNum() > 1000) {
            likeNumLayout.setPadding(0, 0, 0, 0);
        } else if (result.getLikeNum() > 100) {
            likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 4f), 0);
        } else if (result.getLikeNum() > 10) {
            likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 7f), 0);
        } else {
            likeNumLayout.setPadding(0, 0, DensityUtils.dp2px(this, 9f), 0);
        }

        likeNumText.setText("" + result.getLikeNum());
        // The course block shows the first step's picture and the first step text that is not
        // empty, with all spaces and tabs removed. For example, an empty step followed by "Cut
        // the\tonion" shows Cuttheonion.
        if (!CollectionUtils.isEmpty(result.getStepContent())) {
            courseLayout.setVisibility(View.VISIBLE);
            courseImage.setImageSrc(result.getStepContent().get(0).getPicture());
            for (int i = 0; i < result.getStepContent().size(); i++) {
                if (!StringUtil.isEmpty(result.getStepContent().get(i).getContent())) {
                    String content = result.getStepContent().get(i).getContent().replace(" ", "").replace("\t", "");
                    methodText.setText(content);
                    break;
                }
            }
        }
        if (!CollectionUtils.isEmpty(result.getUtensils())) {
            relatedLayout.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.VISIBLE);
            // Utensils replace the list shown before, so a reload does not repeat them.
            relatedAdapter.getData().clear();
            relatedAdapter.getData().addAll(result.getUtensils());
            relatedAdapter.notifyDataSetChanged();
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        boolean isLike = result.isLikeStatus();
        likeIcon.setImageResource(isLike ? R.drawable.video_btn_good_select : R.drawable.video_btn_good);
        likeIcon.setTag(isLike);
        if (result.isCollectStatus()) {
            collectText.setText("已收藏");
            collectIcon.setImageResource(R.drawable.article_btn_collect_select);
        } else {
            collectText.setText("收藏");
            collectIcon.setImageResource(R.drawable.article_btn_collect);
        }
        commentCountText.setText("评论  (" + result.getCommentAmount() + ")");

        // The header avatar is the logged-in user's own, shown next to the comment field, with the
        // default image when there is none.
        if (userProfile != null && !StringUtil.isEmpty(userProfile.getAvatar())) {
            com.bumptech.glide.Glide.with(this).load(userProfile.getAvatar()).into(avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.bg_xiaomorentu);
        }

        coverUrl = result.getCoverPicture();
        videoName = result.getName();

        // The footer is shown only when the detail came with comments; otherwise the no-comment
        // view takes its place.
        comments = result.getComments();
        if (!CollectionUtils.isEmpty(comments) && comments.size() !=0) {
            noDataView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);

        }

        if (!CollectionUtils.isEmpty(comments)) {
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }
        //设置加载更多控制
        if (pageIndex == 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) commentList.getLayoutManager();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (firstItem + 1 == commentAdapter.getData().size()) {
                commentList.setLoadMoreEnabled(false);
            }
        }
        // Shown on every load until the overlay's button stores false.
        if (DataCache.getInstance().getBoolean("isShowVideoDetailTips", true)) {
            tipsDialog.show();
        }
    }

    /**
     * The keyboard is requested 500 ms later from a Timer thread, after the dialog has had time to
     * attach its window. keyboardListener closes the dialog again once the keyboard goes away.
     */
    private void showCommentInput() {
        commentDialog.show();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEdit, 0);
            }
        }, 500);
    }

    /**
     * Last loaded detail, null until showVideoDetail succeeds. The like, favorite and play
     * handlers update its flags and counts along with the views.
     */
    private VideoDetail videoDetail;
    private String coverUrl;
    private String videoName;

    //判断是否收缩状态
    private boolean isCollapsed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the listener that onPause switched off, then resumes the shared media player.
        // Any exception from the player is ignored.
        if (orientationListener != null) {
            orientationListener.enable();
        }
        try {
            JCMediaManager.instance().mediaPlayer.start();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unpins the app bar and pauses the shared media player. Any exception is ignored so that
        // the orientation listener is still disabled afterwards.
        try {
            setToolbarScrollable(false);
            JCMediaManager.instance().mediaPlayer.pause();
        } catch (Exception e) {
            // ignore
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }


    private void onPlayClicked() {
        // With no network there is only a toast. The data-use prompt is needed when nobody is
        // logged in, or when the account has no stored flag under its id followed by
        // isNoWifiWatchVideo, for example 42isNoWifiWatchVideo for account 42. Every path that
        // starts playback calls recordPlay and hides the preview first.
        if (!NetworkUtil.isNetworkAvailable()) {
            showShortToast("当前网络连接不可用, 请稍后再试");
        } else {
            boolean shouldCheck = false;
            if (userProfile != null) {
                shouldCheck = !DataCache.getInstance().getBoolean(userProfile.getAccountId() + "isNoWifiWatchVideo", false);
            } else {
                shouldCheck = true;
            }

            if (shouldCheck) {
                // WiFi (network type 1) plays without the prompt, matching the auto-play in
                // bindVideoDetail.
                if (FoodStandardApplication.getInstance().getNetworkType() != 1) {
                    showChoiceDialogWithDismiss("提示", "当前非WIFI网络, 继续播放可能产生流量费用,是否继续播放?",
                            "继续播放", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    recordPlay();
                                    playerPreContainer.setVisibility(View.GONE);
                                    videoPlayer.startVideo();
                                }
                            }, null, null);
                } else {
                    recordPlay();
                    playerPreContainer.setVisibility(View.GONE);
                    videoPlayer.startVideo();
                }
            } else {
                recordPlay();
                playerPreContainer.setVisibility(View.GONE);
                videoPlayer.startVideo();
            }
        }
    }

    /**
     * Counts a play both locally and on the server. For example, 999 becomes 1000 and still shows
     * as 1000, while 1000 becomes 1001 and shows as 1.0. The broadcast always uses the search
     * action, whatever sourceType is.
     */
    private void recordPlay() {
        videoDetail.setPlayTimes(videoDetail.getPlayTimes() + 1);
        if (videoDetail.getPlayTimes() > 1000) {
            playTimesText.setText(playTimesFormat.format(videoDetail.getPlayTimes() / 1000f) + "次播放");
        } else {
            playTimesText.setText(videoDetail.getPlayTimes() + "次播放");
        }
        ((VideoDetailPresenter) presenter).recordPlayTimes(videoId);
        Intent intent = new Intent();
        intent.setAction("REFRESH_SEARCH_VIDEO_STATE");
        intent.putExtra("position", position);
        intent.putExtra("isRefreshPlayNum", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //播放器的高度
    int playerHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "jcVideoPlayer.isActivated()" + videoPlayer.currentState);
        // Portrait restores the 43 dp toolbar with no top margin, leaves full screen, lets the app
        // bar collapse, shows the comments, and returns the player and its container to
        // playerHeight by the application's screen width. Landscape adds an 18 dp top margin, goes
        // full screen, pins the app bar, hides the comments, and makes the player as tall as the
        // application's screen width and as wide as its parent.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "现在是竖屏");
            Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 43));
            toolbarParams.setMargins(0, 0, 0, 0);
            topTitleLayout.setLayoutParams(toolbarParams);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // Clears only the full-screen bit and leaves the other window flags as they are.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            setToolbarScrollable(false);
            commentList.setVisibility(View.VISIBLE);
            videoPlayer.getLayoutParams().height = playerHeight;
            videoPlayer.getLayoutParams().width = FoodStandardApplication.screenWidth;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();

            layoutParams.height = playerHeight;
            layoutParams.width = FoodStandardApplication.screenWidth;
            playerContainer.setLayoutParams(layoutParams);
            playerContainer.invalidate();// 刷新控件
        } else {
            Log.e(TAG, "现在是横屏");
            Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 43));
            toolbarParams.setMargins(0, DensityUtils.dp2px(this, 18), 0, 0);
            topTitleLayout.setLayoutParams(toolbarParams);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            setToolbarScrollable(true);
            commentList.setVisibility(View.GONE);
            videoPlayer.getLayoutParams().height = FoodStandardApplication.screenWidth;
            videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = FoodStandardApplication.screenWidth;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
            playerContainer.invalidate();// 刷新控件
        }
    }

    //旋转屏幕监听
    private OrientationEventListener orientationListener;

    private final void initOrientationListener() {
        // Angles are in degrees from 0 to 359, or -1 when the device lies flat, which falls in
        // neither band and is ignored. 0 to 57, 125 to 236 and 306 to 359 count as portrait, with
        // the middle band upside down; 58 to 124 and 237 to 305 count as landscape.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.e(TAG, "rotation:" + rotation);
                int requestedOrientation = getRequestedOrientation();
                // Entering the portrait band sets allowPortrait again. A portrait request is then
                // made only while allowLandscape is set and no portrait orientation is already
                // requested; for example, 180 requests reverse portrait and 10 requests sensor
                // portrait.
                if ((rotation >= 0 && rotation <= 57) || rotation >= 306 || (rotation >= 125 && rotation <= 236)) {
                    allowPortrait = true;
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && allowLandscape) {
                        if (rotation >= 125 && rotation <= 236) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }
                } else if ((rotation >= 58 && rotation < 125) || (rotation >= 237 && rotation < 306)) {
                    // Entering the landscape band sets allowLandscape again, and sensor landscape
                    // is requested only while allowPortrait is set. For example, 90 requests it
                    // unless the user just forced portrait.
                    allowLandscape = true;
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && allowPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    //根布局
    private ViewGroup rootView;
    private int statusBarHeight = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop, so the keyboard check runs only while the screen
        // is visible.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    /**
     * Runs on every layout pass. When the keyboard height changes and the visible part is over 80%
     * of the root height, it treats the keyboard as gone and closes the comment dialog. For
     * example, a root of 1920 with 1600 visible gives 0.83 and closes it, while 1000 visible gives
     * 0.52 and keeps it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1, so the first layout pass always runs the check.
        private int previousKeyboardHeight = -1;

        @Override
        public void onGlobalLayout() {
            //判断键盘是否显示或隐藏
            Rect r = new Rect();
            //获取当前界面可视部分
            rootView.getWindowVisibleDisplayFrame(r);
            //可视部分的高度
            int screenHeight = r.top == 0 ? (r.bottom - statusBarHeight) : r.bottom - r.top;
            int rootViewHeight = rootView.getHeight();
            //获取键盘高度
            int keyboardHeight = rootViewHeight - r.bottom;

            if (previousKeyboardHeight != keyboardHeight) {
                Log.e(TAG, "previousKeyboardHeight" + previousKeyboardHeight);
                boolean hide = (double) screenHeight / rootViewHeight > 0.8;
                if (hide) {
                    Log.e(TAG, "hide" + hide);
                    commentDialog.dismiss();
                }
            }
            previousKeyboardHeight = keyboardHeight;
        }
    };

    /**
     * Reloads page 1 of the detail when the action matches, the broadcast's string extra videoId
     * parses to this screen's id, and that id is positive.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int refreshVideoId = Integer.parseInt(intent.getStringExtra("videoId"));
            if ("REFRESH_VIDEO_DETAIL".equals(action) && refreshVideoId == videoId && videoId > 0) {
                pageIndex = 1;
                ((VideoDetailPresenter) presenter).loadVideoDetail(videoId, accountId);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player instance, frees the share library's resources and unregisters the
        // refresh receiver.
        JCVideoPlayer.releaseAllVideos();
        if(videoPlayer!=null){
            videoPlayer=null;
        }
        UMShareAPI.get(this).release();
        unregisterRefreshReceiver();
    }

    /**
     * Start, thumbnail-start and resume pin the app bar while the video plays, and error and pause
     * release it. When playback completes in landscape, it returns to portrait and clears
     * allowPortrait, then shows the cover preview again and releases the app bar.
     */
    private JCUserAction userActionListener = new JCUserAction() {

        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            switch (type) {
                case JCUserAction.ON_CLICK_START_ICON:
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON " + "title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url
                            + " screen is : " + screen);
                    setToolbarScrollable(true);
                    break;
                case JCUserAction.ON_CLICK_START_ERROR:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR " + "title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url
                            + " screen is : " + screen);
                    setToolbarScrollable(false);
                    break;
                case JCUserActionStandard.ON_CLICK_START_THUMB:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB " + "title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url
                            + " screen is : " + screen);
                    setToolbarScrollable(true);
                    break;
                case JCUserAction.ON_CLICK_PAUSE:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE " + "title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url
                            + " screen is : " + screen);
                    setToolbarScrollable(false);
                    break;
                case JCUserAction.ON_CLICK_RESUME:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME " + "title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url
                            + " screen is : " + screen);
                    setToolbarScrollable(true);
                    break;
                case JCUserAction.ON_AUTO_COMPLETE:
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    screenWidth = displayMetrics.widthPixels;//获取屏幕分辨率宽度
                    screenHeight = displayMetrics.heightPixels;
                    //是横屏状态 播放完成变竖屏
                    if (screenHeight < screenWidth) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        allowPortrait = false;
                    }
                    playerPreContainer.setVisibility(View.VISIBLE);
                    setToolbarScrollable(false);
                    break;
                default:
                    Log.i("USER_EVENT", "type:" + type);
                    break;
            }
        }
    };

    /**
     * true while the non-WiFi prompt is open, and set back to false by its dismiss listener, so
     * network changes arriving meanwhile are ignored.
     */
    private boolean isWifiTipShowing = false;

    private boolean isWifiTipShown = false;

    @Override
    public void onNetworkChanged(int type) {
        // Network types 0 and 1 are ignored. For any other type the prompt appears at most once at
        // a time, and only while the video is playing.
        switch (type) {
            case 0:
            case 1:
                break;
            default:
                if (!isWifiTipShowing && !isWifiTipShown) {
                    // Pauses the shared media player and releases the app bar first. A failed
                    // pause is sent to the crash reporter as a caught exception, and the prompt is
                    // still shown. Continue restarts the player and pins the bar again; no handler
                    // is passed for cancel.
                    if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        isWifiTipShowing = true;
                        try {
                            JCMediaManager.instance().mediaPlayer.pause();
                            setToolbarScrollable(false);
                        } catch (Exception e) {
                            CrashReport.postCatchedException(new Exception("VideoDetailActivity jcVideoPlayer.pause() failed., errorMessage:" + e));
                        }

                        showChoiceDialogWithDismiss("提示", "当前非WIFI网络, 继续播放可能产生流量费用, 是否继续播放?",
                                "继续播放", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        videoPlayer.startVideo();
                                        setToolbarScrollable(true);
                                    }
                                }, null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.e(TAG, "tips dialog onDismiss");
                                        isWifiTipShowing = false;
                                    }
                                });
                    }
                }
        }
    }

    @Override
    public void onLoadMore() {
        //加载评论
        if (footerView.canLoadMore() && commentAdapter.getItemCount() > 0) {
            //防止第一次进入初始化调用
            int firstItem = commentLayoutManager.findFirstVisibleItemPosition();
            // Asks for the next page only once the first visible row is past position 1. A
            // load-more fired while the list is still at the top just hides the footer. For
            // example, first visible 3 with pageIndex 1 loads page 2.
            if (firstItem > 1) {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                ((VideoDetailPresenter) presenter).loadComments("VIDEO", videoId, ++pageIndex);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the share library, which needs it to finish shares that go
        // through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        Log.e(TAG, "onKeyDown---");
        // Back behaves like the back icon. In landscape it asks for portrait and clears
        // allowPortrait; in portrait it closes the screen, with the return transition on API 21
        // and up. The back key is always consumed here, and other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e(TAG, "onKeyDown getRequestedOrientation()" + getRequestedOrientation());
            Log.e(TAG, "width" + playerContainer.getLayoutParams().width +"height" + playerContainer.getLayoutParams().height);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;//获取屏幕分辨率宽度
            screenHeight = displayMetrics.heightPixels;
            Log.e(TAG, "mWidth" + screenWidth + "mHeight" + screenHeight);
            if (screenHeight < screenWidth) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                allowPortrait = false;
                handle = true;
            } else if (Build.VERSION.SDK_INT >= 21) {
                playerPreContainer.setVisibility(View.VISIBLE);
                finishAfterTransition();
                handle = true;
            } else {
                finish();
                handle = true;
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

}
