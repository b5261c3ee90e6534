/*
 * Helpers the forum tests call to drive screens that lead outside the screen under test. listen
 * registers a local broadcast receiver and returns a one-slot array that the caller polls. picture
 * writes a small PNG under external storage and returns its path, as the image picker would.
 * pickCover chains a cover tap, a picker result and a real crop screen back into the calling
 * screen. list walks a view tree depth first to find the first ListView.
 */
package com.veldavio.standard.module.forum.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.widget.cropImage.CropImage;
import com.veldavio.standard.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * What the forum tests share: pictures as the picker hands them back, a cover picked and
 * cropped, the list in a dialog, and the broadcasts sent within the app.
 */
class ForumSupport {
    /** Holds the last broadcast of this action sent within the app, once one comes. */
    static Intent[] listen(Context context, String action) {
        // A one-element array lets the anonymous receiver hand the intent back. received[0] stays
        // null until a matching broadcast arrives, and each later one replaces it.
        final Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter(action));
        return received;
    }

    /** A small picture on the phone's storage, as the picker hands it back. */
    static String picture(String name) throws Exception {
        // FileProvider keeps the roots it read first, and each test has its own storage folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must open it before it can be cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The file goes under DCIM in the current external storage folder; mkdirs creates that
        // folder when it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG gives the crop screen a real bitmap to load; Bitmap.compress ignores
            // the quality of 100 for PNG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the cover, picks a picture and confirms its crop. */
    static void pickCover(Activity screen, int coverId) throws Exception {
        screen.findViewById(coverId).performClick();
        // getNextStartedActivity takes the intent off the queue, so the picker intent can be read
        // only once.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The cover picker is limited to a single picture.
        assertEquals(1, picker.getIntExtra("MaxSelectNum", 0));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Collections.singletonList(picture("cover.png")))));
        // peek leaves the crop intent queued so TestSupport.startNext can build the crop screen
        // from it. The same intent is kept to route the crop's result back.
        Intent cropIntent = shadowOf(screen).peekNextStartedActivity();
        CropImage crop = TestSupport.startNext(screen, CropImage.class);
        crop.findViewById(com.veldavio.standard.R.id.tvCropSave).performClick();
        // The crop screen's own result code and intent are delivered to the calling screen as
        // though the system returned them.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The first list in a view tree, or null. */
    static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        // Children are searched in order and depth first, so a list nested inside an early child
        // wins over a later sibling.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached only when neither this view nor any view below it is a ListView.
        return null;
    }
}
