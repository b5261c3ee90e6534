/*
 * Lets the user write a comment on an article, attach up to three photos from the camera or a
 * gallery picker, and submit them through CommentPresenter. photoPaths is shared state: it backs
 * the horizontal thumbnail adapter and ends with the ADD_PHOTO placeholder while there is room for
 * another photo. The picker, delete, activity-result and upload-failure paths each add or remove
 * that placeholder. Sending removes the placeholder and hands the paths to the presenter, which
 * reports each uploaded picture through showUploadResult and the outcome through
 * showCommentPosted. That method returns the new Comment to the caller with RESULT_OK.
 */
package com.veldavio.standard.module.standard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.FileUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.imageviewselect.loader.ImageLoader;
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.RoundProgressBar;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.config.AppConstants;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.presenter.CommentPresenter;
import com.veldavio.standard.module.standard.view.contract.ArticleStatusView;
import com.veldavio.standard.util.NetworkUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发表评论界面
 */
public class PublishCommentActivity extends BaseActivity implements ArticleStatusView {

    private EditText contentEditText;//评论内容输入框
    private RecyclerView photoRecyclerView;
    private SimpleAdapter<String> photoAdapter;
    /**
     * Adapter data. Real entries are file paths, and the last entry may be the
     * ADD_PHOTO_PLACEHOLDER tile. After the first render the list holds at most three real paths.
     */
    private List<String> photoPaths = new ArrayList<>();
    private static final String TAG = PublishCommentActivity.class.getSimpleName();
    /**
     * Number of pictures reported as uploaded so far; it drives the round progress bar and goes
     * back to 0 on failure or when the post finishes.
     */
    private int uploadedCount;
    private Dialog uploadDialog;
    private RoundProgressBar uploadProgressBar;
    private TextView uploadHintText;
    /**
     * Target file for the camera capture; onActivityResult reads it back. It is saved in the
     * instance state so that a recreated activity can still find the photo.
     */
    private File cameraImageFile;
    private AlertDialog imagePickerDialog;
    private View rootView;
    private int statusBarHeight;
    /**
     * Kept after sending so showCommentPosted can copy the picture and content into the Comment
     * returned to the caller.
     */
    private CommentRequest commentRequest;
    private int accountId, articleId;
    /**
     * Read from DataCache in initData; accountId stays 0 when no profile is cached.
     */
    private UserProfile userProfile;

    public static final String IMAGES_EXTRA_KEY = "EXTRA_IMAGES";
    /**
     * Temporary picture folder that showCommentPosted deletes after each submit result.
     */
    private static final String TEMP_DIR= AppConstants.PICTURE_DIR + "temp";
    private final int REQUEST_CAMERA=100;
    /**
     * Thumbnail edge in pixels, 72 dp converted in initData; example: at density 3.0 it is 216 px.
     */
    private int thumbnailSize;
    /**
     * Sentinel entry that shows the add-photo button; it is compared by string equality, so it
     * must never equal a real path.
     */
    private final String ADD_PHOTO_PLACEHOLDER="ADD_PHOTO";

