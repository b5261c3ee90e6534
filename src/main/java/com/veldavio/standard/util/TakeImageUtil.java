/*
 * Callback receives the taken picture's path. Builder keeps the activity, the save folder and the
 * callback in its own fields, through chained setters that each return the builder.
 */
package com.veldavio.standard.util;

import android.app.Activity;

/**
 * Settings of a camera capture: the screen it is taken from, the folder the picture is saved
 * in, and who is told the picture's path.
 */
public class TakeImageUtil {

    public interface Callback {
        void onImageTaken(String path);
    }

    public static class Builder {
        private Activity activity;
        private String saveDir;
        private Callback callback;

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder saveDir(String saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }
    }
}
