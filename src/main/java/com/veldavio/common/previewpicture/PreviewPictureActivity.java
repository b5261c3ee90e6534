/*
 * Shows a list of pictures full screen in a swipeable pager and lets the user save the picture on
 * the current page to the device. readIntent fills the path list and flags from the launching
 * Intent, then initViews builds the pager, the "n/total" counter and the bottom save menu. The
 * static currentPosition is written by the page listener and read by saveImage, so the save always
 * targets the page last selected. Pictures are decoded from files or loaded with Glide, and a tap
 * on any page finishes the activity without an exit animation.
 */
package com.veldavio.common.previewpicture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldavio.common.R;
import com.veldavio.common.util.FileUtils;
import com.veldavio.common.util.ToastUtils;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 预览图片
 */

public class PreviewPictureActivity extends Activity {
    private static final String TAG = PreviewPictureActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance of this activity; it starts from the
     * "curPos" extra and is then updated only by the page-change listener.
     */
    private static int currentPosition = 0;
    private static boolean isDownloading = false;
    private List<String> imagePaths = null;
    private boolean isLocalPicture;
    private boolean scaleRotateEnabled = true;
    private boolean longPressMenuEnabled = true;
    private TextView indexText;
    private ViewPager viewPager;
    private Dialog bottomDialog;
    private LoadingDialog progressDialog;
    private boolean isReady = true;
    private boolean useGlide;
    private Bundle savedInstanceState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        // One loading dialog serves both the page image loads and the save, so either flow can
        // hide it while the other is still running.
        progressDialog = new LoadingDialog(this);
        progressDialog.setTextSize(12f);
        progressDialog.setMessage("");
        // readIntent must run before initViews, because the adapter's count and the counter text
        // both read imagePaths.
        readIntent();
        initViews();
    }

    private void readIntent() {
        // The channel setting "isGlide" (default true) decides whether saving is possible; when it
        // is false, saveImage only hides the dialogs.
        useGlide = ChannelUtils.getInstance().getBoolean("isGlide", true);
        currentPosition = getIntent().getIntExtra("curPos", 0);
        // May be null when the extra is missing; the adapter then reports zero pages and the
        // counter stays hidden.
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        isLocalPicture = getIntent().getBooleanExtra("isLocPic", false);
        scaleRotateEnabled = getIntent().getBooleanExtra("isScaleRotate", true);
        longPressMenuEnabled = getIntent().getBooleanExtra("isShowLoad", true);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indexText = (TextView) findViewById(R.id.tvImageWhich);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        // The counter and listener exist only for two or more pictures; with one picture
        // currentPosition keeps the value read from the Intent.
        if (imagePaths != null && imagePaths.size() > 1) {
            indexText.setVisibility(View.VISIBLE);
            // Keeps up to four pages on each side of the current one alive, so several Glide loads
            // can run at the same time.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Stored so that saveImage loads the path of the page now on screen.
                    currentPosition = position;
                    indexText.setText((currentPosition + 1) + "/" + imagePaths.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The adapter is already set, so the pager can jump to the starting page; an
            // out-of-range "curPos" is clamped by ViewPager but not by the counter text.
            viewPager.setCurrentItem(currentPosition);
            // Set directly because setCurrentItem to the page already shown does not call
            // onPageSelected; for example, curPos 2 with 5 paths shows "3/5".
            indexText.setText((currentPosition + 1) + "/" + imagePaths.size());
        } else {
            indexText.setVisibility(View.GONE);
        }
        initBottomDialog();
    }

    /**
     * Built once, in initViews; the long-press handler on each page opens this same dialog.
     */
    private void initBottomDialog() {
        bottomDialog = new Dialog(this, R.style.customDialog);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setCancelable(true);
        bottomDialog.setContentView(R.layout.dialog_load_picture);
        final Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.slide_botton_in_bottom_out); // 添加动画
        LinearLayout llLoad = (LinearLayout) bottomDialog.findViewById(R.id.llLoad);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = llLoad.getLayoutParams();
        lp.width = dm.widthPixels;    // 填充父窗口大小
        TextView tvSave = (TextView) bottomDialog.findViewById(R.id.tvSave);
        TextView tvCancle = (TextView) bottomDialog.findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save callbacks dismiss this dialog on success, on failure, and when the
                // bitmap is null; saveImage dismisses it when the "isGlide" flag is off.
                progressDialog.setMessage("下载图片");
                progressDialog.show();
                saveImage();
            }
        });
    }

    /**
     * 下载/保存图片
     */
    private void saveImage() {
        // The bottom menu closes first, so only the loading dialog stays visible while the bitmap
        // is fetched.
        bottomDialog.dismiss();
        if (useGlide) {
            // Loads the path as a Bitmap through Glide even for local pictures, so a file path and
            // a URL take the same save path.
            Glide
                    .with(this)
                    .load(imagePaths.get(currentPosition))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            Log.e(TAG, "onLoadStarted");
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Log.e(TAG, "onLoadFailed");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Log.e(TAG, "onResourceReady");
                            // A random UUID with its dashes removed gives 32 hex characters, so
                            // each save gets a new ".jpg" name in the image folder instead of
                            // overwriting an earlier file.
                            String name = FileUtils.getImageDir() + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                            if (null != resource) {
                                // saveBitmap gets the folder and just the file name; a non-null
                                // return counts as success.
                                boolean isSuccess = FileUtils.saveBitmap(resource, FileUtils.getImageDir(), new File(name).getName()) != null;
                                if (isSuccess) {
                                    progressDialog.dismiss();
                                    ToastUtils.showMessage(PreviewPictureActivity.this, "保存成功");
                                    // The scan broadcast uses the same full path as the saved
                                    // file, so the media store can index the new picture.
                                    PreviewPictureActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(name))));
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showMessage(PreviewPictureActivity.this, "保存失败");
                                }
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showMessage(PreviewPictureActivity.this, "保存失败");
                            }
                        }
                    });
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Goes through finish so the back key, like a tap on a picture, closes without an exit
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds one PhotoView per page; the view itself is the page key that isViewFromObject
     * compares by identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so instantiateItem is never asked for an index.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        public View createPhotoView(ViewGroup container, final int position) {
            Log.e(TAG, "instantiateItem");
            String url = imagePaths.get(position);
            PhotoView iv = new PhotoView(container.getContext());
            // setTransitionName exists only from API 21, so older devices skip it; the path string
            // is used as the shared-element name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setTransitionName(url);
            // enable() is called only when the "isScaleRotate" extra is true, which is the
            // default.
            if (scaleRotateEnabled)
                iv.enable();
            if (isLocalPicture) {
                // Decoded on the UI thread at full size; decodeFile returns null for an unreadable
                // file, and the page is then left empty.
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                iv.setImageBitmap(bitmap);
            } else {
                Log.e(TAG, "url--------------" + url);
                Glide
                        .with(PreviewPictureActivity.this)
                        .load(url)
                        .into(new GlideDrawableImageViewTarget(iv) {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                // Showing a dialog while the activity is finishing could fail, so
                                // a load that starts during close skips it.
                                if (!isFinishing())
                                    progressDialog.show();
                            }

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                                    glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                // Checked first because another page's callback may already have
                                // hidden the shared dialog.
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Hides the dialog on failure as well, so a bad URL does not leave
                                // the loading indicator on screen.
                                progressDialog.dismiss();

                            }
                        });
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The save menu appears only when the "isShowLoad" extra is true, which is the
                    // default.
                    if (longPressMenuEnabled)
                        bottomDialog.show();
                    // Returns false, so the long press is reported to the view as not consumed.
                    return false;
                }
            });
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Added with WRAP_CONTENT; FIT_CENTER then scales the picture inside whatever size the
            // pager gives the view.
            container.addView(iv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view built in createPhotoView for this position; views outside the
            // offscreen limit are rebuilt and reloaded when the user scrolls back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
