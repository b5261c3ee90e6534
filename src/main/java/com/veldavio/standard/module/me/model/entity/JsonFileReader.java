/*
 * Reads a whole text file from the app's assets into a single string.
 */
package com.veldavio.standard.module.me.model.entity;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonFileReader {

    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();

            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));

            String line;

            // readLine drops line endings and nothing is added back, so the lines "a" and "b" come
            // out as "ab".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);

            }

        } catch (IOException e) {
            // After an IOException, whatever was read so far is returned; a file that cannot be
            // opened gives an empty string.
            e.printStackTrace();
        }

        return stringBuilder.toString();

    }
}
