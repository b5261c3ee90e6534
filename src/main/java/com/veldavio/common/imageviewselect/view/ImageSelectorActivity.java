/*
 * onCreate reads the limit, the camera flag and the preselected paths from the intent. It then
 * scans DCIM and Pictures on the main thread and sorts the paths by modification time. Grid taps
 * either toggle a path in selectedImages or start the camera. The grid and the done text are
 * redrawn from selectedImages after each change, and done returns that list, including a fresh
 * photo.
 */
package com.veldavio.common.imageviewselect.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's picture picker: lists the pictures on the device (DCIM and Pictures), newest first,
 * lets the user tick up to "MaxSelectNum" of them (starting from "selectedImages"), and returns
 * the ticked paths as "outputList". With "ShowCamera" the first tile takes a photo.
 */
public class ImageSelectorActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult uses to recognize the camera's reply.
     */
    private static final int REQUEST_CAMERA = 1;
    private final List<String> images = new ArrayList<>();
    private ArrayList<String> selectedImages = new ArrayList<>();
    private int maxSelectNum;
    private boolean showCamera;
    /**
     * File the camera is asked to write; takePhoto sets it and onActivityResult reads it back.
     */
    private File cameraFile;
    private TextView tvDone;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Without these extras the limit is nine pictures and there is no camera tile.
        maxSelectNum = getIntent().getIntExtra("MaxSelectNum", 9);
        showCamera = getIntent().getBooleanExtra("ShowCamera", false);
        @SuppressWarnings("unchecked")
        ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("selectedImages");
        if (given != null) {
            selectedImages.addAll(given);
        }
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Comparing b to a sorts in descending order: files changed at 200 and 100 come out as 200
        // then 100. A file that no longer exists reads 0 and sinks to the end.
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        tvDone = (TextView) findViewById(R.id.tvSelectorDone);
        tvDone.setOnClickListener(v -> done());
        findViewById(R.id.ivSelectorBack).setOnClickListener(v -> finish());
        GridView gridView = (GridView) findViewById(R.id.gvImages);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera tile on, tile 0 is the camera and tile n shows images[n - 1], so
                // tapping tile 3 toggles images[2].
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    toggle(images.get(showCamera ? position - 1 : position));
                }
            }
        });
        updateDone();
    }

    private void collectImages(File dir) {
        // listFiles gives null for a missing or unreadable folder, which is skipped without
        // failing the scan.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing makes the extension test case-insensitive, so IMG.JPG matches.
            // Subfolders are searched recursively.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void toggle(String path) {
        // A ticked path can always be unticked. Only adding is refused once maxSelectNum paths are
        // ticked, with a toast, no redraw and no change to the done text.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else if (selectedImages.size() >= maxSelectNum) {
            Toast.makeText(this, getString(R.string.image_selector_max, maxSelectNum), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tvDone.setText(getString(R.string.image_selector_done, selectedImages.size(), maxSelectNum));
        // Disabled while nothing is ticked, so the done text never returns an empty list.
        tvDone.setEnabled(!selectedImages.isEmpty());
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name carries the current time in milliseconds, giving each photo a new file in
        // the app's own pictures folder.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // Starts the camera only when some app handles the capture intent; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isFile confirms that the camera actually wrote the photo before it is used.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.isFile()) {
            // At the limit the new photo is dropped, but done still returns the current selection.
            if (selectedImages.size() < maxSelectNum) {
                selectedImages.add(cameraFile.getAbsolutePath());
            }
            done();
        }
    }

    private void done() {
        Intent data = new Intent();
        data.putExtra("outputList", selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra tile when the camera tile is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_image_selector, parent, false);
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            View ivCheck = view.findViewById(R.id.ivCheck);
            // Tile side for a three-column grid: a 1080-pixel-wide grid gives 360. Before layout
            // the width is 0, so display is given 1.
            int size = parent.getWidth() / 3;
            if (showCamera && position == 0) {
                ivImage.setImageResource(R.drawable.image_selector_camera);
                // Hidden explicitly because this row view may be recycled from an image tile.
                ivCheck.setVisibility(View.GONE);
            } else {
                String path = images.get(showCamera ? position - 1 : position);
                ImageLoader.display(Uri.fromFile(new File(path)), ivImage, Math.max(size, 1), Math.max(size, 1));
                // Shown explicitly because a recycled view may come from the camera tile. Its
                // selected state, recomputed from selectedImages on every redraw, picks the tick
                // image.
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setSelected(selectedImages.contains(path));
            }
            return view;
        }
    }
}
