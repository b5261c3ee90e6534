/*
 * Shows one dinner card in detail (author, relative post time, text, an image banner, an optional
 * linked video and a like counter) above a scrolling list of its comments and their nested
 * replies. initData asks ForumPresenter2 for the card. The presenter then calls back onCardLoaded,
 * onCommentAdded and onCommentDeleted, which fill or patch the header views and the comment
 * adapter. All writing goes through one bottom comment dialog: a tap on the header field, a
 * comment's reply icon or a reply line stores a CommentRequest in the input's tag and sets
 * commentMode, and submitting sends that request. onCommentAdded then uses commentMode, replyDraft
 * and replyPosition to place the result locally, while likes on the card and on comments change
 * the screen before the server answers.
 */
package com.veldavio.standard.module.forum.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.forum.presenter.ForumPresenter2;
import com.veldavio.standard.module.forum.model.entity.DinnerCard;
import com.veldavio.standard.module.forum.view.callback.DinnerCardView;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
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

/**
 * 菜单卡片详情
 */
public class DinnerCardDetailActivity extends BaseActivity implements OnLoadMoreListener, DinnerCardView {

    /**
     * Inflated header_photo_detail layout, added as the list's header so the card body scrolls
     * together with the comments; most card views below are looked up inside it.
     */
    private View headerView;
    private IRecyclerView commentList;
    private TextView videoView;
    private View lineVideo;
    private TextView likeView;
    private TextView timeView;
    private TextView contentView;
    private TextView nickNameView;
    private BGABanner banner;
    /**
     * The newComment block inside the header; onCardLoaded shows it when the card has no comments
     * and a successful onCommentAdded hides it again.
     */
    private LinearLayout commentLayout;

    private LoadMoreFooterView loadMoreFooter;
    private BaseRecyclerAdapter<LeftDelitasBean.CommentListBean> commentAdapter;
    private Dialog deleteDialog;
    /**
     * Data-list index of the comment whose delete icon was tapped last, computed as adapter
     * position minus 2; both the Delete button and onCommentDeleted read it, so it must stay
     * unchanged between those two points.
     */
    private int deleteCommentIndex;
    private FrescoCircleImageView avatarView;
    private int cardId;
    /**
     * Card from the last non-null onCardLoaded; it stays null until then, which toggleLike and the
     * video link check before use.
     */
    private DinnerCard dinnerCard;
    /**
     * List shared with the adapter: onCardLoaded takes the card's list, onCommentAdded inserts at
     * its head and onCommentDeleted removes from it, each time handing it back through setData.
     */
    private List<LeftDelitasBean.CommentListBean> comments;
    /**
     * Input of the comment dialog; its tag carries the CommentRequest that the next submit sends.
     */
    private EditText commentInput;
    private Dialog commentDialog;
    /**
     * Reply template created on the first prepareReply and reused after that. It holds the current
     * user's id and nick name, the target's at-nick name and, at submit, the typed text;
     * onCommentAdded copies it into the reply shown locally.
     */
    private LeftDelitasBean.CommentListBean.ReplyListBean replyDraft;
    /**
     * Position extra from the launching intent, default 0; used only as the suffix of the
     * CollectStateNotifier message in toggleLike.
     */
    private int position;
    /**
     * Adapter position of the comment being replied to, set by prepareReply; onCommentAdded
     * subtracts 2 to find the data item, e.g. position 4 targets data index 2.
     */
    private int replyPosition;
    private int atAccountId;
    /**
     * Author id of the loaded card, compared with the current account to decide whether the
     * author's profile opens as the user's own.
     */
    private int cardAccountId;
    /**
     * When non-null, toggleLike counts the like against this comment instead of the card and
     * notifies CollectStateNotifier.
     */
    private LeftDelitasBean.CommentListBean selectedComment;
    /**
     * Kind of the pending submit: 1 is a new top-level comment, 2 a reply to a comment, 3 a reply
     * to a reply. For 1 onCommentAdded inserts a top-level item, and for 2 or 3 it appends a
     * reply.
     */
    private int commentMode = 1;
    private int videoId;
    /**
     * Passed unchanged as the type argument of likeCard.
     */
    private int likeType;

