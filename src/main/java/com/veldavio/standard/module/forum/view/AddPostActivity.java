/*
 * Lets the user compose a forum post (title, description, a cropped cover picture, detail photos
 * and a two-level category) and hands it to AddPostPresenter for upload. photoPaths backs the
 * horizontal thumbnail list and carries the addPhotoTag sentinel as a trailing "add" tile while at
 * most four photos are present. The exit, save and publish paths strip the sentinel first and put
 * it back if the form stays open. coverMode decides whether an image-selector or camera result
 * becomes the cover, which then goes through CropImage, or becomes detail photos. Drafts are kept
 * as PostRequest JSON under "forumPost" through ChannelUtils, restored in initView, and removed on
 * discard or successful publish.
 */
package com.veldavio.standard.module.forum.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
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
import com.veldavio.standard.module.forum.model.entity.PostChildType;
import com.veldavio.standard.module.forum.model.entity.PostRequest;
import com.veldavio.standard.module.forum.model.entity.PostType;
import com.veldavio.standard.module.forum.presenter.AddPostPresenter;
import com.veldavio.standard.module.forum.view.contract.AddPostView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.common.util.FileUtils;
import com.veldavio.standard.util.NetworkUtil;
import com.veldavio.standard.util.UserManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**发布帖子界面
 */
public class AddPostActivity extends BaseActivity implements AddPostView {

    private ImageView coverImage;
    private TextView typeText;
    private EditText nameInput;
    private EditText contentInput;
    private RecyclerView photoList;
    private RoundProgressBar uploadProgressBar;
    private TextView downloadHint;

    /**
     * Photo file read when a result arrives with request code 67; its path becomes the cover to
     * crop or is appended to the detail photos.
     */
    private File cameraFile;
    //截图的状态码
    private int cropRequestCode = 8888;
    /**
     * File Uri of a fresh timestamped JPEG made by createCropOutputUri before each crop; CropImage
     * writes there, and onActivityResult reads getPath() back as coverPath.
     */
    private Uri cropOutputUri;
    //详情图这里的图片，是从相册添加图来的图片的路径
    private List<String> photoPaths;
    private BaseRecyclerAdapter<String> photoAdapter;
    /**
     * Sentinel kept inside photoPaths to render the "add" tile; it is not a file path, so it has
     * to be removed before the list is saved, passed to the selector or uploaded.
     */
    private final String addPhotoTag = "ADD_PHOTO";
    //是否是封面模式
    private boolean coverMode = true;
    /**
     * Two-level picker filled by showPostTypes; the indices it reports map back into postTypes and
     * each type's filtered child list.
     */
    private OptionsPickerView optionsPicker;
    //图片显示的大小
    private int thumbSize;
    /**
     * postTypes, typeNames and childNames are parallel: index i in each refers to the same
     * category, which onOptionsSelect relies on.
     */
    private List<PostType> postTypes = new ArrayList<>();
    private ArrayList<String> typeNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> childNames = new ArrayList<>();
    /**
     * Chosen subcategory id; 0 means nothing chosen, and publishing is refused until the picker
     * sets it. showPostTypes drops children whose id is 0, so the picker cannot produce it.
     */
    private int groupId = 0;
    //上传的封面图的路径
    private String coverPath;
    private Dialog exitDialog;
    private UserProfile userProfile;
    private String avatarUrl;
    private String nickName;
    //保存草稿
    private PostRequest postRequest;
    /**
     * Square progress dialog shown while publishing and dismissed by the presenter callbacks
     * below.
     */
    private Dialog loadingDialog;
    private InputMethodManager inputMethodManager;
    //加载封面图宽高
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Photos reported uploaded in the current publish; it drives the progress bar and is reset
     * when publishing starts and when an upload fails.
     */
    private int uploadCount;


    @Override
    protected BasePresenter getPresenter() {
        // Other methods cast the base presenter field to AddPostPresenter, so this must keep
        // returning the instance from createPresenter.
        return createPresenter();
    }

