package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.nio.charset.StandardCharsets;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stand-in for BGAQRCode's ZBarView: its ZBar decoder can't be had here (the QRCodeView it
 * extends is the served bga-qrcodecore). No camera picture is decoded: the text that a test hands
 * in as a preview frame's bytes (onPreviewFrame) is the code read, and it is delivered to the
 * delegate while spotting is on, as the library delivers a decoded frame.
 */
public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String result = processData(data, 0, 0, false);
        if (mSpotAble && mDelegate != null && !TextUtils.isEmpty(result)) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
