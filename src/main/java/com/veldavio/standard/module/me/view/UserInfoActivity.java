/*
 * Profile editing screen that shows the cached phone, nickname and avatar, opens
 * ModifyNicknameActivity for the nickname, and changes the avatar through ImagePicker. Activity
 * results are forwarded to the picker from onActivityResult. Once an image is chosen, the new
 * avatar is shown right away and uploaded by AvatarUploadPresenter with the account id and token,
 * and the outcome comes back to onAvatarUploaded. onResume re-reads the cache so that a changed
 * nickname shows when the user returns.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.AvatarUploadPresenter;
import com.veldavio.standard.module.me.view.callback.UserInfoView;
import com.veldavio.standard.util.AppContext;
import com.veldavio.standard.util.ImageSelectCallback;
import com.veldavio.standard.util.ImagePicker;

public class UserInfoActivity extends BaseActivity implements  UserInfoView{
    private TextView nicknameView;
    private TextView phoneView;
    private CircleImageView avatarView;
    private UserProfile userProfile;
    private ImagePicker imagePicker;
    /**
     * Copied from the cached profile in onBundleReceived and sent with each avatar upload.
     */
    private int accountId;
    
    @Override
    protected BasePresenter createPresenter() {
        return createAvatarUploadPresenter();
    }

    protected AvatarUploadPresenter createAvatarUploadPresenter(){
        return new AvatarUploadPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // The picker works with the application cache path and calls back with the chosen image's
        // URI. The local path of that URI is what gets uploaded.
        imagePicker = new ImagePicker.Builder().activity(this).cachePath(FoodStandardApplication.getInstance().getCachePath()).callback(new ImageSelectCallback() {
            @Override
            public void onImageSelected(Uri uri) {
                // 显示选中的头像
                Glide.with(UserInfoActivity.this).load(uri).into(avatarView);
                // 上传头像
                String token = AppContext.getToken();
                ((AvatarUploadPresenter) presenter).uploadAvatar(accountId,uri.getPath(),""+token);
            }
        }).build();
    }

    @Override
    protected void onBundleReceived(Bundle savedInstanceState) {
        userProfile = DataCache.getInstance().getObject("userProfile",UserProfile.class);
        // A cached profile must exist at this point, since its account id is read without a null
        // check.
        accountId = userProfile.getAccountId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userProfile = DataCache.getInstance().getObject("userProfile",UserProfile.class);
        // Refreshes only the nickname; phone and avatar are set once in initView.
        if(userProfile != null){
            nicknameView.setText(userProfile.getNickname());
        }
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setTitle("编辑资料");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);

        nicknameView = findViewById(R.id.tvNickname);
        phoneView = findViewById(R.id.tvPhone);
        avatarView = findViewById(R.id.ivAvatar);
        // The fields are filled here only if userProfile was loaded before initView runs.
        // Otherwise only the nickname appears later, from onResume.
        if(userProfile != null){
            phoneView.setText(userProfile.getPhoneNumber());
            nicknameView.setText(userProfile.getNickname());
            // Glide 加载头像
            Glide.with(UserInfoActivity.this).load(userProfile.getAvatar()).into(avatarView);
        }
    }

    @Override
    protected void initData() {
        findViewById(R.id.llNickname).setOnClickListener(this);
        findViewById(R.id.llAvatar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.llAvatar:
                //点击头像更换头像
                imagePicker.show();
            break;
            case R.id.llNickname:
                Intent intent = new Intent(this,ModifyNicknameActivity.class);
                // The current nickname is passed under the extra key nickname so the editor can
                // start from it.
                intent.putExtra("nickname",userProfile.getNickname());
                startActivity(intent);
            break;
            default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on to the picker with its request and result codes after the base
        // class has handled it.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAvatarUploaded(final boolean success) {
        // The toast is posted with runOnUiThread, so it is shown on the UI thread even if the
        // presenter calls back from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(success) {
                    showShortToast("修改头像成功");
                }else{
                    showShortToast("修改头像失败,请检查网络后重试");
                }
            }
        });
    }
}