    protected AddPostPresenter createPresenter() {
        return new AddPostPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_post);

    }


    @Override
    protected void initData(Bundle saveInstanceState) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
        // Avatar and nickname stay null when no cached profile exists; they are only used in the
        // broadcast sent after a successful publish.
        if (userProfile != null) {
            avatarUrl = userProfile.getAvatar();
            nickName = userProfile.getNickName();
        }

        ((AddPostPresenter) presenter).getPostTypes();
    }

    @Override
    protected void initView() {
        // The list is created here before any draft is restored into it, so every later method can
        // assume it is non-null.
        photoPaths = new ArrayList<>();
        // Thumbnails are decoded at 95dp square in pixels, e.g. 285px on a screen with density 3.
        thumbSize = DensityUtils.dp2px(this, 95.0F);
        initTitleBar();
        initUploadDialog();
        initExitDialog();
        nameInput = (EditText) findViewById(R.id.etName);
        contentInput = (EditText) findViewById(R.id.etContent);
        coverImage = (ImageView) findViewById(R.id.ivPost);
        typeText = (TextView) findViewById(R.id.tvType);
        photoList = (RecyclerView) findViewById(R.id.photoList);
        optionsPicker = new OptionsPickerView<>(this);
        //获取本地缓存
        String postCache = ChannelUtils.getInstance().getString("forumPost", "");
        // A saved draft refills title, content, cover and detail photos. The add tile is appended
        // only while at most four photos are present, so a draft with five photos shows none.
        if (!StringUtils.isEmpty(postCache)) {
            PostRequest postCacheData = JsonUtil.json2obj(postCache, PostRequest.class);
            nameInput.setText(postCacheData.getName());
            contentInput.setText(postCacheData.getContent());
            coverPath = postCacheData.getCoverPicture();
            if (!StringUtils.isEmpty(coverPath)) {
                Glide.with(this).load("file://" + coverPath).into(coverImage);
            }
            if (!CollectionUtils.isEmpty(postCacheData.getDetailPicturePath())) {
                photoPaths.addAll(postCacheData.getDetailPicturePath());
                if (photoPaths.size() <= 4) {
                    photoPaths.add(addPhotoTag);
                }
            } else {
                photoPaths.add(addPhotoTag);
            }
        } else {
            photoPaths.add(addPhotoTag);
        }
        initPhotoGrid();

    }


    /**
     * The back button and the "发布" operator both route to this activity's onClick, where they
     * arrive as lyBack and tvOperator.
     */
    private void initTitleBar() {
        setTitleBarBackground(R.color.white);
        showBackButton(true);
        showTitle(true);
        setTitleText("发布帖子");
        showOperator(true);
        setOperatorText("发布");
        setBackListener(this);
        setOperatorTextColor(getResources().getColor(R.color.color_tabIndicator));
        setOperatorOnClickListener(this);
    }


    @SuppressLint("WrongViewCast")
    private void initUploadDialog() {
        // The dialog is a square 30% of the screen width, e.g. 324px for a 1080px screen. Touches
        // outside do not close it, so it stays until a callback dismisses it.
        loadingDialog = new Dialog(this, R.style.CustomLoadingDialog);
        LinearLayout loadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_download_hint, null);
        loadingDialog.setContentView(loadingLayout);
        //不可点击shadow外侧关闭对话框
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        int screenWidth = FoodStandardApplication.getInstance().getScreenWidth();
        params.width = (int) (screenWidth * 0.3);
        params.height = (int) (screenWidth * 0.3);
        loadingDialog.getWindow().setAttributes(params);

        uploadProgressBar = (RoundProgressBar) loadingLayout.findViewById(R.id.progressBar);
        downloadHint = (TextView) loadingLayout.findViewById(R.id.tvDownload);
        uploadProgressBar.setProgress(0);

    }

    /**
     * Bottom sheet spanning the full screen width; its save-draft, discard and cancel buttons all
     * route to onClick.
     */
    private void initExitDialog() {
        exitDialog = new Dialog(this, R.style.customDialog);
        exitDialog.setContentView(R.layout.dialog_exit_edit);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setCancelable(true);
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.slide_botton_in_bottom_out);
        exitDialog.findViewById(R.id.tvSave).setOnClickListener(this);
        exitDialog.findViewById(R.id.tvNoSave).setOnClickListener(this);
        exitDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        int screenWidth = FoodStandardApplication.getInstance().getScreenWidth();
        params.width = screenWidth;
        exitDialog.getWindow().setAttributes(params);

    }

    /**
     * 展示详情图列表
     */
    private void initPhotoGrid() {
        // The adapter starts with an empty list; photoPaths is bound at the end of this method and
        // again after every change.
        photoAdapter = new BaseRecyclerAdapter<String>(this,R.layout.rv_item_publish_post,new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, final String item, final int position) {
                ImageCacheView photo = (ImageCacheView) holder.getView(R.id.ivPhoto);
                // The add image appears only when the sentinel sits in the last position, and that
                // tile has no delete button.
                if (position == photoPaths.size() - 1 && item.equals(addPhotoTag)) {
                    photo.setImageResource(R.drawable.comment_add);
                    holder.getView(R.id.ivDelete).setVisibility(View.GONE);

                } else {
                    ImageLoader.display(Uri.parse("file://" + item), photo, thumbSize, thumbSize);
                    holder.getView(R.id.ivDelete).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.ivPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a real photo does nothing; only the add tile opens the selector,
                        // and only when both storage permissions and the camera permission are
                        // granted.
                        if (item.equals(addPhotoTag)) {
                            PackageManager pm = AddPostActivity.this.getPackageManager();
                            boolean permission_write = (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", AddPostActivity.this.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                            boolean permission_read = (pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", AddPostActivity.this.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                            boolean permission_camera = (pm.checkPermission("android.permission.CAMERA", AddPostActivity.this.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                            if (permission_write && permission_read) {
                                if (!permission_camera) {
                                    AddPostActivity.this.showToast("请先在设置->应用->食范允许获得拍照权限");
                                } else {
                                    coverMode = false;
                                    // The sentinel is removed before the list is passed as the
                                    // already-selected images, so the selector sees only real
                                    // paths. onActivityResult puts it back, including when the
                                    // selector is cancelled.
                                    photoPaths.remove(addPhotoTag);

                                    Intent intent = new Intent(AddPostActivity.this,  ImageSelectorActivity.class);
                                    // 最大可选择图片数量
                                    intent.putExtra("MaxSelectNum", 5);
                                    // 是否显示调用相机拍照
                                    intent.putExtra("ShowCamera", true);
                                    intent.putExtra("selectedImages", (Serializable) photoPaths);
                                    AddPostActivity.this.startActivityForResult(intent, 66);
                                }
                            } else {
                                AddPostActivity.this.showToast("请先在设置->应用->食范允许获得读写存储权限");
                            }
                        }
                    }
                });
                holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the adapter position bound in convert, puts the add tile back
                        // if the list lacked it (for example when five photos were shown), then
                        // rebinds the whole list.
                        photoPaths.remove(position);
                        if (!photoPaths.contains(addPhotoTag)) {
                            photoPaths.add(addPhotoTag);
                        }
                        photoAdapter.setData(photoPaths);
                        photoAdapter.notifyDataSetChanged();

                    }
                });
            }
        };
        // Photos are laid out in one horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
        photoAdapter.setData(photoPaths);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.ivPost).setOnClickListener(this);
        findViewById(R.id.llSelect).setOnClickListener(this);
        // options1 indexes postTypes and option2 indexes that type's child list as filtered in
        // showPostTypes, so the ids match the names shown. The label reads "type,child".
        optionsPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                PostType type = postTypes.get(options1);
                PostChildType childType = type.getChildList().get(option2);
                groupId = childType.getGroupId();
                typeText.setText(type.getName() + "," + childType.getName());
            }
        });
    }

    /**
     * Results are routed by request code and coverMode: 66 comes from the image selector, 67 uses
     * cameraFile, and cropRequestCode comes from CropImage. Any other outcome, including a
     * cancelled selector, only restores the add tile in detail mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 从相册返回
        if (resultCode == RESULT_OK && requestCode == 66) {
            if (coverMode) {
                // Each crop gets a new output file, so an earlier cropped cover is not
                // overwritten.
                createCropOutputUri();
                ArrayList<String> result = (ArrayList<String>) intent.getSerializableExtra("outputList");
                // Only the first selection is used for the cover. It is cropped into the fresh
                // file from createCropOutputUri, and the crop result later replaces coverPath.
                coverPath = result.get(0);
                //开始图片裁剪
                startCrop(new File(coverPath), cropOutputUri);
            } else {

                ArrayList<String> selectedImageList = (ArrayList<String>) intent.getSerializableExtra("outputList");

                // The list is replaced by the selector's output rather than appended to. For
                // example, 3 returned paths give 3 photos plus the tile, while 5 give no tile.
                photoPaths.remove(addPhotoTag);
                photoPaths.clear();
                photoPaths.addAll(selectedImageList);
                if (photoPaths.size() <= 4) {
                    photoPaths.add(addPhotoTag);
                }
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && requestCode == 67) {
            if (coverMode) {
                createCropOutputUri();
                // A camera photo taken for the cover goes through the same crop step as a selected
                // one.
                coverPath = cameraFile.getAbsolutePath();
                //开始图片裁剪
                startCrop(new File(coverPath), cropOutputUri);
            } else {
                photoPaths.remove(addPhotoTag);
                photoPaths.add(cameraFile.getAbsolutePath());
                // The new photo is passed to FileUtils.processImage and handed to the media
                // scanner so it shows up among the device's images.
                FileUtils.processImage(cameraFile.getAbsolutePath());

                MediaScannerConnection.scanFile(this, new String[]{cameraFile.getAbsolutePath()}, null, null);

                if (photoPaths.size() <= 4) {
                    photoPaths.add(addPhotoTag);
                }
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }

        } else if (resultCode == RESULT_OK && requestCode == cropRequestCode) {
            // CropImage reports the crop's width and length in the extras; they replace the aspect
            // values and are later copied into the PostRequest.
            aspectX = intent.getExtras().getInt("width");
            aspectY = intent.getExtras().getInt("length");

            Log.e("TAG", "width" + aspectX);
            Log.e("TAG", "length" + aspectY);

            // cropOutputUri is always a file Uri (see createCropOutputUri), so its path is the
            // cropped cover file on disk.
            coverPath = cropOutputUri.getPath();
            // 加载封面图
            Glide.with(this).load("file://" + coverPath).into(coverImage);

        } else {
            Log.e("isCoverPicture", "isCoverPicture");
            // In detail mode the tile was taken out before the selector opened, so it has to come
            // back even when no photos were returned.
            if (!coverMode) {
                Log.e("isCoverPicture", "isCoverPicture----------");

                if (photoPaths.size() <= 4) {
                    photoPaths.add(addPhotoTag);
                }
                photoAdapter.setData(photoPaths);
                photoAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * 图片裁剪
     *
     * @param file
     * @param outputUri
     */
    private void startCrop(File file, Uri outputUri) {
        // From Android N onward the input is passed as a FileProvider content Uri with read
        // permission granted; older versions get a plain file Uri.
        Intent intent = new Intent(this, CropImage.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri inputUri = FileProvider.getUriForFile(this, "com.veldavio.standard.fileProvider", file);
            intent.setDataAndType(inputUri, "image/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }

        intent.putExtra("crop", "true");
        // The crop uses the current aspectX:aspectY ratio, so 1:1 until a crop has reported other
        // values.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Output stays a plain file Uri so that onActivityResult can read the cropped file back
        // through cropOutputUri.getPath().
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // With return-data false the cropped image is written to outputUri as JPEG instead of
        // being returned inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Builds a path under PICTURE_DIR named by the current milliseconds and creates the parent
     * directory if needed; the file itself is left for the cropper to write.
     */
    private void createCropOutputUri() {

        File outputImage = new File(AppConstants.PICTURE_DIR + System.currentTimeMillis() + ".jpg");
        if (!outputImage.getParentFile().exists()) {
            outputImage.getParentFile().mkdirs();
        }
        cropOutputUri = Uri.fromFile(outputImage);
    }

    private void hideKeyboard(View v) {
        // Uses the view's application window token and only asks the input method to hide when it
        // is active.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        // One dispatcher serves this screen's views, the title bar's back and operator views, and
        // the exit dialog's buttons.
        switch (v.getId()) {
            case R.id.ivPost:
                // Cover selection is limited to one image, which is why onActivityResult takes
                // only the first entry of the result.
                coverMode = true;

                Intent intent = new Intent(AddPostActivity.this, ImageSelectorActivity.class);
                intent.putExtra("MaxSelectNum", 1);
                intent.putExtra("ShowCamera", true);
                intent.putExtra("SelectMode",2);
                startActivityForResult(intent, 66);



                break;
            case R.id.llSelect:
                //选择类型
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                hideKeyboard(contentInput);
                optionsPicker.show();
                break;
            case R.id.lyBack:
                // The sentinel is removed first so that a list holding only the add tile counts as
                // empty; with nothing entered, the activity closes without asking.
                if (photoPaths != null && photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag);
                }
                //都等于空时直接退出
                if (StringUtils.isEmpty(nameInput.getText().toString().trim()) && StringUtils.isEmpty(contentInput.getText().toString().trim())
                        && StringUtils.isEmpty(coverPath) && (CollectionUtils.isEmpty(photoPaths) || photoPaths.size() <= 0)) {
                    finish();
                } else {
                    // The form stays open behind the dialog, so the add tile comes back.
                    if (photoPaths.size() <= 4) {
                        photoPaths.add(addPhotoTag);
                    }
                    exitDialog.show();
                }
                break;
            case R.id.tvSave:
                // The draft stores both texts, the crop size, the cover path and the detail paths.
                // The sentinel is removed so only real paths are saved, and the activity finishes,
                // so the tile is not restored.
                postRequest = new PostRequest();
                postRequest.setName(nameInput.getText().toString().trim());
                postRequest.setContent(contentInput.getText().toString().trim());
                postRequest.setWidth(aspectX);
                postRequest.setLength(aspectY);
                postRequest.setCoverPicture(coverPath);
                if (photoPaths != null && photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag);
                }
                postRequest.setDetailPicturePath(photoPaths);


                Log.e("tvNoSave", "JsonUtil.obj2json(postRequest)" + JsonUtil.obj2json(postRequest));

                ChannelUtils.getInstance().putString("forumPost", JsonUtil.obj2json(postRequest));
                exitDialog.dismiss();
                finish();
                break;
            case R.id.tvNoSave:
                // Discarding also deletes any draft saved earlier.
                ChannelUtils.getInstance().remove("forumPost");
                exitDialog.dismiss();
                finish();
                break;
            case R.id.tvCancel:
                exitDialog.dismiss();
                break;

            case R.id.tvOperator:
                //发布
                if (!NetworkUtil.isNetworkAvailable()) {
                    showToast("当前无可用网络连接,请检查网络设置");
                    return;
                }
                if (StringUtils.isEmpty(coverPath)) {
                    showToast("请选择封面图");
                    return;
                }
                if (StringUtils.isEmpty(nameInput.getText().toString().trim())) {
                    // Whitespace-only input is cleared before the prompt is shown.
                    nameInput.setText("");
                    showToast("请输入标题");
                    return;
                }
                if (StringUtils.isEmpty(contentInput.getText().toString().trim())) {
                    contentInput.setText("");
                    showToast("请输入帖子描述");
                    return;
                }
                if (photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag);
                }
                // The sentinel was removed just above, so it is put back before returning, leaving
                // the add tile usable.
                if (CollectionUtils.isEmpty(photoPaths) || photoPaths.size() == 0) {
                    photoPaths.add(addPhotoTag);
                    showToast("请选择详情图");
                    return;
                }
                if (groupId == 0) {
                    showToast("请选择分类");
                    return;
                }
                //初始化上传数量
                uploadProgressBar.setMax(photoPaths.size());
                uploadProgressBar.setVisibility(View.VISIBLE);
                // isDestroyed needs API 17, which the TargetApi annotation on onClick covers.
                if (!isFinishing() && !isDestroyed()) {
                    loadingDialog.show();
                }
                uploadCount = 0;
                // The cover is put first in a copy, so the detail list keeps only the detail photos
                // if publishing fails. The contains check keeps the cover from being inserted twice
                // if the list already holds that path.
                List<String> uploadPaths = new ArrayList<>(photoPaths);
                if (!uploadPaths.contains(coverPath)) {
                    //封面图放在第一张
                    uploadPaths.add(0, coverPath);
                }
                // The request carries the account id, both texts, the crop size and groupId. The
                // picture paths travel separately in uploadPaths.
                postRequest = new PostRequest();
                postRequest.setAccountId(UserManager.getInstance().getAccountId());
                postRequest.setName(nameInput.getText().toString().trim());
                postRequest.setContent(contentInput.getText().toString().trim());
                postRequest.setWidth(aspectX);
                postRequest.setLength(aspectY);
                //新增推文的ID=0
                postRequest.setPostId(0);
                postRequest.setGroupId(groupId);
                //对接口中的type字段进行设置：当从活动页面填写的话，type类型为活动"activityEntry"，否则为普通的帖子类型""
                if (!StringUtils.isEmpty(getIntent().getStringExtra("activityType"))) {
                    postRequest.setType("activityEntry");
                    postRequest.setActivityId(getIntent().getIntExtra("activityId", 0));
                } else {
                    postRequest.setType("");
                }

                ((AddPostPresenter) presenter).addPost(postRequest, uploadPaths);
                break;
        }
    }

    /**
     * 帖子类型
     *
     * @param data
     */
    @Override
    public void showPostTypes(List<PostType> data) {
        // Only types with a non-empty child list are kept, and within each only children with a
        // nonzero groupId. For example, children with ids [0, 12, 15] become [12, 15], and the
        // type's child list is replaced by that filtered list so the picker's indices line up.
        if (!CollectionUtils.isEmpty(data)) {
            for (PostType type : data) {
                if (!CollectionUtils.isEmpty(type.getChildList()) && type.getChildList().size() != 0) {
                    typeNames.add(type.getName());
                    ArrayList<String> itemChildNames = new ArrayList<>();
                    List<PostChildType> childDataList = new ArrayList<>();
                    for (PostChildType childType : type.getChildList()) {
                        if (childType.getGroupId() != 0) {
                            itemChildNames.add(childType.getName());
                            childDataList.add(childType);
                        }
                    }

                    type.setChildList(childDataList);
                    childNames.add(itemChildNames);
                    postTypes.add(type);
                }

            }
            // The three lists are only appended to here, so they reflect every call made so far.
            optionsPicker.setPicker(typeNames, childNames, true);
            optionsPicker.setCyclic(false);
        }
    }

    /**
     * 帖子发布完成
     *
     * @param isSuccess
     * @param msg
     */
    @Override
    public void onAddPostResult(final boolean isSuccess, final String msg) {
        // On success the draft is removed and the activity finishes; on failure the add tile
        // returns while at most four photos remain, and the message is shown.
        Log.e("afterAddPost", "");


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (isSuccess) {
                    AddPostActivity.this.showToast("帖子发布成功");
                    ChannelUtils.getInstance().remove("forumPost");
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (photoPaths.size() <= 4) {
                                photoPaths.add(addPhotoTag);
                                photoAdapter.notifyItemInserted(photoPaths.size() - 1);
                            }
                        }
                    });

                    AddPostActivity.this.showToast(msg);
                }
            }
        });
    }

    /**
     * 上传图片
     *
     * @param isSuccess
     */
    @Override
    public void onPhotoUploaded(boolean isSuccess) {
        // A failure resets the counter, shows a retry hint, restores the add tile and closes the
        // dialog on the UI thread. A success advances the bar by one, e.g. three successes fill a
        // bar whose maximum is 3.
        if (!isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadHint.setText("上传图片失败,请重试");
                    if (photoPaths.size() <= 4) {
                        photoPaths.add(addPhotoTag);
                        photoAdapter.notifyDataSetChanged();
                    }
                    uploadCount=0;
                    loadingDialog.dismiss();
                }
            });

        } else {
            uploadProgressBar.setProgress(++uploadCount);
            downloadHint.setText(getString(R.string.uploading_photos));
        }
    }


    @Override
    public void onBackPressed() {
        // Follows the same rule as the lyBack button, except that an open category picker is
        // closed first and the activity stays open with the add tile restored.
        if (photoPaths != null && photoPaths.contains(addPhotoTag)) {
            photoPaths.remove(addPhotoTag);
        }
        if (optionsPicker.isShowing()) {
            optionsPicker.dismiss();
            if (photoPaths.size() <= 4) {
                photoPaths.add(addPhotoTag);
            }
        } else {
            //都等于空时直接退出
            if (StringUtils.isEmpty(nameInput.getText().toString().trim()) && StringUtils.isEmpty(contentInput.getText().toString().trim())
                    && StringUtils.isEmpty(coverPath) && (CollectionUtils.isEmpty(photoPaths) || photoPaths.size() <= 0)) {
                super.onBackPressed();
            } else {
                if (photoPaths.size() <= 4) {
                    photoPaths.add(addPhotoTag);
                }
                exitDialog.show();
            }
        }

    }

    @Override
    public void onPostPublished(final CommonResult commonResult, final PostRequest postRequest) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (commonResult.isSuccess()) {
                    AddPostActivity.this.showToast("发布成功");
                    //删除缓存
                    ChannelUtils.getInstance().remove("forumPost");
                    Intent intent = new Intent("postAction");
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("avatar", avatarUrl);
                    intent.putExtra("postId", commonResult.getResultData());
                    intent.putExtra("coverPicture", postRequest.getCoverPicture());
                    intent.putExtra("length", postRequest.getLength());
                    intent.putExtra("width", postRequest.getWidth());
                    intent.putExtra("groupId", postRequest.getGroupId());
                    LocalBroadcastManager.getInstance(AddPostActivity.this).sendBroadcast(intent);

                    AddPostActivity.this.finish();

                } else {
                    // The add tile comes back so the user can edit and retry.
                    if (photoPaths.size() <= 4) {
                        photoPaths.add(addPhotoTag);
                        photoAdapter.notifyDataSetChanged();
                    }
                    AddPostActivity.this.showToast(commonResult.getErrorMessage());
                }
            }
        });
    }
}
