/*
 * Crops the picture named by the intent's data URI. onCreate decodes the whole picture and shows
 * it. Save takes the largest centred region with the aspectX:aspectY ratio, writes it as a JPEG to
 * the EXTRA_OUTPUT URI, and returns its size as "width" and "length". Cancel, or any failure, ends
 * the screen without an OK result.
 */
package com.veldavio.common.widget.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.veldavio.common.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's crop screen: shows the picture in the intent's data and, on confirm, writes its
 * centre cut to the aspect aspectX:aspectY as a JPEG to EXTRA_OUTPUT. The result holds the cut's
 * "width" and "length" in pixels.
 */
public class CropImage extends Activity implements View.OnClickListener {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // try-with-resources closes the stream. Any I/O or runtime error while opening or decoding
        // leaves source null.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            source = null;
        }
        // A missing or undecodable picture closes the screen before any view is wired.
        if (source == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivCrop)).setImageBitmap(source);
        findViewById(R.id.tvCropSave).setOnClickListener(this);
        findViewById(R.id.tvCropCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save button writes output; both buttons then end the screen.
        if (v.getId() == R.id.tvCropSave) {
            save();
        }
        finish();
    }

    private void save() {
        // Values below 1 are raised to 1, so neither division below divides by zero.
        int aspectX = Math.max(1, getIntent().getIntExtra("aspectX", 1));
        int aspectY = Math.max(1, getIntent().getIntExtra("aspectY", 1));
        int width = source.getWidth();
        // The full width is tried first. For example, a 1000×800 picture at 16:9 gives a height of
        // 562, which fits; at 1:2 it gives 2000, so the height becomes 800 and the width 400.
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        // The offsets centre the cut. For the 400×800 case above, x = (1000 − 400)/2 = 300 and y =
        // 0.
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write failure no result is set, so the caller sees the default RESULT_CANCELED.
            return;
        }
        // The cut's height is returned under "length".
        setResult(RESULT_OK, new Intent().putExtra("width", width).putExtra("length", height));
    }
}
