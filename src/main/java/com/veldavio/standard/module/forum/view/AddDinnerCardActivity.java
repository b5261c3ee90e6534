/*
 * Builds the screen for publishing a dinner check-in post with a cover picture, a title, up to two
 * detail pictures and an optional video. The cover is picked through the image selector and then
 * cropped; the crop result supplies the aspect values sent with the post. Detail pictures come
 * from the same selector and are kept in photoPaths together with an add-tile marker. Leaving with
 * content offers to save a draft as JSON under the "dinnerCard" key, and initViews restores that
 * draft on the next open. Publishing checks the form, hands the cover and detail paths to
 * AddDinnerCardPresenter, and reacts to its callbacks by updating the progress dialog and, on
 * success, clearing the draft, sending a local broadcast and closing.
 */
package com.veldavio.standard.module.forum.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.imageviewselect.loader.ImageLoader;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.RoundProgressBar;
import com.veldavio.common.widget.cropImage.CropImage;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.base.config.AppConstants;
import com.veldavio.standard.module.forum.model.entity.DinnerCardRequest;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;
import com.veldavio.standard.module.forum.presenter.AddDinnerCardPresenter;
import com.veldavio.standard.module.forum.view.contract.AddDinnerCardView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.NetworkUtil;
import com.veldavio.standard.util.UserManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:上传图文作品
 */

public class AddDinnerCardActivity extends BaseActivity implements AddDinnerCardView{

    /**
     * Adapter for the horizontal picture strip. It is refreshed from photoPaths through setData
     * and notify calls after each change to that list.
     */
    private BaseRecyclerAdapter<String> photoAdapter;
    private RecyclerView photoRecycler;
    private TextView typeText;
    /**
     * Read by the request-code 67 branch of onActivityResult as the file of the captured photo.
     */
    private File cameraFile;
    /**
     * Detail picture paths in display order. While fewer than two are chosen, addPhotoTag sits at
     * the end as the add tile. Code that counts, saves or uploads pictures strips the marker
     * first, and code that returns the user to the form appends it again when the size is at most
     * one. Example: [a] becomes [a, ADD_PHOTO], while [a, b] gets no tile because the selector
     * allows at most two.
     */
    private List<String> photoPaths;
    private int thumbnailSize;
    private Dialog loadingDialog,exitDialog;
    private TextView downloadText;
    private RoundProgressBar progressBar;
    /**
     * Built fresh on each save or publish instead of being reused.
     */
    private DinnerCardRequest request;
    /**
     * coverPath is the local path of the cover; it first holds the picked image and is replaced by
     * the cropped output once cropping returns. avatar and nickName come from the cached profile
     * and are sent in the success broadcast.
     */
    private  String coverPath,avatar,nickName;
    private Uri outputUri;
    private EditText contentInput;
    private ImageView coverImage;
    private UserProfile userProfile;
    private DinnerVideo video;
    /**
     * Count of successful picture uploads reported through onPhotoUploaded and shown as the
     * progress value; set back to 0 before each publish and on failure.
     */
    private int uploadProgress;
    /**
     * Request codes: 666 for the video menu and 9999 for the crop screen. The image selector uses
     * 66 and the camera branch uses 67 as literals.
     */
    private final int selectVideoCode = 666;
    private int  cropRequestCode = 9999;
    /**
     * Compared with equals against list items to tell the add tile apart from a picture path.
     */
    private final String addPhotoTag = "ADD_PHOTO";
    /**
     * Must be set before the selector is launched, because request code 66 serves both cover and
     * detail selection and onActivityResult branches on this flag.
     */
    private boolean singleSelect = true; //单张选择或是裁剪
    private int state = 0;
    /**
     * Aspect values for the crop screen, starting at 1:1. After a crop they hold the width and
     * length it returned, and they are sent as the post's width and length.
     */
    private int cropAspectX = 1,cropAspectY = 1;

