/*
 * Shows the user's stored profile and lets them edit the avatar, nickname, gender, signature, age,
 * job and interests. The profile is read from ChannelUtils under the key "userProfile". Avatar and
 * gender changes go through ModifyInfoPresenter, and their callbacks write the updated profile
 * back to that store. The other fields are edited in child activities, and their results only
 * update labels here. initData fills views that initView looks up, so it relies on initView having
 * run first. On finish, the label texts and the avatar path are broadcast with the action
 * REFRESH_USERINFO_ACTION.
 */
package com.veldavio.standard.module.me.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.ModifyInfoPresenter;
import com.veldavio.standard.module.me.view.contract.ModifyInfoView;
import com.veldavio.standard.util.ImagePicker;
import com.veldavio.standard.util.ImageSelectCallback;

import java.util.ArrayList;

public class ModifyInfoActivity extends BaseActivity implements ModifyInfoView {

    //个人信息
    UserProfile userProfile;
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView genderView;
    private TextView personalSignView;
    private TextView phoneView;
    /**
     * 更换头像，昵称，性别,个性签名,手机号父布局
     */
    private RelativeLayout changeAvatarLayout, changeNickNameLayout, changeGenderLayout,
            changePersonalSignLayout,changePhoneLayout;
    private ArrayList<String> genderOptions;
    private OptionsPickerView genderPicker;
    private ImagePicker imagePicker;

    // 选中的性别,MALE或FEMALE
    private String selectedGender;
    /**
     * Path of the last image chosen in the picker; it stays null until an image is picked, so
     * finish then broadcasts a null avatar.
     */
    private String avatarPath;

    /**
     * These request codes tell the child screens apart in onActivityResult. Nickname and signature
     * results are also matched on the custom result codes 0x2 and 0x4, while age, job and interest
     * results are matched on RESULT_OK.
     */
    private static final int REQUEST_NICKNAME = 666;
    private static final int REQUEST_PERSONAL_SIGN = 667;
    private static final int REQUEST_AGE = 668;
    private static final int REQUEST_JOB = 669;
    private static final int REQUEST_INTEREST = 670;
    private TextView ageView,jobView,interestView;
    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    protected ModifyInfoPresenter createPresenter() {
        return new ModifyInfoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
    }

    @Override
    protected void initData(Bundle bundle) {
        // When no profile is stored, no label is filled and imagePicker is never built, so tapping
        // the avatar row does nothing.
        userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);

