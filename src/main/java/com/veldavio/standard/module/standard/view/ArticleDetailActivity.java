/*
 * Shows one article by id: the article's H5 page renders in a WebView inside the header of an
 * IRecyclerView, and its comments and their replies fill the rows below. onBundleReceived resolves
 * the id and asks ArticleDetailPresenter for the detail, and the presenter answers through
 * showArticleDetail, showComments, showResult and showCommentPosted. To reply, a tap calls
 * setReplyTarget, which stores a CommentRequest as the tag of inputEdit and fills the shared
 * replyDraft; the bottom comment dialog then submits that request. Once the server returns an id,
 * showCommentPosted uses replyDraft, replyType and replyPosition to add the reply locally. Local
 * broadcasts tell the list screen about changes and can ask this screen to reload.
 */
package com.veldavio.standard.module.standard.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.previewpicture.util.PicturePreviewHelper;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.entity.ArticleDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentReply;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.presenter.ArticleDetailPresenter;
import com.veldavio.standard.module.standard.view.contract.ArticleDetailView;
import com.veldavio.standard.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleDetailActivity extends BaseActivity implements OnLoadMoreListener, ArticleDetailView {

    /**
     * Builds the presenter for this view; createPresenter delegates here, and every presenter call
     * in this class casts the base presenter field back to ArticleDetailPresenter.
     */
    protected  ArticleDetailPresenter newPresenter() {
        return new ArticleDetailPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    private static final String TAG = ArticleDetailActivity.class.getSimpleName();

    private int articleId;//文章id
    private ArticleDetail article;
    /**
     * Comment page last requested; reset to 1 whenever the detail is reloaded, and pre-incremented
     * by onLoadMore before each next-page request.
     */
    private int pageNo;
    /**
     * Intent extra key for the opening screen's type, read into fromType.
     */
    public static String FROM_WHICH = "fromWhich";
    /**
     * 1 or 2 makes this screen send the list refresh broadcasts, and 3 makes it send the
     * collect-state broadcast from showResult; any other value sends none.
     */
    private int fromType;

    /**
     * Holds the list from the loaded article; showComments appends later pages to it.
     */
    private List<Comment> comments;
    private TextView commentNumView;
    private TextView collectNumView;
    private ImageView collectIcon;
    /**
     * Row position from the opening screen, echoed back in every broadcast so that screen can
     * update that row.
     */
    private int position;
    private EditText inputEdit;

    private SimpleAdapter<Comment> commentAdapter;
    private IRecyclerView recyclerView;
    private Dialog shareDialog;
    private WebView webView;
    private LoadMoreFooterView loadMoreFooter;
    private UserProfile userProfile;

    private Dialog commentDialog;
    /**
     * Request code for PublishCommentActivity, matched in onActivityResult.
     */
    private final int REQUEST_CODE_COMMENT = 100;
    private CircleImageView avatarView;

    /**
     * Shared draft that carries author name, target name and text from the input to
     * showCommentPosted.
     */
    private CommentReply replyDraft;//预备回复
    private LinearLayout noDataView;
    private View headerView;
    /**
     * 2 for a reply to a comment, 3 for a reply to a reply; set by setReplyTarget and read by
     * showCommentPosted.
     */
    private int replyType;
    /**
     * Position passed to convert for the comment being replied to; showCommentPosted subtracts 2
     * from it to index the adapter data.
     */
    private int replyPosition;
    /**
     * Stays 0 while no user is logged in, and is still sent to the presenter in that state.
     */
    private int accountId;//登录用户的id
    private ViewGroup rootView;
    /**
     * Filled in initView and used by the layout listener when the visible frame starts at the top
     * of the screen.
     */
    private int statusBarHeight = 0;
    /**
     * Closes the comment dialog when the soft keyboard goes away. It treats the space below the
     * visible frame as the keyboard height and acts only when that height changes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Starts at -1, so the first layout pass is always checked.
        private int preKeyBoardShowHeight = -1;

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);

            int displayHeight;
            // For example, with a 60 px status bar and a visible frame from 0 to 1800,
            // displayHeight is 1740.
            if(rect.top == 0) {//top为0时减去状态栏高度
                displayHeight = (rect.bottom - statusBarHeight);
            } else {
                displayHeight = (rect.bottom - rect.top);
            }

            int rootHeight = rootView.getHeight();

            int keyBoardHeight = rootHeight - rect.bottom;//计算键盘的高度
            if(preKeyBoardShowHeight != keyBoardHeight) {//可见高度占比超过0.8说明键盘已收起
                // Example: rootHeight 1800 and displayHeight 1740 give about 0.97, so the keyboard
                // counts as hidden. With an 800 px keyboard the frame bottom is 1000,
                // displayHeight is 940, the ratio is about 0.52, and the dialog stays open.
                boolean isKeyboardHidden = (double) displayHeight / rootHeight > 0.8;

                if(isKeyboardHidden) {//键盘收起则关闭评论框
                    commentDialog.dismiss();
                }
            }
            // Saved on every pass, so the dialog is dismissed only on a height change, not on each
            // layout.
            preKeyBoardShowHeight = keyBoardHeight;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initCommentAdapter calls setIAdapter on recyclerView, so recyclerView must already have
        // been assigned by initView before that call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        registerRefreshReceiver();
        initCommentAdapter();
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
        // A push delivers the id as a string extra, while normal navigation passes an int extra.
        boolean fromPush = getIntent().getBooleanExtra("fromPush", false);

        if (fromPush){
            articleId = Integer.parseInt(getIntent().getStringExtra("articleId"));
        }else{
            articleId = getIntent().getIntExtra("articleId", 0);//文章的id
        }

        // A link URI is the fallback source for the id. If its query value is missing or not a
        // number, the exception is swallowed and articleId stays 0.
        if (articleId == 0 && getIntent().getData() != null) {
            try {
                articleId = Integer.parseInt(getIntent().getData().getQueryParameter("articleId"));
            } catch (Exception ignored) {}
        }

        position = getIntent().getIntExtra("position", 0);//收藏位置
        fromType = getIntent().getIntExtra(FROM_WHICH, 0);//来源页面类型
        // Tells the opening list screen, at this row position, that the article was opened;
        // isRefreshCommentNum is false here and true after a new comment is posted.
        if (fromType == 1 || fromType == 2){
            Intent intent = new Intent();
            intent.putExtra("position", position);
            if (fromType == 2){
                intent.setAction("REFRESH_CATEGORY_ARTICLE_STATE");
            }else{
                intent.setAction("REFRESH_ARTICLE_STATE");
            }
            intent.putExtra("isRefreshCommentNum", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Login state comes from the cached profile; null means logged out, which gates
        // commenting, replying and collecting.
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null){
            accountId = userProfile.getAccountId();
        }
        pageNo = 1;
        // The loader stays up until showArticleDetail hides it. The WebView callbacks also show
        // and hide the same loader.
        showLoadingWithMessage("");
        ((ArticleDetailPresenter) presenter).loadArticleDetail(articleId, accountId);
    }

    @Override
    protected void initView() {
        // Needed by the layout listener whenever the visible frame's top is 0.
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        Log.e(TAG, "statusBarHeight" + statusBarHeight);
        rootView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
        setStatusBarColor(R.color.white);
        setTitle("文章详情");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        // Both dialogs are built before the list. initCommentDialog also assigns inputEdit, which
        // setReplyTarget writes to.
        initCommentDialog();
        initShareDialog();

        setOperatorImageVisible(true);
        setOperatorImage(R.drawable.video_nav_share2);
        setOperatorImageOnClickListener(this);

        recyclerView = (IRecyclerView) findViewById(R.id.rvComments);
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreFooter  = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        // The article header is added as a list header, so it scrolls with the comments and shifts
        // comment rows away from the start of the list.
        headerView = View.inflate(this, R.layout.header_article_detail, null);
        recyclerView.addHeaderView(headerView);
        noDataView = (LinearLayout) headerView.findViewById(R.id.llNoData);

        // The WebView is created in code from the application context rather than from the layout,
        // then added to the header's content container.
        webView = new WebView(getApplicationContext());
        initWebView();

        ((LinearLayout)headerView.findViewById(R.id.llViewContent)).addView(webView);
        collectNumView = (TextView) headerView.findViewById(R.id.tvCollectNum);
        collectIcon = (ImageView) headerView.findViewById(R.id.ivCollect);
        commentNumView = (TextView) headerView.findViewById(R.id.tvCommentNum);
        avatarView = (CircleImageView) headerView.findViewById(R.id.ivAvatar);
    }

    private void initWebView(){
        // Enables JavaScript and DOM storage, fits wide pages to the screen width through the
        // viewport and overview settings, disables zoom, and skips the cache so each load fetches
        // fresh content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings s = webView.getSettings();

        s.setDomStorageEnabled(true);//设置是否开启本地DOM存储
        s.setUseWideViewPort(true);//设置此属性,可任意比例缩放
        s.setLoadWithOverviewMode(true);//设置WebView 是否使用预览模式加载界面
        s.setSupportZoom(false);//触摸放大缩小
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Mixed-content mode exists only from API 21, hence the version check.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient()  {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load, so the page does not show.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this same WebView; returning true stops the default
                // handling.
                view.loadUrl(url);

                return  true;
            }

            //网页开始加载时显示加载框
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ArticleDetailActivity.this.showLoadingWithMessage("");
            }

            //当网页加载完毕时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ArticleDetailActivity.this.hideLoading();

            }
        });
    }

    /**
     * Builds the one-line comment dialog. Both the send button and the editor action take the
     * CommentRequest that setReplyTarget stored as inputEdit's tag, so the dialog has to be opened
     * through setReplyTarget first.
     */
    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.inputDialog);
        commentDialog.setContentView(R.layout.layout_live_comment);
        final TextView commentBtn = (TextView) commentDialog.findViewById(R.id.confrim_btn);
        inputEdit = (EditText) commentDialog.findViewById(R.id.input_message);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action id is compared with KEYCODE_BACK; on a match the keyboard is hidden
                // and the text is sent just as the send button does.
                if (KeyEvent.KEYCODE_BACK == actionId) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    //2、校验输入内容
                    if (!StringUtil.isEmpty(inputEdit.getText().toString())) {
                        final CommentRequest param = (CommentRequest) inputEdit.getTag();
                        replyDraft.setContent(inputEdit.getText().toString());
                        param.setContent(inputEdit.getText().toString());
                        ((ArticleDetailPresenter) presenter).submitComment(param);
                        commentDialog.dismiss();
                        return true;
                    } else {
                        // Whitespace or empty input is cleared and rejected with a toast, and the
                        // dialog stays open.
                        inputEdit.setText("");
                        showShortToast("请输入内容");
                    }

                }
                return false;
            }
        });

        commentDialog.findViewById(R.id.dividerLine).setVisibility(View.VISIBLE);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1、校验输入内容
                if (StringUtil.isEmpty(inputEdit.getText().toString())) {
                    inputEdit.setText("");
                    showShortToast("请输入内容");
                } else {
                 // The request carries the target ids and the draft carries the display names;
                 // both get the same text.
                 final CommentRequest param = (CommentRequest) inputEdit.getTag();
                    // The draft content is set together with the request content because
                    // showCommentPosted copies it into the locally added reply.
                    replyDraft.setContent(inputEdit.getText().toString());
                    param.setContent(inputEdit.getText().toString());
                    ((ArticleDetailPresenter) presenter).submitComment(param);
                    commentDialog.dismiss();
                }
            }
        });
        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
        //3、设置dialog输入框的宽、高、位置
        params.width = FoodStandardApplication.screenWidth;
        params.height = DensityUtils.dp2px(this, 50.0F);
        commentDialog.getWindow().setAttributes(params);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 初始化分享弹框
     */
    private void initShareDialog() {
        // Each platform icon routes to this activity's onClick, which maps the view id to a
        // ShareHelper platform.
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);
        //分享到QQ
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        //分享到微信
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        //分享到新浪
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
    }

    /**
     * Shows the dialog, then requests the keyboard 500 ms later from a Timer thread, so the dialog
     * window is on screen before the input is focused. Each call creates a new Timer.
     */
    private void showCommentInput() {
        commentDialog.show();
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEdit, 0);
            }

        }, 500);
    }

    @Override
    protected void initData() {
        // The header's comment box opens the full comment screen, and the collect icon toggles
        // collection; both are handled in onClick.
        headerView.findViewById(R.id.etContent).setOnClickListener(this);
        collectIcon.setOnClickListener(this);
    }


    /**
     * 初始化评论回复列表Adapter
     */
    private void initCommentAdapter() {
        // Binds each comment row: author, text, a shortened time, an avatar, a list of reply lines
        // and a grid of photo thumbnails.
        commentAdapter = new SimpleAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList()) {

            @Override
            protected void convert(RecyclerViewHolder holder, Comment item, final int position) {
                //设置评论内容
                holder.setText(R.id.tvUserName, item.getAccountName());
                holder.setText(R.id.tvComment, item.getContent());
                // The server time in yyyy-MM-dd HH:mm:ss form is shown as MM-dd HH:mm.
                holder.setText(R.id.tvDate, DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm", item.getCreateTime()));
                final ImageView imageView = (ImageView) holder.getView(R.id.ivCommentIcon);
                // The comment rides on the icon's tag so the click handler reads the comment of
                // the row it is currently bound to.
                imageView.setTag(item);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果没有登录,则提示去登录
                        if (userProfile == null) {
                            showLoginDialog();
                            return;
                        }

                        Comment comment = (Comment) v.getTag();
                        // Type 2 sets up a reply to the comment itself.
                        setReplyTarget(comment, null, 2, position);
                        showCommentInput();
                    }
                });
                CircleImageView avator = (CircleImageView) holder.getView(R.id.ivUser);
                if (!StringUtil.isEmpty(item.getAvatar())) {
                    Glide.with(ArticleDetailActivity.this).load(item.getAvatar()).into(avator);
                } else {
                    // An empty avatar URL gets the default image instead of a Glide load.
                    avator.setImageResource(R.drawable.bg_xiaomorentu);
                }

                LinearLayout replyLayout = (LinearLayout) holder.getView(R.id.comment_replay_layout);
                // Rows are recycled, so old reply lines are removed first; without this, replies
                // from earlier bindings would pile up.
                replyLayout.removeAllViews();
                if (!CollectionUtils.isEmpty(item.getCommentReplies())) {
                    for (final CommentReply reply : item.getCommentReplies()) {
                        TextView commentReplyView = createReplyView(item, reply, position);
                        replyLayout.addView(commentReplyView);
                        replyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    replyLayout.setVisibility(View.GONE);
                }


                FullGridView imageGridView = (FullGridView) holder.getView(R.id.ivCommentPhoto);
                String picture = item.getPicture();
                final String[] photoUrls;
                if (!StringUtil.isEmpty(picture)) {
                    // Photo URLs are joined by semicolons: a;b gives two thumbnails, and a value
                    // made only of separators splits to an empty array, which the length check
                    // below hides.
                    photoUrls = picture.split(";");
                } else {
                    photoUrls = null;
                }

                if (photoUrls == null || photoUrls.length == 0) {
                    imageGridView.setVisibility(View.GONE);
                } else {
                    imageGridView.setVisibility(View.VISIBLE);
                    CommonAdapter pictureAdapter = new CommonAdapter<String>(ArticleDetailActivity.this, new ArrayList(), R.layout.gv_item_picture) {

                        @Override
                        public void convert(final ViewHolder holder, final String url) {

                            final ImageCacheView imageView = (ImageCacheView) holder.getView(R.id.ivPicture);

                            // Each thumbnail is fixed at 80dp square.
                            imageView.getLayoutParams().width = DensityUtils.dp2px(ArticleDetailActivity.this, 80.0F);
                            imageView.getLayoutParams().height = DensityUtils.dp2px(ArticleDetailActivity.this, 80.0F);
                            imageView.setImageSrc(url);
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the preview on the full URL list, starting at the
                                    // tapped thumbnail's index.
                                    PicturePreviewHelper.startPreview(ArticleDetailActivity.this, imageView, Arrays.asList(photoUrls), holder.getPosition(), DensityUtils.dp2px(ArticleDetailActivity.this, 5.0F), 0, 3, true, false);
                                }
                            });
                        }
                    };

                    imageGridView.setAdapter(pictureAdapter);
                    pictureAdapter.setData(Arrays.asList(photoUrls));
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        };
        recyclerView.setIAdapter(commentAdapter);
    }

    /**
     * Builds one reply line as HTML: the author's name in orange, then the reply word and the
     * target's name only when the target is present and differs from the author, then a colon and
     * the text. For author A and target B this reads A reply B: text; for a target equal to A it
     * reads A : text.
     */
    private TextView createReplyView(final Comment comment, final CommentReply reply, final int position) {
        //动态创建数据填充View
        final TextView commentReplyView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        StringBuilder sb = new StringBuilder();
        sb.append(wrapWithColor(R.color.orange, reply.getAccountName() + " "));
        if (!(comment == null || reply == null || StringUtil.isEmpty(reply.getAtAccountName()) || StringUtil.isEmpty(reply.getAccountName()) || reply.getAccountName().equals(reply.getAtAccountName()))) {
            sb.append(wrapWithColor(R.color.commentColor, getString(R.string.reply) + reply.getAtAccountName()));
        }
        sb.append(": ").append(wrapWithColor(R.color.z2, StringUtil.formatText(reply.getContent())));
        commentReplyView.setText(Html.fromHtml(sb.toString()));
        commentReplyView.setMovementMethod(LinkMovementMethod.getInstance());
        // The parent comment and the reply are stored under two tag ids so the click handler can
        // call setReplyTarget with both.
        commentReplyView.setTag(R.id.article_comment_info, comment);
        commentReplyView.setTag(R.id.article_comment_replys, reply);
        commentReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果没有登录,则提示去登录
                if (userProfile == null) {
                    showLoginDialog();
                    return;
                }

                Comment comment = (Comment) v.getTag(R.id.article_comment_info);
                CommentReply reply = (CommentReply) v.getTag(R.id.article_comment_replys);

                setReplyTarget(comment, reply, 3, position);
                showCommentInput();
            }
        });
        return commentReplyView;
    }

    //设置回复的服务对象
    private void setReplyTarget(Comment comment, CommentReply reply, int commentType, int position) {
        this.replyPosition = position;
        final CommentRequest param = new CommentRequest();
        param.setType("ARTICLE");
        param.setDetailId(articleId);
        param.setAccountId(accountId);

        // The draft is reused across replies. It keeps the author and target names, so
        // showCommentPosted can build the reply locally once the server returns its id.
        if (replyDraft == null) {
            replyDraft = new CommentReply();
        }
        // A type that matches neither branch leaves the hint, the request targets and replyType
        // unchanged from the earlier call.
        if (2 == commentType && comment != null) {
            inputEdit.setHint(getResources().getString(R.string.reply) + comment.getAccountName());
            param.setCommentType(2);
            replyType = 2;
            param.setLastReplyTo(comment.getCommentId());
            param.setReplyTo(comment.getCommentId());
            param.setAtAccountId(comment.getAccountId());
            replyDraft.setAtAccountName(comment.getAccountName());
        } else if (3 == commentType) {
            inputEdit.setHint(getResources().getString(R.string.reply) + reply.getAccountName());
            param.setLastReplyTo(reply.getReplyId());
            param.setCommentType(3);
            param.setAtAccountId(reply.getAccountId());
            param.setReplyTo(comment.getCommentId());
            replyType = 3;
            replyDraft.setAtAccountName(reply.getAccountName());
        }

        replyDraft.setAccountId(accountId);
        // Reads the nickname from userProfile; both callers check for a logged-in user before
        // calling this.
        replyDraft.setAccountName(userProfile.getNickname());

        // This tag is what the dialog's send handlers cast back and submit.
        inputEdit.setTag(param);
    }


    /**
     * getColor returns an ARGB int; it is formatted as hex and its first two characters are
     * dropped. For an opaque orange 0xFFFF8800 this gives FFFF8800, then FF8800, and the result is
     * a font tag with color #FF8800.
     */
    public String wrapWithColor(int resourceColor, String text) {
        String hex = String.format("#%s", String.format("%X", getResources().getColor(resourceColor)).substring(2));
        return String.format("<font color=\"%s\">", hex) + text + "</font>";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etContent:
                if (userProfile == null) {
                    showLoginDialog();
                    return;
                }
                // The result comes back in onActivityResult under REQUEST_CODE_COMMENT.
                Intent commentIntent = new Intent(this, PublishCommentActivity.class);
                commentIntent.putExtra("articleId", articleId);
                startActivityForResult(commentIntent, REQUEST_CODE_COMMENT);
                break;
            case R.id.ivWeixin:
                share(ShareHelper.platformWeixin);
                break;
            case R.id.ivCircle:
                share(ShareHelper.platformCircle);
                break;
            case R.id.ivQQ:
                share(ShareHelper.platformQq);
                break;
            case R.id.ivSina:
                share(ShareHelper.platformSina);
                break;
            case R.id.ivCollect:
                if (userProfile == null) {
                    showLoginDialog();
                    return;
                }

                // The icon's Boolean tag holds the collected state set by showArticleDetail; false
                // asks the presenter to collect and true asks it to un-collect.
                if (!(boolean) collectIcon.getTag()) {
                    ((ArticleDetailPresenter) presenter).collectArticle(accountId, articleId, true);
                } else {
                    ((ArticleDetailPresenter) presenter).collectArticle(accountId, articleId, false);
                }
                break;
            case R.id.ivOperator:
                shareDialog.show();
                break;
        }
    }

    /**
     * Reads title, description, id and cover from article, so it depends on showArticleDetail
     * having stored a loaded article first.
     */
    private void share(String shareType) {
        ShareHelper.getInstance().shareWebUrl(this,
                article.getTitle(),
                article.getDescription(),
                String.format("http://h5.app.example/code/article.html?articleId=%s", article.getArticleId()),
                article.getCoverPicture(), new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        showLoadingWithMessage("");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        hideLoading();
                        // Only a successful share closes the dialog and records the share through
                        // the presenter; error and cancel leave it open for another try.
                        shareDialog.dismiss();
                        showShortToast("分享成功");
                        ((ArticleDetailPresenter) presenter).recordShare(articleId);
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
                }, shareType);
    }

    @Override
    public void showArticleDetail(ArticleDetail article) {
        hideLoading();
        // A null detail ends the screen after a toast.
        if (article == null) {
            showShortToast("加载文章详情失败");
            finish();
            return;
        }

        if (!StringUtil.isEmpty(article.getH5Url())) {
            webView.loadUrl(article.getH5Url());
        }

        this.article = article;
        // The collect count is written as plain text because showResult later parses this text to
        // add or subtract one.
        collectNumView.setText("" + article.getCollectNum());
        commentNumView.setText("评论（" + article.getCommentAmount() + "）");
        if (article.isCollectStatus()) {
            // The tag is the state that onClick and showResult read to decide the direction of the
            // collect toggle.
            collectIcon.setTag(true);
            collectIcon.setImageResource(R.drawable.article_btn_collect_select);
        } else {
            collectIcon.setTag(false);
            collectIcon.setImageResource(R.drawable.article_btn_collect);
        }

        if (userProfile != null) {
            Glide.with(this).load(userProfile.getAvatar()).into(avatarView);
        }
        comments = article.getComments();
        // With no comments, the no-data hint shows and the load-more footer hides.
        if (CollectionUtils.isEmpty(comments)|| comments.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            loadMoreFooter.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            loadMoreFooter.setVisibility(View.VISIBLE);
        }

        // The adapter gets new data only when comments exist; an empty result leaves its current
        // contents as they are.
        if (!CollectionUtils.isEmpty(comments)) {
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }

        // On the first page, turns load-more off when the first visible row's index plus one
        // equals the number of comments.
        if (pageNo == 1 && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 1 == commentAdapter.getData().size()) {
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void showResult(boolean success, String message) {
        // Success is taken as the flip of the current tag: collected becomes uncollected and the
        // count drops by one, or the reverse, so a shown count of 12 becomes 13 after collecting.
        if (!success) {//收藏失败
            showShortToast(message);
        } else { //收藏成功
            if (!(boolean) collectIcon.getTag()) {
                showShortToast("成功收藏");
                collectIcon.setImageResource(R.drawable.article_btn_collect_select);
                collectIcon.setTag(true);
                collectNumView.setText("" + (Integer.parseInt(collectNumView.getText().toString()) + 1));
            } else {
                showShortToast("成功取消收藏");
                collectIcon.setImageResource(R.drawable.article_btn_collect);
                collectIcon.setTag(false);
                collectNumView.setText("" + (Integer.parseInt(collectNumView.getText().toString()) - 1));
            }

            // Sends REFRESH_LOGIN_STATE with the new collected state; only fromType 3 triggers
            // this broadcast.
            if (3 == this.fromType) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.setAction("REFRESH_LOGIN_STATE");
                intent.putExtra("status", (boolean) collectIcon.getTag());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void showComments(List<Comment> comments) {
        // The footer is hidden before the result is checked. An empty page marks the end only when
        // some comments are already shown.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        if (CollectionUtils.isEmpty(comments)) {
            if (!CollectionUtils.isEmpty(commentAdapter.getData())) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
            }

            return;
        } else {
            // Appends the new page to the list taken from the article and hands it back to the
            // adapter.
            this.comments.addAll(comments);
            commentAdapter.setData(this.comments);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCommentPosted(Integer replyId) {
        // A null or zero id means the post failed; nothing is added.
        if (replyId == null || replyId == 0) {
            showShortToast("评论失败,请重试");
        } else {
            if (replyType == 2 || replyType == 3) {
                // The server sends only the new id, so the rest of the reply is rebuilt from
                // replyDraft.
                CommentReply reply = new CommentReply();
                reply.setAccountId(replyDraft.getAccountId());
                reply.setReplyId(replyId);
                reply.setAccountName(replyDraft.getAccountName());
                reply.setAtAccountName(replyDraft.getAtAccountName());
                reply.setContent(replyDraft.getContent());
                reply.setAccountId(replyDraft.getAccountId());

                // replyPosition - 2 turns the bound position into a data index; a comment bound at
                // position 2 is data item 0. A comment with no replies gets a new list before the
                // append.
                if (commentAdapter.getData().get(replyPosition - 2).getCommentReplies() == null) {
                    ArrayList<CommentReply> commentReplies = new ArrayList();
                    commentAdapter.getData().get(replyPosition - 2).setCommentReplies(commentReplies);
                }
                commentAdapter.getData().get(replyPosition - 2).getCommentReplies().add(reply);
                commentAdapter.notifyItemChanged(replyPosition - 2);
            }

            inputEdit.setText("");
            noDataView.setVisibility(View.GONE);

        }

    }

    @Override
    public void onLoadMore() {
        // Runs only when the footer allows loading and the adapter has rows. It fetches the next
        // page only after the list has scrolled so the first visible position is past 1; otherwise
        // it hides the footer.
        if (loadMoreFooter.canLoadMore() && commentAdapter.getItemCount() > 0) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 1) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                ((ArticleDetailPresenter) presenter).loadComments("ARTICLE", articleId, ++pageNo);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The articleId extra is parsed from a string, so a sender must put it as a string.
            int refreshedArticleId = Integer.parseInt(intent.getStringExtra("articleId"));
            // Reloads only for this article and only when the id is positive; pageNo goes back to
            // 1 because the detail brings the first comment page again.
            if ("REFRESH_ARTICLE_DETAIL".equals(action) && refreshedArticleId == articleId && articleId > 0) {
                pageNo = 1;
                ((ArticleDetailPresenter) presenter).loadArticleDetail(articleId, accountId);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_ARTICLE_DETAIL");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void updateLoginState() {
        // Rereads the cached profile after a login and reloads the detail, so collect state and
        // avatar reflect the new account.
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        pageNo = 1;
        ((ArticleDetailPresenter) presenter).loadArticleDetail(articleId, accountId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the share SDK can finish its callbacks before the result is handled
        // here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        //评论
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
            // The posted comment goes to the top of the list, the count goes up by one, and list
            // screens of type 1 or 2 get a broadcast with isRefreshCommentNum true.
            Comment newComment = (Comment) data.getSerializableExtra("postComment");
            commentAdapter.getData().add(0, newComment);
            commentAdapter.notifyItemInserted(0);
            article.setCommentAmount(article.getCommentAmount() + 1);
            commentNumView.setText("评论  (" + article.getCommentAmount() + ")");
            noDataView.setVisibility(View.GONE);
            if (fromType == 1 || fromType == 2){
                Intent intent = new Intent();
                intent.putExtra("position", position);
                if (fromType == 2){
                    intent.setAction("REFRESH_CATEGORY_ARTICLE_STATE");
                }else{
                    intent.setAction("REFRESH_ARTICLE_STATE");
                }
                 intent.putExtra("isRefreshCommentNum", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached on start and detached in onDestroy, because the listener reads rootView and
        // commentDialog, which initView and initCommentDialog set up.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // Releases the share SDK's hold on this activity and stops the refresh receiver.
        UMShareAPI.get(this).release();
        unregisterRefreshReceiver();

    }

}