    /**
     * Delegates to createPresenter so the base class holds an AddDinnerCardPresenter; onClick
     * later casts presenter back to that type.
     */
    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    protected AddDinnerCardPresenter createPresenter() {
        return new AddDinnerCardPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Profile cached under "userProfile". When it is absent, nickName and avatar stay null and
        // the success broadcast carries nulls.
        userProfile = ChannelUtils.getInstance().getObject("userProfile",UserProfile.class);
        if (userProfile!=null){
            nickName = userProfile.getNickName();
            avatar = userProfile.getAvatar();
        }
    }

    @Override
    protected void initViews() {

        photoPaths = new ArrayList<>();
        // Edge length for each strip thumbnail: 95dp converted to pixels, used as both width and
        // height when loading.
        thumbnailSize = DensityUtils.dp2px(this, 95.0f);
        initToolbar();
        initLoadingDialog();
        initExitDialog();
        contentInput = findViewById(R.id.etName);
        coverImage = findViewById(R.id.ivDinner);
        typeText = findViewById(R.id.tvType);
        photoRecycler = findViewById(R.id.rvItemPublishPost);
        /**
         * 1.首先判断有无缓存
         * 2.从缓存中拿取界面数据回显
         */
        String sharedJson = ChannelUtils.getInstance().getString("dinnerCard","");
        // A draft exists only after tvSave stored one. Its detail list was saved without the
        // marker, so the marker is appended when one or no picture was saved; with no saved
        // pictures the list holds only the add tile.
        if (!StringUtils.isEmpty(sharedJson)){
            DinnerCardRequest dinnerCardRequest = JsonUtil.json2obj(sharedJson,DinnerCardRequest.class);
            contentInput.setText(dinnerCardRequest.getContent());
            coverPath = dinnerCardRequest.getCoverPicture();
            if (!StringUtils.isEmpty(coverPath))
             Glide.with(this).load("file://"+coverPath).into(coverImage);
            if (!CollectionUtils.isEmpty(dinnerCardRequest.getDetailPicturePath())) {
                photoPaths.addAll(dinnerCardRequest.getDetailPicturePath());
                if (photoPaths.size() <= 1) photoPaths.add(addPhotoTag);
            }else photoPaths.add(addPhotoTag);
        }else
            photoPaths.add(addPhotoTag);
        initPhotoList();
        /**
         * 从作品上传跳转注意
         */
        if (!StringUtils.isEmpty(getIntent().getStringExtra("activityType"))){
            setHeadTitle("上传作品");
            setOperatorText("上传");
        }
    }

    private void initToolbar() {

        setTitleBackground(R.color.white);
        showBackButton(true);
        showTitleBar(true);
        // A title extra from the caller takes precedence over the default title.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("title")))
            setHeadTitle(getIntent().getStringExtra("title"));
        else setHeadTitle("晚餐打卡");
        showOperator(true);
        setOperatorText("发布");
        setOperatorTextColor(getResources().getColor(R.color.color_tabIndicator));
        // The activity is the operator button's click listener, so publishing runs through the
        // tvOperator case of onClick.
        setOperatorOnClickListener(this);
    }

