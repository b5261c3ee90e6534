/*
 * Lists replies to the current user's comments as a paged, pull-to-refresh list, lets the user
 * reply to one of them, and opens the article or video it belongs to. Tapping a row stores the
 * message in selectedMessage and shows a bottom action dialog. Choosing reply opens a one-line
 * comment dialog, and its send paths build a CommentRequest from selectedMessage for
 * MessagePresenter. Page results arrive through showMessages and the reply outcome through
 * showCount. Between onStart and onStop, a layout listener on the window's decor view watches the
 * keyboard and closes the comment dialog when the keyboard disappears.
 */
package com.veldavio.standard.module.me.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.me.model.entity.Message;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.MessagePresenter;
import com.veldavio.standard.module.me.view.callback.MessageView;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity implements OnLoadMoreListener,
        OnRefreshListener, MessageView {
    private IRecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private SimpleAdapter<Message> adapter;
    private LoadMoreFooterView loadMoreFooter;
    private List<Message> messages;
    /**
     * Bottom action dialog with reply, detail and cancel entries. Their clicks are routed to
     * onClick by initData.
     */
    private Dialog replyDialog;
    /**
     * One-line input dialog shown at the bottom. globalLayoutListener dismisses it once the
     * keyboard goes away.
     */
    private Dialog commentDialog;
    private EditText inputEditText;
    /**
     * One-based page number, shared by onRefresh, onLoadMore and showMessages in the same way as
     * the list paging in this document.
     */
    private int page;
    /**
     * Stays 0 without a cached profile. It is sent both as the list owner and as the author of
     * posted replies.
     */
    private int accountId;
    private UserProfile userProfile;
    /**
     * Null until a row is tapped. The reply and detail actions and both send paths read it, and
     * the send paths dereference it without a null check.
     */
    private Message selectedMessage;
    private ViewGroup decorView;
    /**
     * Subtracted from the visible height in globalLayoutListener when the visible frame starts at
     * the very top of the window.
     */
    private int statusBarHeight = 0;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, so every cast to MessagePresenter in this class depends on
        // what that method returns.
        return newPresenter();
    }

    protected MessagePresenter newPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common);
        // initAdapter calls recyclerView.setIAdapter, so recyclerView must already be assigned by
        // initViews before this line runs.
        initAdapter();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if(userProfile!=null){
            accountId = userProfile.getAccountId();
        }
        page = 1;
        showLoadingWithMessage("");
        ((MessagePresenter) presenter).loadMessages(page,accountId);
    }

    @Override
    protected void initViews() {
        // Read once here, before onStart registers the layout listener that uses it.
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        decorView = (ViewGroup) this.getWindow().getDecorView();
        setStatusBarColor(R.color.white);
        setTitle("我的消息");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        // Both dialogs must exist before initData looks up the reply dialog's buttons and before
        // any send path runs.
        initReplyDialog();
        initCommentDialog();
        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);
        noDataLayout = (LinearLayout) findViewById(R.id.llNoData);
        ((ImageView) findViewById(R.id.ivNoData)).setImageResource(R.drawable.mes_bg_none);
        ((TextView) noDataLayout.findViewById(R.id.tvTips)).setText("暂无消息，积极发言哦");
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    private void initReplyDialog() {
        replyDialog = new Dialog(this, R.style.customDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message_reply, null);
        replyDialog.setContentView(view);
        replyDialog.setCanceledOnTouchOutside(true);//点击外部消失
        replyDialog.setCancelable(true);//点击返回键消失
        Window window = replyDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//重力靠下，显示在底部
        window.setWindowAnimations(R.style.replyAnim);
        LinearLayout llMesReply = (LinearLayout) view.findViewById(R.id.llMesReply);
        ViewGroup.LayoutParams layoutParams = llMesReply.getLayoutParams();
        // The screen width is written into llMesReply's layout params, and those params are then
        // set on the inflated root view so the sheet spans the screen.
        layoutParams.width = FoodStandardApplication.screenWidth;
        view.setLayoutParams(layoutParams);
    }

    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.customDialog);
        commentDialog.setContentView(R.layout.layout_live_comment);
        TextView commitBtn = (TextView) commentDialog.findViewById(R.id.confrim_btn);
        inputEditText = (EditText) commentDialog.findViewById(R.id.input_message);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When actionId equals KeyEvent.KEYCODE_BACK, the keyboard is hidden and the text
                // is sent just as the confirm button would send it. Returning true consumes that
                // action; any other action returns false and is left to the default handling.
                if (KeyEvent.KEYCODE_BACK == actionId) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (StringUtil.isEmpty(inputEditText.getText().toString())) {
                        // Clears text that StringUtil.isEmpty rejected, so the field is blank
                        // before the prompt toast appears.
                        inputEditText.setText("");
                        showShortToast("请输入内容");
                    } else {
                        // commentType 2 with the message's detail id and type, the current account
                        // as author, the message author as at-account, and both reply-chain fields
                        // copied unchanged from the message.
                        CommentRequest request = new CommentRequest();
                        request.setContent(inputEditText.getText().toString());
                        request.setCommentType(2);
                        request.setDetailId(selectedMessage.getDetailId());
                        request.setType(selectedMessage.getType());
                        request.setAccountId(accountId);
                        request.setAtAccountId(selectedMessage.getAccountId());
                        request.setLastReplyTo(selectedMessage.getLastReplyTo());
                        request.setReplyTo(selectedMessage.getReplyTo());
                        ((MessagePresenter) presenter).postComment(request);
                        commentDialog.dismiss();
                        // The loading indicator shown here stays up until showCount hides it.
                        showLoadingWithMessage("");
                    }
                    return true;
                }
                return false;
            }
        });
        commentDialog.findViewById(R.id.dividerLine).setVisibility(View.VISIBLE);
        commitBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              if (StringUtil.isEmpty(inputEditText.getText().toString())) {
                  showShortToast("请输入内容");
              } else {
                  // Same request as the editor-action path; both paths must be kept in step when a
                  // field is added.
                  CommentRequest request = new CommentRequest();
                  request.setContent(inputEditText.getText().toString());
                  request.setCommentType(2);
                  request.setDetailId(selectedMessage.getDetailId());
                  request.setType(selectedMessage.getType());
                  request.setAccountId(accountId);
                  request.setAtAccountId(selectedMessage.getAccountId());
                  request.setLastReplyTo(selectedMessage.getLastReplyTo());
                  request.setReplyTo(selectedMessage.getReplyTo());
                  ((MessagePresenter) presenter).postComment(request);
                  commentDialog.dismiss();
                  showLoadingWithMessage("");
              }
          }
        });

        // Sizes the comment window to the full screen width and a height of 50 dp, anchored at the
        // bottom.
        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();

        params.width = FoodStandardApplication.screenWidth;

        params.height = DensityUtils.dp2px(this, 50);

        commentDialog.getWindow().setAttributes(params);

        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void showCommentDialog() {
        commentDialog.show();
        // The keyboard is requested 100 ms after show, from the Timer's own thread, so that the
        // dialog's input field is on screen first.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputEditText,0);
            }
        }, 100);
    }

    @Override
    protected void initData() {
        // The activity itself is the click listener, and onClick tells the three entries apart by
        // view id.
        replyDialog.findViewById(R.id.tvReply).setOnClickListener(this);
        replyDialog.findViewById(R.id.tvDetail).setOnClickListener(this);
        replyDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    private void initAdapter() {
        adapter = new SimpleAdapter<Message>(this, R.layout.rv_item_my_message, new ArrayList<>()) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final Message entity, int position) {
                //头像
                Glide.with(MyMessageActivity.this).load(entity.getAvatar())
                        .into((CircleImageView)viewHolder.getView(R.id.ivAvatar));
                viewHolder.setText(R.id.tvNickname,entity.getNickname());
                // The reply time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown as
                // month and day only.
                viewHolder.setText(R.id.tvTime,DateUtils.convertDate("yyyy-MM-dd HH:mm:ss","MM月dd日",entity.getReplyTime()));
                viewHolder.setText(R.id.tvContent,"回复我："+entity.getReplyContent());
                viewHolder.setText(R.id.tvLastComment,"我的评论："+entity.getCommentContent());
                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // entity is final so this listener can capture it, and it is stored before
                        // the dialog opens so that the dialog's actions act on this row.
                        selectedMessage = entity;
                        replyDialog.show();
                    }
                });
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvReply:
                // The action sheet is closed first. After 200 ms the hint is set to the replied
                // user's nickname and the input dialog is opened.
                replyDialog.dismiss();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputEditText.setTag(selectedMessage);
                        inputEditText.setHint("回复 "+selectedMessage.getNickname());
                        showCommentDialog();
                    }
                }, 200);
                break;
            case R.id.tvDetail:
                if (selectedMessage != null) {
                    // Type "VIDEO" opens the video screen with videoId; any other type, including
                    // null, opens the article screen with articleId. Both pass FROM_WHICH as 4.
                    // With no selected message nothing opens and the sheet stays visible.
                    if ("VIDEO".equals(selectedMessage.getType())) {
                        Intent intent = new Intent(this, VideoDetailActivity.class);
                        intent.putExtra("videoId", selectedMessage.getDetailId());
                        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 4);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ArticleDetailActivity.class);
                        intent.putExtra("articleId", selectedMessage.getDetailId());
                        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 4);
                        startActivity(intent);
                    }
                    replyDialog.dismiss();
                }
                break;
            case R.id.tvCancel:
                replyDialog.dismiss();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        // Resets to page 1, so showMessages replaces the stored messages instead of appending.
        page = 1;
        ((MessagePresenter) presenter).loadMessages(page,accountId);
    }

    @Override
    public void onLoadMore() {
        if (loadMoreFooter.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // When the last visible position is exactly 2, no request is made and the footer view
            // is hidden. Otherwise the page number is raised before the request.
            if (lastVisiblePosition != 2) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                page++;
                ((MessagePresenter) presenter).loadMessages(page,accountId);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMessages(List<Message> messageList) {
        // Follows the same first-page and later-page rules as the good-food list, but appends
        // messages as received with no merging.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(messageList)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(messageList)) {
                if(!CollectionUtils.isEmpty(adapter.getData())){
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (page == 1) {
            messages.clear();
            messages.addAll(messageList);
        } else {
            messages.addAll(messageList);
        }
        adapter.setData(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCount(Integer count) {
        hideLoading();
        // A non-null, non-zero count counts as success and clears the input. Null or 0 shows the
        // failure toast and keeps the text for another try.
        if(count!=null&&count!=0){
            showShortToast("回复成功");
            inputEditText.setText("");
        }else {
            showShortToast("回复失败,请重试");
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1 so that the first layout pass always counts as a change and is evaluated.
        int lastKeyboardHeight = -1;
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            decorView.getWindowVisibleDisplayFrame(r);

            // Example: decor height 2000 and status bar 60. With r.top 0 and r.bottom 2000, the
            // available height is 1940, the ratio is 0.97 and the keyboard counts as hidden. With
            // r.top 60 and r.bottom 1200, the available height is 1140 and the ratio is 0.57, so
            // the dialog stays.
            int availableHeight = r.bottom;

            if (r.top == 0) { // In this case, we need to subtract status bar height
                availableHeight -= statusBarHeight;
            } else {
                availableHeight = r.bottom - r.top;
            }

            int realScreenHeight = decorView.getHeight();

            // The decor height minus the visible bottom edge, used only to detect that the
            // keyboard height changed between layout passes.
            int keyboardHeight = realScreenHeight - r.bottom;

            // Repeated layout passes with an unchanged height are ignored, so the dialog is
            // dismissed only when the keyboard height actually changes.
            if (lastKeyboardHeight != keyboardHeight) {
                // 软键盘收起时关闭评论框
                boolean keyboardHidden = ((double) availableHeight / (double) realScreenHeight) > 0.8; // 0.8 ratio is perhaps enough to determine keypad height.
                if (keyboardHidden) {
                    commentDialog.dismiss();
                }
            }

            lastKeyboardHeight = keyboardHeight;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while the activity is started and removed in onStop, so the listener cannot
        // act on the dialog while the activity is stopped.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }
}
