/*
 * Shows the user's own page in one of two states: a logged-out panel with a login entry, or a
 * logged-in panel with a blurred avatar backdrop, a round avatar and the nickname. The choice
 * comes from the profile stored in DataCache under the key userProfile. initViews wires the views
 * and click handling once when the layout is inflated. onResume and updateLoginState re-read the
 * cached profile and refill the panels. onClick uses the same userProfile field to decide whether
 * a menu entry opens its screen or asks the host activity to show the login dialog. The static
 * loadBlurredAvatar builds the backdrop as a Fresco request with a box-blur postprocessor.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    // 标题状态栏
    private ImmersionBar statusBar;

    // 日志TAG
    private static final String TAG = MeFragment.class.getSimpleName();
    //未登陆
    private View noLoginView;
    // 登录成功
    private View loginSuccessView;

    // 登录背景图片
    private ImageCacheView backgroundView;
    // 头像
    private CircleImageView avatarView;
    // 昵称
    private TextView nicknameView;

    /**
     * Last profile read from DataCache, where null means logged out. onResume and updateLoginState
     * refresh it, and onClick reads it to gate the entries that need a login.
     */
    private UserProfile userProfile;

    /**
     * No presenter is created, because this screen reads its state directly from the cache.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.inflateView(inflater, R.layout.fragment_me, container,false);
        // initViews runs before the view is returned, so the panel and text fields are already set
        // when onResume reads them.
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume__________");
        // The profile is re-read on every resume, so a login or logout done in another screen
        // shows up when the user comes back. For example, the logout in SettingActivity removes
        // this key, and this branch then shows the logged-out panel.
        userProfile = DataCache.getInstance().getObject("userProfile",UserProfile.class);
        if(userProfile == null){
            //未登陆
            loginSuccessView.setVisibility(View.GONE);
            noLoginView.setVisibility(View.VISIBLE);
        }else{
            //已登陆
            // 用户状态更新界面
            noLoginView.setVisibility(View.GONE);
            loginSuccessView.setVisibility(View.VISIBLE);
            // One blur pass with radius 10 over the avatar image gives the soft backdrop. The same
            // URL is then loaded unblurred into the round avatar view.
            loadBlurredAvatar(backgroundView,userProfile.getAvatar(),1,10);
            Glide.with(getActivity()).load(userProfile.getAvatar()).into(avatarView);
            nicknameView.setText(userProfile.getNickname());
        }
    }

    private void initViews(View view) {
        // 设置浸入状态栏
        statusBar = ImmersionBar.with(this);

        // Both panels are looked up here, and onResume sets their visibility so that only one of
        // them is shown at a time.
        noLoginView = view.findViewById(R.id.vsNoLogin);
        loginSuccessView = view.findViewById(R.id.vsLoginSuccess);
        backgroundView = loginSuccessView.findViewById(R.id.ivBg);


        // Center-crop fills the backdrop area with the avatar without distortion. The placeholder
        // hierarchy shows a default picture until the blurred image arrives.
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(getActivity(), R.drawable.home_default_pic))
                .build();
        backgroundView.setHierarchy(hierarchy);
        // 显示圆形头像
        avatarView = loginSuccessView.findViewById(R.id.ivAvatar);
        // 显示昵称
        nicknameView = loginSuccessView.findViewById(R.id.tvNickname);
        // The nickname is clickable and opens profile editing. The menu rows below are found in
        // the whole layout rather than inside one panel, so they respond in both states.
        nicknameView.setOnClickListener(this);

        // 立即登录
        noLoginView.findViewById(R.id.tvLogin).setOnClickListener(this);


        //我的收藏
        view.findViewById(R.id.llCollect).setOnClickListener(this);
        //实体店铺
        view.findViewById(R.id.llStore).setOnClickListener(this);
        //消息
        view.findViewById(R.id.llMessage).setOnClickListener(this);
        //我的好食
        view.findViewById(R.id.llMyGoodFood).setOnClickListener(this);
        //设置
        view.findViewById(R.id.llSetting).setOnClickListener(this);
        //联系我们
        view.findViewById(R.id.llContactUs).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLogin:
                //登录
                baseActivity.showLoginDialog();
                break;
            // The nickname exists only in the logged-in panel, so this case opens the editor
            // without checking userProfile.
            case R.id.tvNickname:
                //跳转到编辑个人信息
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            break;
            // Collections, messages and the food list need a login. With no cached profile, the
            // host activity's login dialog is shown instead of the screen.
            case R.id.llCollect: {
                //登录才能查看

                if (userProfile == null) {
                    baseActivity.showLoginDialog();
                } else {
                    //收藏列表
                    Intent intentCollect = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intentCollect);
                }
            }
            break;
            case R.id.llMessage: {
                //登录才能查看

                if (userProfile == null) {
                    baseActivity.showLoginDialog();
                } else {
                    //消息列表
                    Intent intentMessage = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intentMessage);
                }
            }
            break;
            case R.id.llMyGoodFood: {
                //登录才能查看

                if (userProfile == null) {
                    baseActivity.showLoginDialog();
                } else {
                    //我的好食
                    Intent intentMyGoodFood = new Intent(getActivity(), MyGoodFoodActivity.class);
                    startActivity(intentMyGoodFood);
                }
            }
            break;
            // The store list, the contact page and settings open whether or not the user is logged
            // in.
            case R.id.llStore: {
                Intent intentStore = new Intent(getActivity(), StoreActivity.class);
                startActivity(intentStore);
            }
            break;
            case R.id.llContactUs: {
                Intent intentContactUs = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(intentContactUs);
            }
            break;
            case R.id.llSetting: {
                //设置及相关条目
                Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
                startActivity(intentSetting);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Repeats the logged-in part of onResume and also initialises the status bar as transparent,
     * coloured black and with light text. When the cached profile is null nothing changes here, so
     * the panels keep whatever state they already show.
     */
    @Override
    public void updateLoginState() {
        // 获取用信息存文件保存
        userProfile = DataCache.getInstance().getObject("userProfile",UserProfile.class);
        if(userProfile != null){
            // 用户状态更新界面
            statusBar.statusBarDarkFont(false).transparentStatusBar().statusBarColor(R.color.black).init();
            noLoginView.setVisibility(View.GONE);
            loginSuccessView.setVisibility(View.VISIBLE);
            // setImageSrc is called first, but loadBlurredAvatar then installs its own controller
            // on the same view, so the blurred request is the one left attached.
            backgroundView.setImageSrc(userProfile.getAvatar());
            loadBlurredAvatar(backgroundView,userProfile.getAvatar(),1,10);
            // 显示圆形
            Glide.with(getActivity()).load(userProfile.getAvatar()).into(avatarView);
            nicknameView.setText(userProfile.getNickname());
        }

    }


    /**
     * Builds a request from the URL with an IterativeBoxBlurPostProcessor that blurs the decoded
     * image maxIterations times with blurRadius. It then installs a new controller that takes over
     * the view's old one, so Fresco can reuse it. Any exception while building, such as one from a
     * bad URL, is printed, and the view keeps its previous controller and image.
     */
    public static void loadBlurredAvatar(SimpleDraweeView draweeView,String url,int maxIterations,int blurRadius) {
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(maxIterations,blurRadius)) //maxIterations:迭代 blurRadius:模糊半径
                    .build();

            DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();
            draweeView.setController(controller);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
