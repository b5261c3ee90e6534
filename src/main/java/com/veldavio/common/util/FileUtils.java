/*
 * Helpers for saving, deleting and locating image files. processImage decodes a photo, turns it
 * upright and hands it to saveBitmap, which overwrites the source file. deleteDir walks the tree
 * depth first through deleteTree. The image folder comes from the application object.
 */
package com.veldavio.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on storage.
 */
public class FileUtils {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Writes the bitmap into dir (made if missing) as fileName, as PNG or JPEG by its extension.
     * Returns the path written, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        // Only a name ending in .png, in any letter case, gives PNG; any other extension, or none,
        // is written as JPEG.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. The try block closes the
            // stream on every path.
            if (!bitmap.compress(format, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteDir(String path) {
        deleteTree(new File(path));
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // This runs after the children are gone, because a directory can only be deleted once it
        // is empty.
        file.delete();
    }

    public static String getImageDir() {
        return FoodStandardApplication.getInstance().getImageDir();
    }

    /**
     * Rewrites a camera photo in place: scaled down to about 1080x1920 and turned upright by its
     * EXIF orientation.
     */
    public static void processImage(String path) {
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, 1080, 1920);
        if (bitmap == null) {
            return;
        }
        int degrees = 0;
        try {
            // Mirrored orientations and unknown values leave degrees at 0, so the photo is only
            // scaled. The tag is read from the original file before the file is rewritten below.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter true smooths the rotated pixels; width and height swap places for 90 and 270.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = new File(path);
        saveBitmap(bitmap, file.getParent(), file.getName());
    }
}