    @SuppressLint("WrongViewCast")
    private void initLoadingDialog() {

        loadingDialog = new Dialog(this, R.style.CustomLoadingDialog);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_download_hint, null);
        //将自定义的布局文件设置给dialog
        loadingDialog.setContentView(view);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        //获取当前屏幕大小对象
        int screenWidth = FoodStandardApplication.getInstance().getScreenWidth();
        // Square dialog sized to 30% of the screen width; for example, a 1080 px screen gives 324
        // x 324 px after the int cast.
        params.width = (int) (screenWidth * 0.3);
        params.height = (int) (screenWidth * 0.3);
        //窗口的大小设置给dialog
        loadingDialog.getWindow().setAttributes(params);
        //初始化Dialog中的控件
        progressBar = view.findViewById(R.id.progressBar);
        downloadText = view.findViewById(R.id.tvDownload);
        progressBar.setProgress(0);
    }

    private void initExitDialog() {

        exitDialog = new Dialog(this, R.style.customDialog);
        exitDialog.setContentView(R.layout.dialog_exit_edit);
        // 设置可以通过点击Dialog外部来取消Dialog
        exitDialog.setCanceledOnTouchOutside(true);
        // 设置可以通Back键来取消Dialog
        exitDialog.setCancelable(true);
        //初始化dialog
        Window window = exitDialog.getWindow();
        //  设置位置
        window.setGravity(Gravity.BOTTOM);
        //  设置动画
        window.setWindowAnimations(R.style.slide_botton_in_bottom_out);
        // All three buttons go to this activity's onClick, which handles save, discard and cancel.
        exitDialog.findViewById(R.id.tvSave).setOnClickListener(this);
        exitDialog.findViewById(R.id.tvNoSave).setOnClickListener(this);
        exitDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        //初始化屏幕宽度
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        //获取当前屏幕大小对象
        int screenWidth = FoodStandardApplication.getInstance().getScreenWidth();
        // Full screen width so the sheet spans the bottom edge.
        params.width = screenWidth;
        //窗口的大小设置给dialog
        exitDialog.getWindow().setAttributes(params);
    }

    private void initPhotoList() {

        // The adapter starts from a copy of the list, but setData(photoPaths) below replaces it,
        // and the binding code compares positions against photoPaths directly.
        photoAdapter = new BaseRecyclerAdapter<String>(this, R.layout.rv_item_publish_post, new ArrayList<String>(photoPaths)) {
            @Override
            protected void convert(CommonViewHolder holder, String item, int position) {

                ImageCacheView photoImage = holder.getView(R.id.itemPicture);
                // Only the last item equal to the marker shows as the add tile without a delete
                // icon; every other item loads as a local file thumbnail.
                if (position == photoPaths.size() - 1 && item.equals(addPhotoTag)) {
                    photoImage.setImageResource(R.drawable.comment_add);
                    holder.getView(R.id.ivCancel).setVisibility(View.GONE);
                } else {
                    ImageLoader.display(Uri.parse("file://"+item), photoImage, thumbnailSize, thumbnailSize);
                    holder.getView(R.id.ivCancel).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.itemPicture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the add tile opens the selector; tapping a picture does nothing.
                        // Permissions are checked but not requested, so a missing permission ends
                        // in a toast.
                        if (item.equals(addPhotoTag)) {
                            PackageManager manager = getPackageManager();
                            int permissionWRITE = manager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
                            boolean hasWRITEPermission = (permissionWRITE == PackageManager.PERMISSION_GRANTED);
                            int permissionREAD = manager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName());
                            boolean hasREADPermission = (permissionREAD == PackageManager.PERMISSION_GRANTED);
                            int permissionCAMERA = manager.checkPermission(Manifest.permission.CAMERA, getPackageName());
                            boolean hasCAMERAPermission = (permissionCAMERA == PackageManager.PERMISSION_GRANTED);
                            if (hasWRITEPermission && hasREADPermission) {
                                if (hasCAMERAPermission) {
                                    singleSelect = false;
                                    // The marker is removed before the list is passed as the
                                    // already selected images, so the selector gets only real
                                    // paths. onActivityResult puts the marker back whether the
                                    // user picks or cancels.
                                    photoPaths.remove(addPhotoTag);
                                    Intent intent = new Intent(AddDinnerCardActivity.this, ImageSelectorActivity.class);
                                    // 是否显示摄像头
                                    intent.putExtra("ShowCamera", true);
                                    // 最大图片选择数量
                                    intent.putExtra("MaxSelectNum", 2);
                                    //传入已选择的图片
                                    intent.putExtra("selectedImages", (Serializable) photoPaths);
                                    // Request code 66 with singleSelect false sends the result to
                                    // the detail branch of onActivityResult.
                                    startActivityForResult(intent, 66);
                                } else
                                    showToast("请先在设置->应用->食范允许获得拍照权限");
                            } else
                                showToast("请先在设置->应用->食范允许获得读写存储权限");
                        }
                    }
                });
                holder.getView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at its bound position, then restores the add tile if it
                        // was gone. Example: removing position 0 from [a, b] leaves [b], which
                        // becomes [b, ADD_PHOTO].
                        photoPaths.remove(position);
                        if (!photoPaths.contains(addPhotoTag))
                            photoPaths.add(addPhotoTag);
                        photoAdapter.setData(photoPaths);
                        photoAdapter.notifyDataSetChanged();
                    }
                });

            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setData(photoPaths);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {

        findViewById(R.id.ivCover).setOnClickListener(this);
        findViewById(R.id.llSelect).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Selector result. For the cover, the first returned path is cropped into a new output
        // file. For details, the returned list replaces the current pictures, and the tile is
        // appended when one or none came back.
        if (resultCode == RESULT_OK && requestCode == 66) {
            if (singleSelect) {
               createOutputUri();
                ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra("outputList");
                coverPath = outputList.get(0);
                startCrop(new File(coverPath), outputUri);
            } else {
                ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra("outputList");
                photoPaths.remove(addPhotoTag);
                photoPaths.clear();
                photoPaths.addAll(outputList);
                if (photoPaths.size() <= 1) photoPaths.add(addPhotoTag);
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && requestCode == 67) {
            // Camera result uses the same split. A cover photo goes to cropping. A detail photo is
            // appended, passed to FileUtils.processImage and registered with the media scanner so
            // it shows up in galleries.
            if (singleSelect){
                createOutputUri();
                coverPath = cameraFile.getAbsolutePath();
                startCrop(new File(coverPath), outputUri);
            }else {
                photoPaths.remove(addPhotoTag);
                photoPaths.add(cameraFile.getAbsolutePath());
                com.veldavio.common.util.FileUtils.processImage(cameraFile.getAbsolutePath());
                MediaScannerConnection.scanFile(this,
                        new String[]{cameraFile.getAbsolutePath()}, null, null);
                if (photoPaths.size() <= 1) photoPaths.add(addPhotoTag);
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }
        }else if (resultCode == RESULT_OK&&requestCode == selectVideoCode){
            Log.e("resultCode----------", "resultCode");
            video = (DinnerVideo) data.getSerializableExtra("selectVideo");
            if (video!=null){
                typeText.setText(video.getName());
            }
        }else if (resultCode == RESULT_OK&&requestCode ==cropRequestCode){
            // Crop result. The returned width and length become the aspect values for the next
            // crop and for the post, and the cover switches to the cropped file at outputUri.
            cropAspectX = data.getExtras().getInt("width");
            cropAspectY = data.getExtras().getInt("length");
            Log.e("TAG","width"+cropAspectX);
            Log.e("TAG","length"+cropAspectY);
            coverPath = outputUri.getPath();
            Glide.with(this).load("file://"+coverPath).into(coverImage);
        }else {
            // Cancelled or other results: if detail selection was under way, the click handler had
            // already removed the marker, so it is restored here when at most one picture remains.
            if (!singleSelect){
                if (photoPaths.size() <= 1) photoPaths.add(addPhotoTag);
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    //打开图片裁剪页面
    private void startCrop(File file,Uri outPutUri) {
        Intent intent = new Intent(this, CropImage.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上要通过FileProvider将File转化为Uri
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(this, "com.veldavio.standard.fileProvider",file);
            intent.setDataAndType(uriForFile, "image/*");
        } else {
            //7.0以下则还是与原来一样
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }
        intent.putExtra("crop", "true");

//         aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", cropAspectX);
        intent.putExtra("aspectY", cropAspectY);
        //      设置是否可以缩放
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //告诉系统图片输出的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Asks for the image to be written to the output Uri rather than returned in the Intent,
        // which is why the crop branch reads outputUri.
        intent.putExtra("return-data", false);
//      设置数据的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent,cropRequestCode);
    }
    private void createOutputUri() {
        // Each call builds a new timestamped JPEG path under PICTURE_DIR and creates missing
        // directories, so each crop gets its own file name.
        File file = new File(AppConstants.PICTURE_DIR + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        outputUri = Uri.fromFile(file);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //选择封面图片
            case R.id.ivCover:
               // Cover selection picks a single image. The flag makes the shared request code 66
               // lead to the crop path.
               singleSelect = true;
               Intent intent = new Intent(AddDinnerCardActivity.this, ImageSelectorActivity.class);
               // 是否显示摄像头
               intent.putExtra("ShowCamera", true);
               // 最大图片选择数量
               intent.putExtra("MaxSelectNum", 1);
               intent.putExtra("SelectMode",2);
               startActivityForResult(intent, 66);
                break;
            //选择视频
            case R.id.llSelect:
                Intent videoIntent = new Intent(this, SelectMenuActivity.class);
                // The current video is passed in so the menu can show it as chosen; the result
                // comes back on selectVideoCode.
                videoIntent.putExtra("selectVideo", video);
                startActivityForResult(videoIntent,selectVideoCode);
                break;
            // Title-bar back button: closes directly only when the title, cover and picture list
            // are all empty; otherwise it shows the save dialog.
            case R.id.lyBack:
                //有内容先弹出是否保存
                if (StringUtils.isEmpty(contentInput.getText().toString().trim())
                        &&StringUtils.isEmpty(coverPath) && (CollectionUtils.isEmpty(photoPaths)||photoPaths.size()<=0)) {
                    finish();
                } else {
                    exitDialog.show();
                }
                break;
            case R.id.tvNoSave:
                // Discard removes any stored draft before closing.
                ChannelUtils.getInstance().remove("dinnerCard");
                exitDialog.dismiss();
                finish();
                break;
            //保存缓存
            case R.id.tvSave:
                // Draft snapshot. The marker is stripped so only real paths are stored, and the
                // JSON under "dinnerCard" is what initViews reads back.
                request = new DinnerCardRequest();
                request.setContent(contentInput.getText().toString().trim());
                request.setWidth(cropAspectX);
                request.setLength(cropAspectY);
                request.setCoverPicture(coverPath);
                if (photoPaths!=null&&photoPaths.contains(addPhotoTag))
                    photoPaths.remove(addPhotoTag);
                request.setDetailPicturePath(photoPaths);
                Log.e("tvNoSave","JsonUtil.obj2json(postRequest)"+JsonUtil.obj2json(request));
                ChannelUtils.getInstance().putString("dinnerCard", JsonUtil.obj2json(request));
                exitDialog.dismiss();
                finish();
                break;
            case R.id.tvCancel:
                exitDialog.dismiss();
                break;
            case R.id.tvOperator:

                // Checks run in this order: network, cover, title, detail pictures. The first
                // failure shows a toast and leaves the form unchanged.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showToast("当前无可用网络连接,请检查网络设置");
                } else {
                    if (StringUtils.isEmpty(coverPath)){
                        showToast("请选择封面图");
                        return;
                    }
                    if (StringUtils.isEmpty(contentInput.getText().toString().trim())){
                        // Clears input that held only whitespace, so the field is empty after the
                        // toast.
                        contentInput.setText("");
                        showToast("请输入标题");
                        return;
                    }
                    if (photoPaths.contains(addPhotoTag))
                        photoPaths.remove(addPhotoTag);
                    if (CollectionUtils.isEmpty(photoPaths)||photoPaths.size()==0){
                        // Puts the add tile back so the user can still pick pictures after this
                        // rejection.
                        photoPaths.add(addPhotoTag);
                        showToast("请选择详情图");
                        return;
                    }
                    //初始化进度条
                    uploadProgress = 0;
                    // Progress max equals the number of detail pictures; onPhotoUploaded moves it
                    // one step per successful upload.
                    progressBar.setMax(photoPaths.size());
                    progressBar.setVisibility(View.VISIBLE);
                    loadingDialog.show();
                    //图片拼接
                    // The cover is put first in a copy, so the detail list keeps only the detail
                    // pictures if publishing fails.
                    List<String> uploadPaths = new ArrayList<>(photoPaths);
                    // The contains check stops the cover from being listed twice when it is also a
                    // detail picture. For example, details [a, b] with cover c are uploaded as [c,
                    // a, b].
                    if (!uploadPaths.contains(coverPath))
                        uploadPaths.add(0,coverPath);

                    request = new DinnerCardRequest();
                    if (video!=null)
                    request.setVideoId(video.getVideoId());
                    request.setContent(contentInput.getText().toString().trim());
                    request.setAccountId(UserManager.getInstance().getAccountId());
                    // Length and width carry the last crop's aspect values, or 1 and 1 if no crop
                    // result arrived.
                    request.setLength(cropAspectY);
                    request.setWidth(cropAspectX);
                    if (!StringUtils.isEmpty(getIntent().getStringExtra("activityType"))){
                        request.setType("activityEntry");
                        request.setActivityId(getIntent().getIntExtra("activityId",0));
                    }else
                        request.setType("");
                    ((AddDinnerCardPresenter) presenter).addDinnerCard(request, uploadPaths);
                }
                break;
            default:
                break;
        }
    }

    //发布完成后返回执行操作
    @Override
    public void onPublishResult(boolean result, String msg) {

        // UI work is posted with runOnUiThread so the callback can arrive from any thread. Success
        // clears the draft and closes. Failure restores the add tile when at most one picture
        // remains and shows the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (result) {
                    showToast("晚餐打卡成功");
                    ChannelUtils.getInstance().remove("dinnerCard");
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (photoPaths.size() <= 1) {
                                photoPaths.add(addPhotoTag);
                                photoAdapter.notifyItemInserted(photoPaths.size() - 1);
                            }
                        }
                    });
                    showToast(msg);
                }
            }
        });

    }

    //上传图片的操作
    @Override
    public void onPhotoUploaded(boolean flag) {
        // A failed upload, on the main thread, shows the failure text, restores the add tile for
        // another try, resets progress and closes the dialog. A success raises the progress value
        // by one.
        if (!flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadText.setText("上传图片失败,请重试");
                    if (photoPaths.size() <= 1) {
                        photoPaths.add(addPhotoTag);
                        photoAdapter.notifyDataSetChanged();
                    }
                    uploadProgress = 0;
                    loadingDialog.dismiss();
                }
            });
        } else{
            progressBar.setProgress(++uploadProgress);
            downloadText.setText(getString(R.string.uploading_photos));
        }
    }

    @Override
    public void onBackPressed(){
        /**
         * 返回键重写
         */
        if (photoPaths!=null&&photoPaths.contains(addPhotoTag))
            photoPaths.remove(addPhotoTag);
        // The marker is stripped above so this emptiness check sees only real pictures. With no
        // title, cover or pictures the activity closes; otherwise the save dialog opens.
        if (StringUtils.isEmpty(contentInput.getText().toString().trim())
                && StringUtils.isEmpty(coverPath)&&(CollectionUtils.isEmpty(photoPaths)||photoPaths.size()<=0)) {
            super.onBackPressed();

        } else {
            // The form stays open behind the dialog, so the add tile comes back.
            if (photoPaths.size() <= 1) photoPaths.add(addPhotoTag);
            exitDialog.show();
        }
    }

    @Override
    public void onAddCardResult(CommonResult  commonResult, DinnerCardRequest cardRequest) {
        // Final publish result. On success the draft is cleared, and a local broadcast with action
        // dinnerAction carries the new card id from getResultData, the poster's name and avatar,
        // and the cover, size and video fields of the returned request. On failure the dialog
        // closes and the error message is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (commonResult.isSuccess()) {
                    showToast("上传成功");
                    ChannelUtils.getInstance().remove("dinnerCard");
                    Intent intent = new Intent("dinnerAction");
                    intent.putExtra("nickName",nickName);
                    intent.putExtra("avatar",avatar);
                    intent.putExtra("cardId",commonResult.getResultData());
                    intent.putExtra("coverPicture",cardRequest.getCoverPicture());
                    intent.putExtra("length",cardRequest.getLength());
                    intent.putExtra("width",cardRequest.getWidth());
                    intent.putExtra("videoId",cardRequest.getVideoId());
                    LocalBroadcastManager.getInstance(AddDinnerCardActivity.this).sendBroadcast(intent);
                    finish();
                } else {
                    // The add tile comes back while fewer than two pictures are chosen, so the
                    // user can pick again.
                    if (photoPaths.size() <= 1) {
                        photoPaths.add(addPhotoTag);
                        photoAdapter.notifyDataSetChanged();
                    }
                    showToast(commonResult.getErrorMessage());

                }
            }
        });

    }
}
