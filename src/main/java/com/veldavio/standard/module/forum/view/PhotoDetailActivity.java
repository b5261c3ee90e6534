/*
 * Shows one forum comment or dinner-card post with its picture banner, poster header, like count
 * and reply list, and lets a signed-in user reply or toggle a like. initData reads the ids from
 * the launching Intent and asks ForumPresenter2 for either the comment detail (non-zero commentId)
 * or the card's comments (commentId 0). Results come back through the DinnerCardView callbacks
 * onCommentLoaded and onCommentAdded, which fill the header views and the reply adapter. The
 * activity itself is the click listener for header and row views, and toggleLike depends on
 * onCommentLoaded having stored the current like state as the Boolean tag of likeText.
 */
package com.veldavio.standard.module.forum.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.forum.presenter.ForumPresenter2;
import com.veldavio.standard.module.forum.model.entity.DinnerCard;
import com.veldavio.standard.module.forum.view.callback.DinnerCardView;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.me.presenter.FocusAndFansPresenter;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;
import com.veldavio.standard.module.me.view.UserInfoActivity;
import com.veldavio.standard.module.me.view.interfaces.FocusAndFansView;
import com.veldavio.standard.util.CollectStateNotifier;
import com.veldavio.standard.util.NetworkUtil;
import com.veldavio.standard.util.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoDetailActivity extends BaseActivity implements com.veldavio.common.irecyclerview.OnLoadMoreListener, DinnerCardView {

    /**
     * Read from the launch Intent in initData, each defaulting to 0 when the extra is missing; all
     * three of commentId, cardId and videoId go to addComment, and commentId 0 selects the card
     * path.
     */
    private int commentId;
    private int cardId;
    private int videoId;
    /**
     * Passed unchanged to addComment as the account being replied to.
     */
    private int atAccountId;
    /**
     * Account of the loaded comment's author, set in onCommentLoaded; onClick compares it with the
     * current user to open either the user's own profile or a visitor view.
     */
    private int posterId;
    /**
     * Sent as the suffix of the CollectStateNotifier message when the like state changes.
     */
    private int position;

    private IRecyclerView commentList;
    private BaseRecyclerAdapter<LeftDelitasBean.CommentListBean.ReplyListBean> commentAdapter;

    private LoadMoreFooterView loadMoreFooter;
    /**
     * Inflated without a parent and added as the list header, so the poster info, banner and empty
     * hint scroll together with the replies.
     */
    private View header;

    private FrescoCircleImageView avatar;
    private TextView nickName;
    private TextView timeText;
    private TextView titleText;
    private TextView videoText;
    private TextView likeText;
    private View videoLine;
    private BGABanner banner;

    private LinearLayout emptyLayout;
    private Dialog commentDialog;
    private EditText commentInput;
    /**
     * The same list instance is handed to the adapter; onCommentAdded inserts new replies at index
     * 0 so the newest shows first.
     */
    private List<LeftDelitasBean.CommentListBean.ReplyListBean> replies;
    private LeftDelitasBean.CommentListBean comment;// 评论
    private DinnerCard card;


    @Override
    protected BasePresenter initPresenter() {
        // Every call site casts presenter to ForumPresenter2, which createPresenter's return type
        // guarantees.
        return createPresenter();
    }

    protected ForumPresenter2 createPresenter(){
        return new ForumPresenter2(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        commentId = getIntent().getIntExtra("commentId",0);
        cardId = getIntent().getIntExtra("cardId",0);
        videoId = getIntent().getIntExtra("videoId",0);
        position = getIntent().getIntExtra("position",0);
        atAccountId = getIntent().getIntExtra("atAccountId",0);

        // The loading indicator is hidden in onCommentLoaded.
        showLoading("");
        // Both queries pass the current account id along with the target id.
        if (commentId == 0){
            // 秀餐卡进入获取评论列表
            ((ForumPresenter2)presenter).queryCardComment(cardId,UserManager.getInstance().getAccountId());
        }else{
            ((ForumPresenter2)presenter).queryCommentDetail(commentId,UserManager.getInstance().getAccountId());
        }
    }

    @Override
    protected void initViews() {
        initWindow();

        initCommentDialog();
        commentList = (IRecyclerView) findViewById(R.id.rvComment);
        likeText =  (TextView) findViewById(R.id.tvLike);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();

        // The header views below are looked up inside this inflated view, not the activity layout.
        header = View.inflate(this, R.layout.header_photo_detail, null);
        commentList.addHeaderView(header);

        nickName = (TextView) header.findViewById(R.id.tvPostNickName);
        timeText = (TextView) header.findViewById(R.id.tvTime);
        avatar = (FrescoCircleImageView) header.findViewById(R.id.cvAvatar);
        // tvTitle comes from the common library's R class, not this module's.
        titleText = (TextView) header.findViewById(com.veldavio.common.R.id.tvTitle);
        videoText = (TextView) header.findViewById(R.id.tvVideo);
        videoLine = header.findViewById(R.id.lineVideo);
        emptyLayout = (LinearLayout) header.findViewById(R.id.llTvEmpty);

        banner = (BGABanner) header.findViewById(R.id.image_banner);
        // 设置banner高度与屏幕宽度一致
        banner.getLayoutParams().height = FoodStandardApplication.getInstance().getScreenWidth();
        // Each model is one picture URL from the list set in onCommentLoaded; Glide shows a
        // placeholder while it loads and centre-crops the result to fill the square banner.
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, Object model, int position) {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(PhotoDetailActivity.this).load(model).placeholder(R.drawable.default_pic8).into(imageView);
            }
        });

        commentList.setLayoutManager(new LinearLayoutManager(this));

        initCommentAdapter();
    }

    private void initWindow(){
        setStatusBarColor(R.color.white);
        setStatusBarLight(true);
        hideTitleBar(true);
    }

    private void initCommentDialog() {
        // Builds a bottom-anchored input dialog the full screen width and 50dp tall; it is
        // dismissed on back or on a touch outside.
        commentDialog = new Dialog(this, R.style.commentDialog);
        commentDialog.setContentView(R.layout.dialog_main_comment);
        LinearLayout llTextPost = (LinearLayout) commentDialog.findViewById(R.id.llTextPost);
        commentInput = (EditText) commentDialog.findViewById(R.id.etInput);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled: it hides the keyboard, then submits
                // non-empty text and returns true, or clears the field, shows a toast and returns
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软键盘
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (!StringUtils.isEmpty(commentInput.getText().toString())) {
                        ((ForumPresenter2)presenter).addComment(UserManager.getInstance().getAccountId(), videoId, cardId, commentId,commentInput.getText().toString(), atAccountId);
                        commentDialog.dismiss();
                        return true;
                    } else {
                        commentInput.setText("");
                        showToast("请输入内容");
                    }
                }
                return false;
            }
        });

        // The post button applies the same empty check and submit as the send action, without
        // hiding the keyboard.
        llTextPost.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(commentInput.getText().toString())) {
                    commentInput.setText("");
                    showToast("请输入内容");
                }else{
                    ((ForumPresenter2)presenter).addComment(UserManager.getInstance().getAccountId(), videoId, cardId, commentId,commentInput.getText().toString(), atAccountId);
                    commentDialog.dismiss();
                }
            }
        });

        WindowManager.LayoutParams paramsDialog = commentDialog.getWindow().getAttributes();
        paramsDialog.width = FoodStandardApplication.getInstance().getScreenWidth();
        paramsDialog.height = DensityUtils.dp2px(this, 50.0F);
        commentDialog.getWindow().setAttributes(paramsDialog);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initCommentAdapter() {

        // Starts with an empty list; rows appear once setData is called from onCommentLoaded or
        // onCommentAdded.
        commentAdapter = new BaseRecyclerAdapter<LeftDelitasBean.CommentListBean.ReplyListBean>(this,R.layout.rv_item_photo_comment, new ArrayList()) {
            @Override
            protected void convert(CommonViewHolder holder, LeftDelitasBean.CommentListBean.ReplyListBean reply, int position) {
                TextView nickName = (TextView) holder.getView(R.id.tvNickname);
                nickName.setText(reply.getNickName());
                // The reply is stored as the view tag so onClick can recover which author was
                // tapped.
                nickName.setTag(reply);
                nickName.setOnClickListener(PhotoDetailActivity.this);
                holder.setText(R.id.tvComment, reply.getContent());
                // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown relative to
                // now.
                holder.setText(R.id.tvTime,
                        DateUtils
                                .getInstance()
                                .formatTimeAgo(
                                        DateUtils
                                                .getInstance()
                                                .parse(reply
                                                                .getCreateTime(),
                                                        "yyyy-MM-dd HH:mm:ss"),
                                        new Date()));
                FrescoCircleImageView avatar = (FrescoCircleImageView) holder.getView(R.id.rcvAvatar);
                avatar.setImageSrc(reply.getAvatar());
                avatar.setTag(reply);
                avatar.setOnClickListener(PhotoDetailActivity.this);

            }
        };
        commentList.setIAdapter(commentAdapter);
    }

    private void showCommentDialog() {
        commentDialog.show();
        // The keyboard request runs 500 ms after show(), on the Timer's own background thread
        // rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentInput.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
            }
        }, 500);
    }

    @Override
    protected void initEvents() {
        // tvComment lives in the activity layout, while the other views come from the header, so
        // initViews must already have run.
        findViewById(R.id.tvComment).setOnClickListener(this);
        videoText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nickName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Comment, poster and reply-author clicks first send a signed-out user to login and stop
        // there.
        switch (v.getId()){
            case R.id.tvComment:// 发表评论
                if (!UserManager.getInstance().isLogin()){
                    UserManager.getInstance().toLogin(PhotoDetailActivity.this);
                    return;
                }
                showCommentDialog();
                break;
            case R.id.tvLike:// 点赞
                toggleLike();
                break;
            case R.id.tvVideo://关联视频详情
                // Does nothing when card has not been set.
                if (card != null) {
                    Intent it = new Intent(this, VideoDetailActivity.class);
                    it.putExtra("videoId", card.getVideoId());
                    startActivity(it);
                }
                break;
            case R.id.cvAvatar:// 用户昵称  头像
            case R.id.tvPostNickName:
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(PhotoDetailActivity.this);
                    return;
                }
                final Intent intent = new Intent(PhotoDetailActivity.this, UserInfoActivity.class);
                // In both branches the accountId extra is the current user; only the visitor
                // branch adds visterId with the poster's id.
                if (UserManager.getInstance().getAccountId() == this.posterId) {// 如果当前用户就是发布评论的人
                    intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                    intent.putExtra("isSelf", "yes");
                    startActivity(intent);
                } else {
                    intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                    intent.putExtra("visterId", this.posterId);
                    intent.putExtra("isSelf", "no");
                    // The visitor profile opens only after the follow status returns; on failure
                    // the empty callbacks mean no screen opens.
                    new FocusAndFansPresenter(new FocusAndFansView() {
                        @Override
                        public void showEmptyView() {
                        }

                        @Override
                        public void hideLoading() {
                        }

                        @Override
                        public void onFocusStatusResult(CommonResult commonResult) {
                            // Only the exact string "true" counts as followed; any other result
                            // data opens the profile with focusStatus false.
                            if (commonResult.getResultData().equals("true")) {
                                intent.putExtra("focusStatus", true);
                                startActivity(intent);
                            } else {
                                intent.putExtra("focusStatus", false);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFocusFailed(String msg) {
                        }

                        @Override
                        public void onRequestFailed(String msg) {
                        }

                        @Override
                        public void onProfilesLoaded(List<FocusAndFansProfile> result) {
                        }

                        @Override
                        public void onLoadResult(boolean hasNoMoreData, String msg) {
                        }

                    }).queryFocusStatus(UserManager.getInstance().getAccountId(), posterId);
                }
                break;
            case R.id.tvNickname://评论用户昵称 头像
            case R.id.rcvAvatar:
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(PhotoDetailActivity.this);
                    return;
                }
                // The tag is the reply set in the adapter's convert; unlike the poster case, no
                // follow-status query is made here.
                LeftDelitasBean.CommentListBean.ReplyListBean reply = (LeftDelitasBean.CommentListBean.ReplyListBean) v.getTag();
                if (reply != null) {
                    Intent profileIntent = new Intent(PhotoDetailActivity.this, UserInfoActivity.class);
                    if (UserManager.getInstance().getAccountId() == reply.getAccountId()) {// 如果当前用户就是发布评论的人
                        profileIntent.putExtra("accountId", UserManager.getInstance().getAccountId());
                        profileIntent.putExtra("isSelf", "yes");
                        startActivity(profileIntent);
                    } else {
                        profileIntent.putExtra("isSelf", "no");
                        profileIntent.putExtra("accountId", UserManager.getInstance().getAccountId());
                        profileIntent.putExtra("visterId", reply.getAccountId());
                        startActivity(profileIntent);
                    }
                }
                break;
        }
    }
    /**
     * Needs a loaded comment or card and a network; it also requires onCommentLoaded to have set
     * likeText's Boolean tag, which the cast below unboxes.
     */
    private void toggleLike(){
        if (comment == null && card == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast("网络请求失败, 请稍后重试");
            return;
        }
        boolean collected = (boolean) likeText.getTag();
        (( ForumPresenter2)presenter).likeComment(UserManager.getInstance().getAccountId(),commentId,cardId,!collected);
        // Example: not liked with likeNum 5 becomes 6, the filled icon is shown and the tag flips
        // to true; liking again reverses it to 5.
        if (!collected) {
            if (comment == null) {
                card.setLikeNum(card.getLikeNum() + 1);
            } else {
                comment.setLikeNum(comment.getLikeNum() + 1);
            }
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first.
            Drawable d = getResources().getDrawable(
                    R.drawable.video_like2);
            d.setBounds(0, 0, d.getMinimumWidth(),
                    d.getMinimumHeight());
            likeText.setCompoundDrawables(d, null,
                    null, null);
        } else {
            if (comment == null) {
                card.setLikeNum(card.getLikeNum() - 1);
            } else {
                comment.setLikeNum(comment.getLikeNum() - 1);
            }
            Drawable d = getResources().getDrawable(R.drawable.video_like);
            d.setBounds(0, 0, d.getMinimumWidth(),
                    d.getMinimumHeight());
            likeText.setCompoundDrawables(d, null,
                    null, null);
        }
        likeText.setTag(!collected);
        if (comment == null) {
            likeText.setText(card.getLikeNum() + "");
        } else {
            likeText.setText(comment.getLikeNum() + "");
        }
        // 通知更新收藏状态
        if (this.comment != null) {
            CollectStateNotifier.observable.setChanged();
            CollectStateNotifier.observable.notifyObservers("updateCollectState;" + position);
        }
        // Other screens receive the card id, the new like state and the count, which is parsed
        // back from the text just set.
        Intent intent = new Intent(
                "REFRESH_LIKEPICTURE_ACTION");
        intent.putExtra("cardId", cardId);
        intent.putExtra("isCollectStatus", !collected);
        intent.putExtra("likeNum", Integer.parseInt(likeText.getText().toString()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onCommentLoaded(LeftDelitasBean.CommentListBean comment) {
        // A null result only hides the loading indicator and leaves the header empty.
        hideLoading();
        if (comment != null){
            this.posterId = comment.getAccountId();
            this.comment = comment;
            avatar.setImageSrc(comment.getAvatar());
            nickName.setText(comment.getNickName());
            timeText.setText(DateUtils
                    .getInstance()
                    .formatTimeAgo(DateUtils
                                    .getInstance()
                                    .parse(comment
                                                    .getCreateTime(),
                                            "yyyy-MM-dd HH:mm:ss"),
                            new Date()));
            titleText.setText(comment.getContent());
            // The picture field holds URLs joined by ';': "a.jpg;b.jpg" gives two banner pages
            // with autoplay, one URL gives a single static page, and an empty field leaves the
            // banner without data.
            String [] pics = null;
            String picStr = comment.getPicture();
            Log.e("afterLoadMoreComment" , "picture" + picStr);
            if (!StringUtils.isEmpty(picStr)){
                pics = picStr.split(";");
                if (pics != null){
                    banner.setData(Arrays.asList(pics),null);
                    if(pics.length > 1){
                        banner.setAutoPlayAble(true);
                    }
                }
            }

            // With no replies the header's empty hint is shown and the adapter keeps its empty
            // list.
            if (!CollectionUtils.isEmpty(comment.getReplyList())){
                replies = comment.getReplyList();
                commentAdapter.setData(replies);
                commentAdapter.notifyDataSetChanged();
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // This Boolean tag is the like state that toggleLike reads and flips.
            likeText.setTag(comment.isCollectStatus());
            if (comment.isCollectStatus()) {
                Drawable likeDrawable = getResources().getDrawable(
                        R.drawable.video_like2);
                likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                        likeDrawable.getMinimumHeight());
                likeText.setCompoundDrawables(likeDrawable, null, null, null);
            } else {
                Drawable likeDrawable = getResources().getDrawable(
                        R.drawable.video_like);
                likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                        likeDrawable.getMinimumHeight());
                likeText.setCompoundDrawables(likeDrawable, null, null, null);
            }
            likeText.setText(comment.getLikeNum() + "");

        }
    }

    @Override
    public void onLoadResult(boolean hasNoData, String msg) {

    }

    @Override
    public void onCommentAdded(LeftDelitasBean.CommentListBean comment) {
        // A null comment means the post failed and only a toast is shown.
        if (comment != null){
            // The list is still null when the comment loaded with no replies, so it is created
            // here before the first insert.
            if (replies == null){
                replies = new ArrayList();
            }
            // Only author, avatar, content and time are copied from the returned comment into the
            // reply row.
            LeftDelitasBean.CommentListBean.ReplyListBean reply = new LeftDelitasBean.CommentListBean.ReplyListBean();
            reply.setAccountId(comment.getAccountId());
            reply.setNickName(comment.getNickName());
            reply.setAvatar(comment.getAvatar());
            reply.setContent(comment.getContent());
            reply.setCreateTime(comment.getCreateTime());
            replies.add(0,reply);
            commentAdapter.setData(replies);
            commentAdapter.notifyDataSetChanged();
            commentInput.setText("");
            // Hides the empty hint that onCommentLoaded showed when there were no replies.
            emptyLayout.setVisibility(View.GONE);
        }else {
            showToast("评论失败");
        }

    }

    @Override
    public void onCardLoaded(DinnerCard card) {

    }
}
