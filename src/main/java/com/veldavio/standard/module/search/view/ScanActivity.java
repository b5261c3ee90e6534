/*
 * Scans QR codes with a ZBar camera view, takes a numeric video id from the scanned text and opens
 * the video detail screen with it. onStart opens the camera and starts recognition, onStop closes
 * the camera, and onDestroy releases the view and the status-bar helper. initView finds the
 * scanner and registers this activity as its delegate, so it must run before onStart uses
 * qrCodeView; each decode then arrives in onScanQRCodeSuccess.
 */
package com.veldavio.standard.module.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.gyf.barlibrary.ImmersionBar;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.view.VideoDetailActivity;

/**
 * 扫一扫
 */

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();

    private QRCodeView qrCodeView;
  
    private ImmersionBar statusBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_qrcode);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 打开后置摄像头开始预览，但是并未开始识别

        qrCodeView.startCamera();
        qrCodeView.showScanRect();

        // 显示扫描框，并开始识别
        qrCodeView.startSpotAndShowRect();
    }


    @Override
    protected void onStop() {
        // Closing the camera here pairs with onStart, so it reopens whenever the screen returns to
        // the foreground.
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        if(statusBar!=null){
            statusBar.destroy();
        }
        super.onDestroy();

    }

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        qrCodeView = (ZBarView) findViewById(R.id.zxingview);
        qrCodeView.setDelegate(this);

        setShowBack(true);
        setTitle("扫一扫");
        setTitleColor(getResources().getColor(R.color.white));
        setBackgroundColor(R.color.black);
        setTitleVisible(true);
        setBackIcon(R.drawable.video_back);
        ImageView ivBack = (ImageView) findViewById(R.id.lyBack);
        // Puts 12 dp above and below the back icon, converted to pixels for the screen density.
        ivBack.setPadding(0,DensityUtils.dp2px(this,12),0,DensityUtils.dp2px(this,12));

        //设置状态栏
        statusBar = ImmersionBar.with(this);
        statusBar.statusBarDarkFont(false)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                .navigationBarColor(R.color.black)
                .init();
    }

    @Override
    protected void initListener() {

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        if(!StringUtils.isEmpty(result)){
            try {
                // Takes the text between the first '=' and the first '&': "x?id=42&t=1" gives
                // "42". With no '&', indexOf returns -1 and substring throws; a non-numeric id
                // makes parseInt throw; either way the catch swallows it and no screen opens.
                String videoIdText = result.substring(result.indexOf("=") + 1,result.indexOf("&"));

                Intent intent = new Intent(ScanActivity.this,VideoDetailActivity.class);

                intent.putExtra("videoId",Integer.parseInt(videoIdText));

                startActivity(intent);
                finish();
            }catch (Exception e){
            }

        }else{
            showToast("扫描二维码失败，请重新扫描");
        }

        // Runs after every result, so decoding resumes whenever no detail screen opened.
        qrCodeView.startSpotAndShowRect();//继续识别
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

}
