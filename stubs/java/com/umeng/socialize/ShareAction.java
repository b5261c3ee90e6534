package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's ShareAction: Umeng's SDK can't be had here, and no platform app is there to
 * share to. A share reports the answer that a test's own call to answerNextWith sets for it
 * (success, error or cancel); without one it reports an error.
 */
public class ShareAction {
    public enum Answer { SUCCESS, ERROR, CANCEL }

    private static Answer nextAnswer;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** Test hook: how the next share ends (that share only). */
    public static synchronized void answerNextWith(Answer answer) {
        nextAnswer = answer;
    }

    private static synchronized Answer takeAnswer() {
        Answer answer = nextAnswer == null ? Answer.ERROR : nextAnswer;
        nextAnswer = null;
        return answer;
    }

    /**
     * The web card is dropped here, as are the image and text below, whereas the library sends
     * them to the platform app with the share.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Answers on the main thread, as the SDK does when the platform app returns. */
    public void share() {
        final Answer answer = takeAnswer();
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener listener = this.listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (answer == Answer.SUCCESS) {
                    listener.onResult(platform);
                } else if (answer == Answer.CANCEL) {
                    listener.onCancel(platform);
                } else {
                    listener.onError(platform, new IllegalStateException("no " + platform + " app to share to"));
                }
            }
        });
    }
}