    /**
     * Delegates to createForumPresenter; every presenter call in this class casts to
     * ForumPresenter2, so an override must return that type or a subclass.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createForumPresenter();
    }

    protected ForumPresenter2 createForumPresenter() {
        return new ForumPresenter2(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every extra defaults to 0 when absent, so a missing cardId requests card 0. The loading
        // indicator shown below is cleared in onCardLoaded.
        cardId = getIntent().getIntExtra("cardId", 0);
        videoId = getIntent().getIntExtra("videoId", 0);
        position = getIntent().getIntExtra("position", 0);
        atAccountId = getIntent().getIntExtra("atAccountId", 0);
        showLoading("");
        ((ForumPresenter2) presenter).loadDinnerCard(cardId, UserManager.getInstance().getAccountId());
    }

    @Override
    protected void initView() {
        // Builds the dialogs and finds every view that initListener, the adapter callbacks and the
        // presenter callbacks later use, so this must run before any of them.
        initToolbar();
        initCommentDialog();
        initDeleteDialog();

        commentList = (IRecyclerView) findViewById(R.id.rvComment);
        likeView = (TextView) findViewById(R.id.tvLike);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();

        // Inflated without a parent and added as a list header, so the card details scroll away
        // with the comments.
        headerView = View.inflate(this, R.layout.header_photo_detail, null);
        commentList.addHeaderView(headerView);

        nickNameView = (TextView) headerView.findViewById(R.id.tvPostNickName);
        timeView = (TextView) headerView.findViewById(R.id.tvTime);
        avatarView = (FrescoCircleImageView) headerView.findViewById(R.id.cvAvatar);
        contentView = (TextView) headerView.findViewById(com.veldavio.common.R.id.tvTitle);
        videoView = (TextView) headerView.findViewById(R.id.tvVideo);
        lineVideo = headerView.findViewById(R.id.lineVideo);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.newComment);

        banner = (BGABanner) headerView.findViewById(R.id.banner);
        // Giving the existing LayoutParams a height equal to the screen width makes the banner
        // square, e.g. a 1080 px wide screen gives a 1080 by 1080 banner.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = FoodStandardApplication.getInstance().getScreenWidth();
        banner.setAdapter(new BGABanner.Adapter() {

            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                ImageView imageView = (ImageView) itemView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(DinnerCardDetailActivity.this).load(model).placeholder(R.drawable.default_pic8).into(imageView);
            }
        });
        commentList.setLayoutManager(new LinearLayoutManager(this));
        initCommentAdapter();
    }

    private void initToolbar() {
        setTitleBarColor(R.color.white);
        showBackButton(true);
        showTitleBar(true);
    }

    /**
     * Dialog at the bottom of the screen with full screen width; its Delete and Cancel buttons
     * route to this activity's onClick under tvDelete and tvCancelDelete.
     */
    private void initDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.customDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_comment);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);
        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.slide_botton_in_bottom_out);
        deleteDialog.findViewById(R.id.tvDelete).setOnClickListener(this);
        deleteDialog.findViewById(R.id.tvCancelDelete).setOnClickListener(this);

        WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
        lp.width = FoodStandardApplication.getInstance().getScreenWidth();
        deleteDialog.getWindow().setAttributes(lp);
    }

    /**
     * Two submit paths, the keyboard's send action and the llTextPost button, run the same steps:
     * reject blank text, copy the text into replyDraft and into the CommentRequest held in the
     * input's tag, send it and dismiss.
     */
    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.commentDialog);
        commentDialog.setContentView(R.layout.dialog_main_comment);
        LinearLayout mainCommentTextPost = (LinearLayout) commentDialog.findViewById(R.id.llTextPost);
        commentInput = (EditText) commentDialog.findViewById(R.id.etInput);

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action is handled; returning true there consumes it, and every
                // other case returns false so the editor's default handling still runs.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    if (!StringUtils.isEmpty(commentInput.getText().toString())) {
                        // The tag is set by the headComment click or by prepareReply, and the text
                        // is read at submit time, so the typed text goes with whichever request
                        // was built last.
                        CommentRequest commentRequest = (CommentRequest) commentInput.getTag();
                        // replyDraft keeps the text too because onCommentAdded builds the local
                        // reply from it; for a top-level comment it is filled but not read.
                        if (replyDraft != null) {
                            replyDraft.setContent(commentInput.getText().toString());
                        }
                        commentRequest.setContent(commentInput.getText().toString());
                        ((ForumPresenter2) presenter).addComment(commentRequest);
                        commentDialog.dismiss();
                        return true;
                    } else {
                        // Input that StringUtils.isEmpty rejects is cleared and the dialog stays
                        // open with a toast.
                        commentInput.setText("");
                        showToast("请输入内容");
                    }
                }
                return false;
            }
        });

        mainCommentTextPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(commentInput.getText().toString())) {
                    commentInput.setText("");
                    showToast("请输入内容");
                } else {
                    CommentRequest commentRequest = (CommentRequest) commentInput.getTag();
                    if (replyDraft != null) {
                        replyDraft.setContent(commentInput.getText().toString());
                    }
                    commentRequest.setContent(commentInput.getText().toString());
                    ((ForumPresenter2) presenter).addComment(commentRequest);
                    commentDialog.dismiss();
                }
            }
        });


        // Dialog spans the screen width, is 50 dp tall and sits at the bottom of the screen.
        WindowManager.LayoutParams lp = commentDialog.getWindow().getAttributes();
        lp.width = FoodStandardApplication.getInstance().getScreenWidth();
        lp.height = DensityUtils.dp2px(this, 50.0F);
        commentDialog.getWindow().setAttributes(lp);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Binds each comment row. Author name and avatar open profiles through onClick using the
     * comment in their tag, the like count toggles locally and on the server, the reply icon
     * starts a type 2 reply, the reply area lists nested replies, and the delete icon shows only
     * on the current user's own comments.
     */
    private void initCommentAdapter() {
        commentAdapter = new BaseRecyclerAdapter<LeftDelitasBean.CommentListBean>(this, R.layout.rv_item_card_comment, new ArrayList<LeftDelitasBean.CommentListBean>()) {
            @Override
            protected void convert(final CommonViewHolder holder, final LeftDelitasBean.CommentListBean comment, final int position) {
                TextView commentNickNameView = (TextView) holder.getView(R.id.commentUserName);
                commentNickNameView.setText(comment.getNickName());
                commentNickNameView.setTag(comment);
                commentNickNameView.setOnClickListener(DinnerCardDetailActivity.this);
                holder.setText(R.id.headComment, comment.getContent());
                // Creation time is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as a
                // difference from now.
                holder.setText(R.id.tvCommentTime, DateUtils.getInstance().getTimeDiff(DateUtils.getInstance().parseDate(comment.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), new Date()));
                FrescoCircleImageView frescoCircleImageView = (FrescoCircleImageView) holder.getView(R.id.cvCommentAvatar);
                frescoCircleImageView.setImageSrc(comment.getAvatar());
                frescoCircleImageView.setTag(comment);
                frescoCircleImageView.setOnClickListener(DinnerCardDetailActivity.this);
                final TextView likeCountView = (TextView) holder.getView(R.id.tvCommentLikeNum);
                likeCountView.setText(comment.getLikeNum() + "");
                // Icon reflects the bean's collectStatus at bind time; the click handler below
                // flips the same bean, so a later rebind shows the new state.
                if (comment.isCollectStatus()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.video_like4_small);
                    //必须设置图片大小，否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeCountView.setCompoundDrawables(drawable, null, null, null);// 画在左边
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.video_like3_small);
                    //必须设置图片大小，否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeCountView.setCompoundDrawables(drawable, null, null, null);// 画在左边
                }
                likeCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling is optimistic: the request is sent and the icon, count and
                        // status on the bean change at once, without waiting for onCommentLiked.
                        // E.g. an unliked comment with 3 likes sends true, shows 4 and becomes
                        // liked; a second tap sends false and returns to 3.
                        if (!UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().login(DinnerCardDetailActivity.this);
                        } else {
                            if (comment.isCollectStatus()) {
                                ((ForumPresenter2) presenter).likeComment(UserManager.getInstance().getAccountId(), comment.getCommentId(), false);
                                Drawable drawable = getResources().getDrawable(R.drawable.video_like3_small);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeCountView.setCompoundDrawables(drawable, null, null, null);
                                comment.setLikeNum(comment.getLikeNum() - 1);
                                comment.setCollectStatus(false);
                            } else {
                                ((ForumPresenter2) presenter).likeComment(UserManager.getInstance().getAccountId(), comment.getCommentId(), true);
                                Drawable drawable = getResources().getDrawable(R.drawable.video_like4_small);
                                //必须设置图片大小，否则不显示
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeCountView.setCompoundDrawables(drawable, null, null, null);// 画在左边
                                comment.setLikeNum(comment.getLikeNum() + 1);
                                comment.setCollectStatus(true);
                            }
                            holder.setText(R.id.tvCommentLikeNum, comment.getLikeNum() + "");
                        }
                    }
                });

                ImageView imageView = (ImageView) holder.getView(R.id.ivReply);
                imageView.setTag(comment);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens first and prepareReply fills the request after; the
                        // order does not matter because the request is read only on submit.
                        if (!UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().login(DinnerCardDetailActivity.this);
                        } else {
                            LeftDelitasBean.CommentListBean commentInfo = (LeftDelitasBean.CommentListBean) v.getTag();
                            showCommentDialog();
                            // The fresh ReplyListBean only fills the reply argument, since type 2
                            // reads just the comment; position is this row's adapter position.
                            prepareReply(commentInfo, new LeftDelitasBean.CommentListBean.ReplyListBean(), 2, position);
                        }
                    }
                });

                LinearLayout replyArea = (LinearLayout) holder.getView(R.id.replyArea);
                // Rows are recycled, so reply views left from the previously bound comment are
                // removed before the current replies are added.
                replyArea.removeAllViews();
                if (!CollectionUtils.isEmpty(comment.getReplyList())) {
                    // One TextView per reply, each carrying this comment and its row position so a
                    // tap replies inside the same thread.
                    for (LeftDelitasBean.CommentListBean.ReplyListBean rt : comment.getReplyList()) {
                        replyArea.addView(buildReplyView(comment, rt, position));
                        replyArea.setVisibility(View.VISIBLE);
                    }
                } else {
                    replyArea.setVisibility(View.GONE);
                }
                ImageView deleteView = (ImageView) holder.getView(R.id.ivDelete);
                deleteView.setTag(comment);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().login(DinnerCardDetailActivity.this);
                        } else {
                            // The adapter position is taken as two ahead of the data index, e.g.
                            // row position 3 deletes data item 1. The index is kept until the
                            // Delete button and onCommentDeleted use it.
                            deleteCommentIndex = position - 2;
                            deleteDialog.show();
                        }
                    }
                });
                // Only the author of a comment sees its delete icon, judged by comparing account
                // ids.
                if (comment.getAccountId() == UserManager.getInstance().getAccountId()) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

        };
        commentList.setIAdapter(commentAdapter);
    }

    /**
     * Builds an HTML line in three colors: nick, then the reply word and at-nick, then a colon and
     * the content. E.g. A replying to B with text hi renders A in orange, then the reply word and
     * B, then ": hi". The reply part is left out when there is no at-nick name or it equals the
     * nick. Names are HTML-escaped first; the content goes through StringUtils.formatContent
     * instead.
     */
    private TextView buildReplyView(LeftDelitasBean.CommentListBean commentListBean, LeftDelitasBean.CommentListBean.ReplyListBean replyListBean, final int position) {
        TextView textView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        StringBuilder sb = new StringBuilder();
        sb.append(colorText(R.color.orange, TextUtils.htmlEncode(replyListBean.getNickName() + " ")));
        if (commentListBean != null && replyListBean != null && !StringUtils.isEmpty(replyListBean.getAtNickName())) {
            if (!StringUtils.isEmpty(replyListBean.getNickName()) && !replyListBean.getNickName().equals(replyListBean.getAtNickName())) {
                sb.append(colorText(R.color.text_color9, getString(R.string.reply) + TextUtils.htmlEncode(replyListBean.getAtNickName())));
            }
        }
        sb.append(": ").append(colorText(R.color.text_color6, StringUtils.formatContent(replyListBean.getContent())));
        textView.setText(Html.fromHtml(sb.toString()));
        // LinkMovementMethod lets links produced by the HTML be tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Comment and reply are stored under separate id keys, so one view carries both for the
        // click handler.
        textView.setTag(R.id.article_comment_info, commentListBean);
        textView.setTag(R.id.article_comment_replys, replyListBean);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().login(DinnerCardDetailActivity.this);
                } else {
                    LeftDelitasBean.CommentListBean comment = (LeftDelitasBean.CommentListBean) v.getTag(R.id.article_comment_info);
                    LeftDelitasBean.CommentListBean.ReplyListBean reply = (LeftDelitasBean.CommentListBean.ReplyListBean) v.getTag(R.id.article_comment_replys);
                    // Type 3 targets this particular reply inside the comment thread at position.
                    prepareReply(comment, reply, 3, position);
                    showCommentDialog();
                }
            }
        });
        return textView;
    }

    /**
     * Resolves a color resource to its ARGB int, formats it as uppercase hex and drops the first
     * two digits, the alpha, to get an HTML color. E.g. 0xFFFF8800 gives FFFF8800 and then
     * #FF8800. The string is wrapped in a font tag as is, so callers escape it.
     */
    public String colorText(int color, String str) {
        final String format = String.format("#%s", String.format("%X", getResources().getColor(color)).substring(2));
        return String.format("<font color=\"%s\">", format) + str + "</font>";
    }

    /**
     * Requests the keyboard on a timer thread 500 ms after showing the dialog, giving the dialog's
     * window time to appear before the input is focused; each call makes a new Timer.
     */
    private void showCommentDialog() {
        commentDialog.show();
        //打开软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
            }
        }, 500L);
    }

    /**
     * Builds a CommentRequest with the card id and current account and stores it in commentInput's
     * tag. Type 2 replies to commentInfo itself: replyTo and lastReplyTo are both its comment id,
     * and its author is the at-account. Type 3 replies to a reply: replyTo is the parent comment,
     * while lastReplyTo and the at-account come from the reply. Any other type, or type 2 with a
     * null comment, leaves commentMode at 1 with no comment type set.
     */
    private void prepareReply(LeftDelitasBean.CommentListBean commentInfo, LeftDelitasBean.CommentListBean.ReplyListBean reply, int commentType, int position) {
        replyPosition = position;
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setDetailId(cardId);
        commentRequest.setAccountId(UserManager.getInstance().getAccountId());
        // Reset first so that a call matching no branch falls back to a top-level post.
        commentMode = 1;
        if (replyDraft == null) {
            replyDraft = new LeftDelitasBean.CommentListBean.ReplyListBean();
        }
        if (2 == commentType) {
            if (commentInfo != null) {
                commentInput.setHint(getResources().getString(R.string.reply) + commentInfo.getNickName());
                commentRequest.setCommentType(2);
                commentMode = 2;
                commentRequest.setLastReplyTo(commentInfo.getCommentId());
                commentRequest.setReplyTo(commentInfo.getCommentId());
                commentRequest.setAtAccountId(commentInfo.getAccountId());
                replyDraft.setAtNickName(commentInfo.getNickName());
            }
        } else if (3 == commentType) {
            // Type 3 needs both commentInfo and reply to be non-null.
            commentInput.setHint(getResources().getString(R.string.reply) + reply.getNickName());
            commentRequest.setLastReplyTo(reply.getCommentId());
            commentRequest.setCommentType(3);
            commentRequest.setAtAccountId(reply.getAccountId());
            commentRequest.setReplyTo(commentInfo.getCommentId());
            commentMode = 3;
            replyDraft.setAtNickName(reply.getNickName());
        }
        // The draft's author fields come from the current user on every call, whatever the type.
        replyDraft.setAccountId(UserManager.getInstance().getAccountId());
        replyDraft.setNickName(UserManager.getInstance().getNickName());
        commentInput.setTag(commentRequest);
    }


    /**
     * Uses views found in initView, so it must run after it. The headComment field, the video
     * link, the like button and the header avatar and nick name all route to onClick.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.headComment).setOnClickListener(this);
        videoView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
    }


    /**
     * Single dispatcher for the header, the delete dialog and the comment rows; views from rows
     * carry their CommentListBean in the tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headComment: // 输入评论内容
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().login(DinnerCardDetailActivity.this);
                } else {
                    // A top-level request holds only card id and account, with no comment type,
                    // and commentMode goes back to 1.
                    CommentRequest commentRequest = new CommentRequest();
                    commentRequest.setDetailId(cardId);
                    commentRequest.setAccountId(UserManager.getInstance().getAccountId());
                    commentMode = 1;
                    commentInput.setTag(commentRequest);
                    showCommentDialog();
                }
                break;
            case R.id.tvLike:
                toggleLike();
                break;
            case R.id.tvDelete:
                // Deletes the data item chosen by the last delete-icon tap; the loading indicator
                // is cleared in onCommentDeleted.
                showLoading("");
                ((ForumPresenter2) presenter).deleteComment(commentAdapter.getData().get(deleteCommentIndex).getCommentId());
                deleteDialog.dismiss();
                break;
            case R.id.tvCancelDelete:
                deleteDialog.dismiss();
                break;
            case R.id.tvVideo://跳转到视屏详情
                if (dinnerCard != null) {
                    Intent intent = new Intent(this, VideoDetailActivity.class);
                    // Opens the video by the card's own videoId, not by the intent's videoId
                    // extra.
                    intent.putExtra("videoId", dinnerCard.getVideoId());
                    startActivity(intent);
                }
                break;
            case R.id.cvAvatar://跳转到个人界面
            case R.id.tvPostNickName://跳转到个人界面
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().login(DinnerCardDetailActivity.this);
                } else {
                    final Intent intent = new Intent(this, UserInfoActivity.class);
                    // The user's own profile opens at once with isSelf yes; another user's profile
                    // waits for the follow-status query so that focusStatus can go into the
                    // intent.
                    if (UserManager.getInstance().getAccountId() == cardAccountId) {
                        intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                        intent.putExtra("isSelf", "yes");
                        startActivity(intent);
                    } else {
                        intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                        intent.putExtra("visterId", cardAccountId);
                        intent.putExtra("isSelf", "no");
                        // Only onFocusStatusResult acts: it opens the profile with focusStatus
                        // true when resultData equals the string true, and false for any other
                        // value.
                        FocusAndFansPresenter focusPresenter = new FocusAndFansPresenter(new FocusAndFansView() {
                            @Override
                            public void showLoading() {

                            }

                            @Override
                            public void hideLoading() {
                            }

                            @Override
                            public void onShowError(String msg) {
                            }

                            @Override
                            public void onShowMessage(String msg) {
                            }

                            @Override
                            public void onProfilesLoaded(List<FocusAndFansProfile> userProfiles) {

                            }

                            @Override
                            public void onFocusStatusResult(CommonResult focusResult) {
                                if (focusResult.getResultData().equals("true")) {
                                    intent.putExtra("focusStatus", true);
                                    startActivity(intent);
                                } else {
                                    intent.putExtra("focusStatus", false);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFocusChanged(boolean voted, String accountId) {
                            }
                        });
                        focusPresenter.queryFocusStatus(UserManager.getInstance().getAccountId(), cardAccountId);
                    }
                }
                break;
            case R.id.cvCommentAvatar:
            case R.id.commentUserName:
            case R.id.tvNickname:
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().login(DinnerCardDetailActivity.this);
                } else {
                    // The tag is the comment bound in convert; a null tag opens no profile.
                    LeftDelitasBean.CommentListBean tag = (LeftDelitasBean.CommentListBean) v.getTag();
                    if (null != tag) {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        if (UserManager.getInstance().getAccountId() == tag.getAccountId()) {
                            intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                            intent.putExtra("isSelf", "yes");
                            startActivity(intent);
                        } else {
                            intent.putExtra("accountId", UserManager.getInstance().getAccountId());
                            intent.putExtra("visterId", tag.getAccountId());
                            intent.putExtra("isSelf", "no");
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Flips the like state kept as a Boolean in likeView's tag, which onCardLoaded sets. Nothing
     * happens before a card or selected comment exists, and offline only a toast shows. The
     * request goes out with the new state, then count, icon and tag update locally and
     * REFRESH_LIKEPICTURE_ACTION is broadcast. E.g. an unliked card with 7 likes sends true, shows
     * 8 and broadcasts true and 8.
     */
    private void toggleLike() {
        if (selectedComment != null || dinnerCard != null) {
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast("网络请求失败, 请稍后重试");
            } else {
                boolean status = (Boolean) likeView.getTag();
                ((ForumPresenter2) presenter).likeCard(UserManager.getInstance().getAccountId(), likeType, cardId, !status);
                if (!status) {
                    if (selectedComment == null) {
                        dinnerCard.setLikeNum(dinnerCard.getLikeNum() + 1);
                    } else {
                        selectedComment.setLikeNum(selectedComment.getLikeNum() + 1);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.video_like2);
                    //必须设置图片大小，否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeView.setCompoundDrawables(drawable, null, null, null);// 画在左边
                } else {
                    if (selectedComment == null) {
                        dinnerCard.setLikeNum(dinnerCard.getLikeNum() - 1);
                    } else {
                        selectedComment.setLikeNum(selectedComment.getLikeNum() - 1);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.video_like);
                    //必须设置图片大小，否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeView.setCompoundDrawables(drawable, null, null, null);// 画在左边
                }
                likeView.setTag(!status);
                if (selectedComment == null) {
                    likeView.setText(dinnerCard.getLikeNum() + "");
                } else {
                    likeView.setText(selectedComment.getLikeNum() + "");
                }
                if (selectedComment != null) {
                    CollectStateNotifier.notifier.setChanged();
                    // Observers get updateCollectState; followed by the position extra, e.g.
                    // updateCollectState;5.
                    CollectStateNotifier.notifier.notifyObservers("updateCollectState;" + position);
                }
                Intent intent = new Intent("REFRESH_LIKEPICTURE_ACTION");
                intent.putExtra("cardId", cardId);
                intent.putExtra("isCollectStatus", status ? false : true);
                // The count is read back from the text just set, so the broadcast matches the
                // shown value.
                intent.putExtra("likeNum", Integer.parseInt(likeView.getText().toString()));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onLoading() {
    }

    /**
     * Comment likes are already applied by the row's click handler, so this result is not used.
     */
    @Override
    public void onCommentLiked(LeftDelitasBean.CommentListBean comment) {
    }

    /**
     * A null entity means the post failed, and only a toast shows. For mode 2 or 3 the reply is
     * built from replyDraft plus the server's commentId and appended to the comment at
     * replyPosition minus 2, creating its reply list when missing. For mode 1 a top-level comment
     * is copied from the server entity. The input is then cleared and the newComment block hidden.
     */
    @Override
    public void onCommentAdded(LeftDelitasBean.CommentListBean commentEntity) {
        if (commentEntity != null) {
            if (commentMode == 2 || commentMode == 3) {
                LeftDelitasBean.CommentListBean.ReplyListBean replyEntity = new LeftDelitasBean.CommentListBean.ReplyListBean();
                replyEntity.setAccountId(replyDraft.getAccountId());
                replyEntity.setCommentId(commentEntity.getCommentId());
                replyEntity.setNickName(replyDraft.getNickName());
                replyEntity.setAtNickName(replyDraft.getAtNickName());
                replyEntity.setContent(replyDraft.getContent());
                replyEntity.setAccountId(replyDraft.getAccountId());
                if (commentAdapter.getData().get(replyPosition - 2).getReplyList() == null) {
                    ArrayList<LeftDelitasBean.CommentListBean.ReplyListBean> replys = new ArrayList<>();
                    commentAdapter.getData().get(replyPosition - 2).setReplyList(replys);
                }
                commentAdapter.getData().get(replyPosition - 2).getReplyList().add(replyEntity);
                commentAdapter.notifyDataChanged();
            } else {
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                LeftDelitasBean.CommentListBean comment = new LeftDelitasBean.CommentListBean();
                comment.setAccountId(commentEntity.getAccountId());
                comment.setNickName(commentEntity.getNickName());
                comment.setAvatar(commentEntity.getAvatar());
                comment.setContent(commentEntity.getContent());
                comment.setCreateTime(commentEntity.getCreateTime());
                comment.setCommentId(commentEntity.getCommentId());
                // Inserting at index 0 puts the new comment first; comments is created just above
                // when the card had none.
                comments.add(0, comment);
                commentAdapter.setData(comments);
                commentAdapter.notifyDataChanged();

            }
            commentInput.setText("");
            commentLayout.setVisibility(View.GONE);
        } else {
            showToast("评论失败");
        }

    }


    /**
     * Fills the header from the card and hands its comment list to the adapter; a null card only
     * clears the loading state. It writes into views found in initView.
     */
    @Override
    public void onCardLoaded(DinnerCard card) {
        hideLoading();
        if (card != null) {
            dinnerCard = card;
            cardAccountId = card.getAccountId();
            // The video row shows only when the card has a positive videoId and a non-empty video
            // name.
            if (card.getVideoId() > 0 && !StringUtils.isEmpty(card.getVideoName())) {
                videoView.setVisibility(View.VISIBLE);
                lineVideo.setVisibility(View.VISIBLE);
                videoView.setText(card.getVideoName());
            }
            avatarView.setImageSrc(card.getAvatar());
            nickNameView.setText(card.getNickName());
            timeView.setText(DateUtils.getInstance().getTimeDiff(DateUtils.getInstance().parseDate(card.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), new Date()));
            contentView.setText(card.getContent());
            String picture = card.getDetailPicture();
            Log.e("afterLoadMoreComment", "picture" + picture);
            if (!StringUtils.isEmpty(picture)) {
                // The picture string is split on semicolons, e.g. a.jpg;b.jpg gives two banner
                // pages and turns autoplay on, while a single image stays still.
                String[] split = picture.split(";");
                if (split != null) {
                    banner.setData(Arrays.asList(split), null);
                    if (Arrays.asList(split).size() > 1) {
                        banner.setAutoPlayAble(true);
                    } else {
                        banner.setAutoPlayAble(false);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(card.getCommentList())) {
                comments = card.getCommentList();
                commentAdapter.setData(comments);
                commentAdapter.notifyDataChanged();
            } else {
                // With no comments the newComment block is shown instead of filling the adapter.
                commentLayout.setVisibility(View.VISIBLE);
            }
            // The Boolean stored here is what toggleLike reads as the current state.
            likeView.setTag(card.isCollectStatus());
            if (card.isCollectStatus()) {
                Drawable drawable = getResources().getDrawable(R.drawable.video_like2);
                //必须设置图片大小，否则不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(drawable, null, null, null);// 画在左边
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.video_like);
                //必须设置图片大小，否则不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(drawable, null, null, null);// 画在左边
            }
            likeView.setText(card.getLikeNum() + "");
        }
    }

    /**
     * On success removes the item at deleteCommentIndex, the index saved from the delete-icon tap,
     * and rebinds; on failure shows the presenter's message.
     */
    @Override
    public void onCommentDeleted(boolean status, String msg) {
        hideLoading();
        if (status) {
            comments.remove(deleteCommentIndex);
            commentAdapter.setData(comments);
            commentAdapter.notifyDataChanged();
        } else {
            showToast(msg);
        }
    }
}
