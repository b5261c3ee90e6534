package com.veldavio.standard.module.forum.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.forum.model.entity.ActivityCard;
import com.veldavio.standard.module.forum.model.entity.ActivityPost;
import com.veldavio.standard.module.forum.model.entity.ForumBean;
import com.veldavio.standard.module.forum.model.entity.Like;
import com.veldavio.standard.module.index.view.PostDetailActivity;
import com.veldavio.standard.module.me.view.CommonX5WebView;
import com.veldavio.standard.module.me.view.OperatorCallBack;
import com.veldavio.standard.module.me.view.UserInfoActivity;
import com.veldavio.standard.util.ShareHelper;
import com.veldavio.standard.util.UserManager;
import com.veldavio.standard.widget.ShareDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class EventDetailActivity extends BaseActivity {
    private CommonX5WebView webView;
    private ForumBean.ActivityBean activity;
    private TextView publishButton;
    private String activityType;
    private ShareDialog shareDialog;
    private String url;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        IntentFilter cardFilter = new IntentFilter("dinnerAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(cardReceiver, cardFilter);

        IntentFilter postFilter = new IntentFilter("postAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(postReceiver, postFilter);

        IntentFilter hotPostFilter = new IntentFilter("REFRESH_HOTPOST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(likeStatusReceiver, hotPostFilter);

        IntentFilter likePictureFilter = new IntentFilter("REFRESH_LIKEPICTURE_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(likeStatusReceiver, likePictureFilter);
    }

    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "cardReceiver");
            Log.e("TAG", intent.getStringExtra("nickName") + "");
            Log.e("TAG", intent.getStringExtra("avatar") + "");
            Log.e("TAG", intent.getStringExtra("cardId") + "");
            Log.e("TAG", intent.getStringExtra("coverPicture") + "");
            Log.e("TAG", intent.getIntExtra("length", 0) + "");
            Log.e("TAG", intent.getIntExtra("width", 0) + "");
            Log.e("TAG", intent.getIntExtra("videoId", 0) + "");
            ActivityCard card = new ActivityCard();
            card.setNickName(intent.getStringExtra("nickName"));
            card.setAvatar(intent.getStringExtra("avatar"));
            card.setCardId(Integer.valueOf(intent.getStringExtra("cardId")));
            card.setCoverPicture(intent.getStringExtra("coverPicture"));
            card.setLength(intent.getIntExtra("length", 0));
            card.setWidth(intent.getIntExtra("width", 0));
            card.setVideoId(intent.getIntExtra("videoId", 0));
            String params = JsonUtil.toJson(card);
            Log.e("TAG", params);
            // escape for a single-quoted JS string literal
            webView.loadUrl("javascript:reFreshPicturePage('" + params.replace("\\", "\\\\").replace("'", "\\'") + "')");
        }
    };

    private BroadcastReceiver postReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "postReceiver");
            Log.e("TAG", intent.getStringExtra("nickName") + "");
            Log.e("TAG", intent.getStringExtra("avatar") + "");
            Log.e("TAG", intent.getStringExtra("postId") + "");
            Log.e("TAG", intent.getStringExtra("coverPicture") + "");
            Log.e("TAG", intent.getIntExtra("length", 0) + "");
            Log.e("TAG", intent.getIntExtra("width", 0) + "");
            Log.e("TAG", intent.getIntExtra("groupId", 0) + "");
            ActivityPost post = new ActivityPost();
            post.setNickName(intent.getStringExtra("nickName"));
            post.setAvatar(intent.getStringExtra("avatar"));
            post.setPostId(Integer.valueOf(intent.getStringExtra("postId")));
            post.setCoverPicture(intent.getStringExtra("coverPicture"));
            post.setLength(intent.getIntExtra("length", 0));
            post.setWidth(intent.getIntExtra("width", 0));
            post.setGroupId(intent.getIntExtra("groupId", 0));
            String params = JsonUtil.toJson(post);
            Log.e("TAG", params);
            // escape for a single-quoted JS string literal
            webView.loadUrl("javascript:reFreshPicturePage('" + params.replace("\\", "\\\\").replace("'", "\\'") +"')");
        }
    };

    //刷新点赞状态的广播
    private BroadcastReceiver likeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "refreshLikeStatusReceiver");
            Log.e("TAG", intent.getBooleanExtra("isCollectStatus", false)+"");
            Like like = new Like();
            String params;
            if (intent.getBooleanExtra("isCollectStatus", false)) {
                like.setLike_judge("like");
                params = JsonUtil.toJson(like);
            } else {
                like.setLike_judge("unlike");
                params = JsonUtil.toJson(like);
            }
            if (!StringUtils.isEmpty(params)) {
                Log.e("TAG", params);
                webView.loadUrl("javascript:like_judge('" + params + "')");
            }
        }
    };

    @Override
    protected void initData() {
        activity = (ForumBean.ActivityBean) getIntent().getSerializableExtra("forumActivity");
        activityType = activity.getType();
        Log.e("TAG", activityType);
        setStatusBarColor(R.color.white);
        setBackVisible(true);
        setTitleVisible(true);
        setTitleText(activity.getName() + "");
        setOperatorTwoVisible(true);
        setOperatorTwoImage(R.drawable.activity_share);
        setOperatorTwoImageOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.tvPublish);
        updatePublishButton(activityType);
        shareDialog = new ShareDialog(this);
        shareDialog.findViewById(R.id.llQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.llWeChat).setOnClickListener(this);
        shareDialog.findViewById(R.id.llFriend).setOnClickListener(this);
        shareDialog.findViewById(R.id.llSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);

        webView = (CommonX5WebView) findViewById(com.veldavio.payservice.R.id.webView);
        //启用js功能
        webView.getSettings().setJavaScriptEnabled(true);
        //去掉滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnProgressListener(new CommonX5WebView.ProgressListener() {
            @Override
            public void pageStarted() {
                showLoading("");
            }

            @Override
            public void pageFinished() {
                hideLoading();
            }
        });


        if (UserManager.getInstance().getAccountId() != 0) {
            url = String.format("https://h5.v2.foodapp.example/#/activityForCom?accountId=%s&activityId=%s", UserManager.getInstance().getAccountId(), activity.getActivityId());
        } else {
            url = String.format("https://h5.v2.foodapp.example/#/activityForCom?accountId=%s&activityId=%s", 0, activity.getActivityId());
        }
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        webView.setOperatorCallBack(new OperatorCallBack() {
            @Override
            public void onContentClick(String id, String flag) {
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(EventDetailActivity.this);
                } else {
                    if (flag.equals("post")) {
                        Intent intent = new Intent(EventDetailActivity.this, PostDetailActivity.class);
                        intent.putExtra("postId", Integer.valueOf(id));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(EventDetailActivity.this, DinnerCardDetailActivity.class);
                        intent.putExtra("cardId", Integer.valueOf(id));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void toPersonalCenter(int visterId) {
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(EventDetailActivity.this);
                } else {
                    Intent intent = new Intent(EventDetailActivity.this, UserInfoActivity.class);
                    if (UserManager.getInstance().getAccountId() == visterId) {
                        intent.putExtra("accountId",UserManager.getInstance().getAccountId());
                        intent.putExtra("isSelf", "yes");
                        startActivity(intent);
                    } else {
                        intent.putExtra("accountId",UserManager.getInstance().getAccountId());
                        intent.putExtra("visterId", visterId);
                        intent.putExtra("isSelf", "no");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.llPublish).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPublish:
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(this);
                } else {
                    if ("PICTURE".equals(activityType)) {
                        Intent intent = new Intent(this, AddDinnerCardActivity.class);
                        intent.putExtra("activityId", activity.getActivityId());
                        intent.putExtra("activityType", activityType);
                        startActivity(intent);
                    } else if ("POST".equals(activityType)) {
                        Intent intent = new Intent(this, AddPostActivity.class);
                        intent.putExtra("activityId", activity.getActivityId());
                        intent.putExtra("activityType", activityType);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
            case R.id.llWeChat:
                share(ShareHelper.platformWeixin);
                break;
            case R.id.llFriend:
                share(ShareHelper.platformCircle);
                break;
            case R.id.llQQ:
                share(ShareHelper.platformQq);
                break;
            case R.id.llSina:
                share(ShareHelper.platformSina);
                break;
            case R.id.ivOperatorTwo:
                shareDialog.show();
                break;
        }
    }

    private void share(String platform) {
        shareDialog.dismiss();
        String url = String.format("https://h5.v2.foodapp.example/#/activityShare?activityId=%s", activity.getActivityId());
        Log.e("TAG", url);
        Log.e("TAG", url+"&accountId="+UserManager.getInstance().getAccountId());
        ShareHelper.getInstance().shareWebUrl(EventDetailActivity.this, activity.getName(), StringUtils.isEmpty(activity.getActivityDesc()) ? "【美味坊】用心才有爱，把爱带回家" : activity.getActivityDesc(), url+"&accountId="+UserManager.getInstance().getAccountId(), getIntent().getStringExtra("adPhotoUrl"),
                new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showToast("分享成功");

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        showToast("分享失败");

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showToast("取消分享");


                    }
                }, platform
        );
    }

    private void updatePublishButton(String activityType) {
        if (activityType.equals("POST")) {
            Drawable postIcon = getResources().getDrawable(R.drawable.activity_post1);
            postIcon.setBounds(0, 0, postIcon.getMinimumWidth(), postIcon.getMinimumHeight());
            publishButton.setCompoundDrawables(postIcon, null, null, null);
            publishButton.setText("发布我的帖子");
        } else if (activityType.equals("PICTURE")) {
            Drawable cameraIcon = getResources().getDrawable(R.drawable.food_camera);
            cameraIcon.setBounds(0, 0, cameraIcon.getMinimumWidth(), cameraIcon.getMinimumHeight());
            publishButton.setCompoundDrawables(cameraIcon, null, null, null);
            publishButton.setText("上传我的作品");
        } else if (activityType.equals("WORD")) {
            publishButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(postReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(likeStatusReceiver);
    }
}