    @Override
    protected BasePresenter createPresenter() {
        return createCommentPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_comment);
    }

    protected CommentPresenter createCommentPresenter() {
        return new CommentPresenter(this);
    }

    /**
     * Builds the header, the upload progress dialog and the photo strip, and creates the picker
     * dialog ahead of time so the add tile can show it.
     */
    @Override
    protected void initView() {
        setHeadBackground(R.color.white);
        setHeadTitle("评论");
        showBackButton(true);
        setBackIcon(R.drawable.icon_back_pre);
        setBackListener(this);
        showOperator(true);
        setOperatorText("发送");
        setOperatorTextColor(getResources().getColor(R.color.red));
        setOperatorOnClickListener(this);
        rootView = getWindow().getDecorView();
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        // The upload dialog cannot be cancelled by back or outside touch; only the upload result
        // callbacks dismiss it.
        uploadDialog = new Dialog(this, R.style.CustomLoadingDialog);
        LinearLayout uploadView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_download_hint, null);
        uploadDialog.setContentView(uploadView);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = uploadDialog.getWindow().getAttributes();
        // The dialog is a square 30% of the screen width on each side; example: a 1080 px screen
        // gives 324 x 324 px.
        attributes.width = (int) (FoodStandardApplication.screenWidth * 0.3);
        attributes.height = (int) (FoodStandardApplication.screenWidth * 0.3);
        uploadDialog.getWindow().setAttributes(attributes);
        uploadProgressBar = (RoundProgressBar) uploadView.findViewById(R.id.progressBar);
        uploadHintText = (TextView) uploadView.findViewById(R.id.tvDownload);
        uploadProgressBar.setProgress(0);
        contentEditText = (EditText) findViewById(R.id.etContent);
        photoRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        photoAdapter = new SimpleAdapter<String>(this, R.layout.rv_publish_photo_item, photoPaths) {
            @Override
            protected void convert(RecyclerViewHolder holder, final String path, final int position) {
                ImageCacheView ivPhoto = (ImageCacheView) holder.getView(R.id.ivPhoto);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(20);
                ivPhoto.getHierarchy().setRoundingParams(roundingParams);
                if (position == photoPaths.size() - 1 && path.equals(ADD_PHOTO_PLACEHOLDER)) {
                    ivPhoto.setImageResource(R.drawable.article_btn_img);
                    holder.getView(R.id.ivDelete).setVisibility(View.GONE);
                } else {
                    ImageLoader.display(Uri.parse("file://" + path), ivPhoto, thumbnailSize, thumbnailSize);
                    holder.getView(R.id.ivDelete).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.ivPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (path.equals(ADD_PHOTO_PLACEHOLDER)) {
                            imagePickerDialog.show();
                        }
                    }
                });
                holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time. notifyItemRangeChanged
                        // rebinds the following rows so their captured positions match the
                        // shortened list. If removing a photo leaves no placeholder (for example,
                        // when three photos were full), one is appended so the user can add again.
                        photoPaths.remove(position);
                        photoAdapter.notifyItemRemoved(position);
                        photoAdapter.notifyItemRangeChanged(position, photoPaths.size());
                        if (!photoPaths.contains(ADD_PHOTO_PLACEHOLDER)) {
                            photoPaths.add(ADD_PHOTO_PLACEHOLDER);
                            photoAdapter.notifyItemInserted(photoPaths.size() - 1);
                        }
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(layoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
        showImagePickerDialog();
    }

    // 隐藏虚拟键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm .hideSoftInputFromWindow( contentEditText.getApplicationWindowToken() , 0);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list starts with just the add tile, so the strip first shows one button.
        photoPaths.add(ADD_PHOTO_PLACEHOLDER);
        thumbnailSize= DensityUtils.dip2px(this,72.0f);
        articleId=getIntent().getIntExtra("articleId",0);
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId=userProfile.getAccountId();
        }
    }

    /**
     * 创建选择图片对话框
     */
    private void showImagePickerDialog() {
        // Items are indexed 0 for camera, 1 for gallery and 2 for cancel; the onClick below relies
        // on that order.
        final CharSequence[] items = {getResources().getString(R.string.from_camera), getResources().getString(R.string.from_library), getResources().getString(R.string.cancel)};
        AlertDialog.Builder pickDialogBuilder = new AlertDialog.Builder(this);
        pickDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//打开相机
                    // The capture file is named from the current time in milliseconds under
                    // PICTURE_DIR, and its Uri is passed as EXTRA_OUTPUT so the camera writes the
                    // full image there.
                    cameraImageFile= new File(AppConstants.PICTURE_DIR + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    Uri artworkUri = Uri.fromFile(cameraImageFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, artworkUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    // The placeholder is removed before the result comes back; onActivityResult
                    // appends it again when there is still room.
                    photoPaths.remove(ADD_PHOTO_PLACEHOLDER);
                } else if (1 == which) {//从图库选取
                    photoPaths.remove(ADD_PHOTO_PLACEHOLDER);
                    Intent intent = new Intent(PublishCommentActivity.this, ImageSelectorActivity.class);
                    // The gallery picker may select up to 3 images and receives the current paths,
                    // without the placeholder, as the preselection. Its result arrives under
                    // request code 66.
                    intent.putExtra("MaxSelectNum", 3);
                    intent.putExtra("selectedImages", (Serializable) photoPaths);
                    PublishCommentActivity.this.startActivityForResult(intent, 66);
                } else {
                    dialog.dismiss();
                }
            }
        });
        imagePickerDialog = pickDialogBuilder.create();
    }

    /**
     * Handles the back button in the header and the send operator.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyBack:
                hideKeyboard();
                // Confirms before leaving if there is text or more than one entry in photoPaths; a
                // single entry is taken to be just the add tile.
                if (!StringUtil.isEmpty(contentEditText.getText().toString())||(!CollectionUtils.isEmpty(photoPaths)&&photoPaths.size()>1)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage(R.string.drop_this_edit);
                    dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            PublishCommentActivity.this.finish();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    finish();
                }
                break;
            case R.id.tvOperator:
                hideKeyboard();
                if (!NetworkUtil.isNetworkAvailable()) {
                    showToast("当前无可用网络连接,请检查网络设置");
                } else {
                    // Content that is only whitespace is rejected, and the box is cleared so no
                    // stray spaces remain.
                    if (StringUtil.isEmpty(contentEditText.getText().toString().trim())) {
                        contentEditText.setText("");
                        showToast("评论内容不能为空");
                        return;
                    }
                    commentRequest=new CommentRequest();
                    commentRequest.setType("ARTICLE");
                    commentRequest.setCommentType(1);
                    commentRequest.setDetailId(articleId);
                    commentRequest.setAccountId(accountId);
                    commentRequest.setContent(contentEditText.getText().toString());
                    // The placeholder must not be sent as a picture, so it is removed before the
                    // paths go to the presenter.
                    if (photoPaths.contains(ADD_PHOTO_PLACEHOLDER)) {
                        photoPaths.remove(ADD_PHOTO_PLACEHOLDER);
                    }
                    uploadHintText.setText(R.string.uploading_photos);
                    // With no photos, only the plain loading indicator is shown. Otherwise the
                    // progress bar's maximum is set to the number of photos, so each
                    // showUploadResult success moves it by one.
                    if(CollectionUtils.isEmpty(photoPaths)||photoPaths.size()==0) {
                        showLoading("");
                    }else{
                        uploadProgressBar.setMax(photoPaths.size());
                        uploadProgressBar.setVisibility(View.VISIBLE);
                        uploadDialog.show();
                    }
                    ((CommentPresenter) presenter).submitCommentWithPictures(commentRequest, photoPaths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the UI work on the main thread. 0 is shown as a failure and -2 as no network; in both
     * cases the dialog closes 300 ms later so the message can be read. Any other id counts as
     * success: a Comment is built from the request, profile and current time, returned with
     * RESULT_OK under "postComment", and the screen closes after 300 ms.
     */
    @Override
    public void showCommentPosted(final Integer commentId) {
        hideLoading();
        // Temporary files are removed and the counter reset whatever the outcome, so a retry
        // starts from zero.
        FileUtils.deleteDir(TEMP_DIR);
        uploadedCount=0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //操作结果提示
                if(commentId==0){
                    uploadHintText.setText("发表失败");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.dismiss();
                        }
                    },300);

                }else if(commentId==-2){ //网络无连接
                    uploadHintText.setText("网络无连接");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.dismiss();
                        }
                    },300);
                }else{
                    uploadDialog.dismiss();

                    Comment comment=new Comment();
                    comment.setPicture(commentRequest.getPicture());
                    comment.setContent(commentRequest.getContent());
                    comment.setAccountId(accountId);
                    comment.setAccountName(userProfile.getNickname());
                    comment.setAvatar(userProfile.getAvatar());
                    comment.setCommentId(commentId);
                    Date date = new Date();
                    // Creation time uses the device's local clock and default time zone in
                    // "yyyy-MM-dd HH:mm:ss" form.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdf.format(date);
                    comment.setCreateTime(time);
                    Intent intent=new Intent();
                    intent.putExtra("postComment",comment);
                    setResult(RESULT_OK,intent);
                    showToast("发布评论成功");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },300);
                }
            }
        });
    }

    /**
     * Called once per picture. A success adds one to uploadedCount and shows it in the hint. A
     * failure resets the count, closes the dialog and puts the add tile back when at most two
     * photos remain, since it was removed on send.
     */
    @Override
    public void showUploadResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    uploadHintText.setText("上传图片失败,请重试");
                    if(photoPaths.size()<=2){
                        photoPaths.add(ADD_PHOTO_PLACEHOLDER);
                        photoAdapter.notifyItemInserted(photoPaths.size() - 1);
                    }
                    uploadedCount=0;
                    uploadDialog.dismiss();
                }else{
                    uploadProgressBar.setProgress(++uploadedCount);
                    uploadHintText.setText(String.format(getString(R.string.upload_post_photo), uploadedCount));
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's file must outlive this instance: a new one may take the photo's result.
        outState.putSerializable("cameraImageFile", cameraImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImageFile = (File) savedInstanceState.getSerializable("cameraImageFile");
    }

    /**
     * Gallery result (66): photoPaths is replaced with the returned "outputList". Camera result:
     * the capture path is appended, the image is processed and given to the media scanner. Every
     * branch, including cancel, appends the placeholder when size is at most 2; example: 3 photos
     * get no add tile, 2 photos get one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 66) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            photoPaths.remove(ADD_PHOTO_PLACEHOLDER);
            // clear() already drops the placeholder, so the list holds only the picker's chosen
            // paths before the tile is reconsidered.
            photoPaths.clear();
            photoPaths.addAll(images);
            if(photoPaths.size()<=2){
                photoPaths.add(ADD_PHOTO_PLACEHOLDER);
            }
            photoAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            photoPaths.remove(ADD_PHOTO_PLACEHOLDER);
            photoPaths.add(cameraImageFile.getAbsolutePath());
            FileUtils.processImage(cameraImageFile.getAbsolutePath());
            MediaScannerConnection.scanFile(PublishCommentActivity.this, new String[]{cameraImageFile.getAbsolutePath()}, null, null);
            if(photoPaths.size()<=2){
                photoPaths.add(ADD_PHOTO_PLACEHOLDER);
            }
            photoAdapter.notifyDataSetChanged();
        } else {
            if(photoPaths.size()<=2){
                photoPaths.add(ADD_PHOTO_PLACEHOLDER);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    // 根据软键盘的弹起与隐藏调整输入框高度
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        // previousBottom is the last gap between the window bottom and the visible frame; -1 means
        // no layout has been seen yet. keyboardOffset is the height change applied to the edit
        // box, computed once, and stays -1 until then.
        int previousBottom = -1;
        int keyboardOffset = -1;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // When the visible frame starts at 0, the status bar height is subtracted so both
            // cases measure the same content area.
            int visibleHeight = 0;
            if (r.top == 0) {
                visibleHeight = r.bottom - statusBarHeight;
            } else {
                visibleHeight = r.bottom - r.top;
            }
            int screenHeight = rootView.getHeight();
            int bottom = screenHeight - r.bottom;
            if (previousBottom != bottom) {

                // The keyboard counts as hidden when more than 80% of the root height is visible.
                // Example: 1500 of 1920 px gives 0.78, which means the keyboard is up.
                boolean isKeyboardHidden = (double) visibleHeight / screenHeight > 0.8;
                // The offset is computed on the first change after the initial layout as 430 dp in
                // pixels minus the visible height. It is applied only if it comes out positive.
                if (previousBottom != -1 && keyboardOffset == -1) {
                    keyboardOffset = DensityUtils.dip2px(PublishCommentActivity.this,430.0f) - visibleHeight;
                }
                // When hiding (and not on the first layout), the offset is added back. When
                // showing, it is subtracted, so repeated show/hide cycles return the box to its
                // original height.
                if (isKeyboardHidden && previousBottom != -1) {
                    // 键盘隐藏状态
                    if (keyboardOffset > 0) {
                        //将编辑框恢复原高度
                        contentEditText.getLayoutParams().height=contentEditText.getLayoutParams().height+keyboardOffset;
                    }
                } else if (!isKeyboardHidden) {
                    // 键盘弹起状态
                    if(keyboardOffset>0){
                        //缩小编辑框高度
                        contentEditText.getLayoutParams().height=contentEditText.getLayoutParams().height-keyboardOffset;
                    }
                }
                contentEditText.requestLayout();
            }
            // Updated on every pass so that only a real change in the bottom gap resizes the box.
            previousBottom = bottom;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }
}