        if (userProfile != null) {

                Glide.with(this)
                        .load(userProfile.getAvatar())
                        .into(avatarView);

            nickNameView.setText(userProfile.getNickName());
            if (!StringUtils.isEmpty(userProfile.getGender())) {
                // Any non-empty gender other than "MALE" shows the female label; an empty or null
                // gender shows the unknown label.
                if(userProfile.getGender().equals("MALE")){
                    genderView.setText("男");
                }else{
                    genderView.setText("女");
                }
            }else{
                genderView.setText("未知");
            }
            if (!StringUtils.isEmpty(userProfile.getAgeTag())) {
                ageView.setText(userProfile.getAgeTag());
            }
            if (!StringUtils.isEmpty(userProfile.getInterestTags())) {
                // Interest tags are stored separated by semicolons and shown separated by commas,
                // for example "a;b" is shown as "a,b".
                interestView.setText(userProfile.getInterestTags().replace(";",","));
            }

            if (!StringUtils.isEmpty(userProfile.getJobTag())) {
                jobView.setText(userProfile.getJobTag());
            }
            personalSignView.setText(userProfile.getPersonalSign());
            phoneView.setText(userProfile.getUserName());

            // The picker writes into the application cache path. Its callback shows the chosen
            // image at once, records its path and asks the presenter to upload it. The loading
            // indicator stays up until onModifyAvatarResult hides it.
            imagePicker =new ImagePicker.Builder()
                    .activity(this)
                    .cachePath(FoodStandardApplication.getInstance().getCachePath())
                    .callback(new ImageSelectCallback(){
                        @Override
                        public void onImageSelected(Uri uri) {
                            Glide.with(ModifyInfoActivity.this)
                                    .load(uri)
                                    .into(avatarView);
                            avatarPath = uri.getPath();
                            ((ModifyInfoPresenter)presenter).modifyAvatar(userProfile.getAccountId(),uri.getPath(),userProfile);
                            showLoading("");
                        }
                    })
                    .build();
        }

    }

    @Override
    protected void initView() {
        setupToolbar();
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        nickNameView = (TextView) findViewById(R.id.tvNickName);
        genderView = (TextView) findViewById(R.id.tvGender);
        personalSignView = (TextView) findViewById(R.id.tvPersonalSign);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        ageView =  (TextView) findViewById(R.id.tvAgeDes);
        jobView =  (TextView) findViewById(R.id.tvJobDes);
        interestView =  (TextView) findViewById(R.id.tvInterestDes);

        changeAvatarLayout = (RelativeLayout) findViewById(R.id.rlChangeAvatar);
        changeNickNameLayout = (RelativeLayout) findViewById(R.id.rlChangeNickName);
        changeGenderLayout = (RelativeLayout) findViewById(R.id.rlChangeGender);
        changePersonalSignLayout = (RelativeLayout) findViewById(R.id.rlChangePersonalSign);
        changePhoneLayout = (RelativeLayout) findViewById(R.id.rlChangePhone);
        genderPicker = new OptionsPickerView<>(this);
        // The order of the options matters: the select listener maps index 0 to "MALE" and any
        // other index to "FEMALE".
        genderOptions = new ArrayList<>();
        genderOptions.add("男");
        genderOptions.add("女");
    }

    private void setupToolbar() {
        setTitleBarColor(R.color.white);
        setHeadTitle("修改资料");
        showTitle(true);
        showBack(true);
    }

    @Override
    protected void initListener() {
        changeAvatarLayout.setOnClickListener(this);
        changeNickNameLayout.setOnClickListener(this);
        changeGenderLayout.setOnClickListener(this);
        changePersonalSignLayout.setOnClickListener(this);
        findViewById(R.id.rlAge).setOnClickListener(this);
        findViewById(R.id.rlJob).setOnClickListener(this);
        findViewById(R.id.rlInterest).setOnClickListener(this);

        genderPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                genderView.setText(genderOptions.get(option1));
                // Re-reads the stored profile before sending, so the gender request starts from
                // the latest saved copy, including edits that child screens saved.
                userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
                if (option1 == 0) {
                    selectedGender = "MALE";
                    ((ModifyInfoPresenter)presenter).modifyGender("MALE",userProfile);
                    showLoading("");
                }else{
                    selectedGender = "FEMALE";
                    ((ModifyInfoPresenter)presenter).modifyGender("FEMALE",userProfile);
                    showLoading("");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlChangeAvatar:
                //选择头像
                if (imagePicker != null)
                imagePicker.show();
                break;
            case R.id.rlChangeNickName:
                //修改昵称
                startActivityForResult(new Intent(this, ModifyNicknameActivity.class).putExtra("nickname", nickNameView.getText().toString()), REQUEST_NICKNAME);
                break;
            case R.id.rlChangeGender:
                //修改性别
                //更换性别
                genderPicker.setPicker(genderOptions);
                genderPicker.setCyclic(false);
                genderPicker.show();
                break;
            case R.id.rlChangePersonalSign:
                //修改个性签名
                startActivityForResult(new Intent(this, ModifyPersonalSignActivity.class), REQUEST_PERSONAL_SIGN);
                break;
            case R.id.rlAge:
                //年龄
                Intent ageIntent = new Intent(this, CompleteInfoActivity.class);
                ageIntent.putExtra("isEditAge",true);
                startActivityForResult(ageIntent, REQUEST_AGE);
                break;
            case R.id.rlJob:
                //职业
                Intent jobIntent = new Intent(this, CompleteInfoActivity.class);
                jobIntent.putExtra("isEditJob",true);
                startActivityForResult(jobIntent, REQUEST_JOB);
                break;
            case R.id.rlInterest:
                //兴趣
                Intent interestIntent = new Intent(this, CompleteInfoActivity.class);
                interestIntent.putExtra("isEditInterest",true);
                startActivityForResult(interestIntent, REQUEST_INTEREST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the image picker, when one was built, before the checks below.
        if (imagePicker != null)
        imagePicker.onActivityResult(requestCode,resultCode,data);

        // A nickname result only counts when the child returned result code 0x2; the text is read
        // from the "nickname" extra.
        if (resultCode == 0x2 && requestCode == REQUEST_NICKNAME) {
            String nickname = data.getStringExtra("nickname");
            nickNameView.setText(nickname);
        }

        if(resultCode == 0x4 && requestCode == REQUEST_PERSONAL_SIGN){
            String personalSign = data.getStringExtra("personalSign");
            personalSignView.setText(personalSign);
        }
        //年龄,兴趣爱好,职业
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_AGE ){
                String age = data.getStringExtra("age");
                ageView.setText(age);
            }else if(requestCode == REQUEST_INTEREST){
                String interest = data.getStringExtra("interest");
                interestView.setText(interest.replace(";",","));
            }else if(requestCode == REQUEST_JOB){
                String job = data.getStringExtra("job");
                jobView.setText(job);
            }
        }

    }

    @Override
    public void onModifyGenderResult(boolean isSuccess, String msg) {
        hideLoading();
        if(isSuccess){
            showToast("修改性别成功");
            // selectedGender was set in the picker listener just before the request, so it matches
            // the value sent to the presenter.
            userProfile.setGender(selectedGender);
            ChannelUtils.getInstance().saveObject("userProfile", userProfile);
        }
    }

    @Override
    public void onModifyAvatarResult(boolean success) {
        hideLoading();
        if(success){
            showToast("修改头像成功");
            // Reloads the stored profile so the avatar goes on top of edits saved by child screens.
            // The profile keeps the local file path of the new avatar, not a remote address.
            userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
            userProfile.setAvatar(avatarPath);
            ChannelUtils.getInstance().saveObject("userProfile", userProfile);
        }else{
            showToast("修改头像失败,请检查网络后重试");
        }
    }

    @Override
    public void finish() {
        // Code after super.finish still runs, because finish only marks the activity to close.
        super.finish();
        Log.e("TAG","finish");
        Intent intent = new Intent("REFRESH_USERINFO_ACTION");
        intent.putExtra("avatar", avatarPath);
        intent.putExtra("nickName", nickNameView.getText().toString());
        // The gender is sent as its display label, not as "MALE" or "FEMALE", and each value is
        // the text currently shown rather than the stored profile.
        intent.putExtra("gender", genderView.getText().toString());
        intent.putExtra("personalSign", personalSignView.getText().toString());
        intent.putExtra("age", ageView.getText().toString());
        intent.putExtra("job", jobView.getText().toString());
        intent.putExtra("interest", interestView.getText().toString());
        sendBroadcast(intent);
    }
}
