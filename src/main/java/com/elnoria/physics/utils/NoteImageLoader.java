package com.elnoria.physics.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Reads a note's image file where it runs and shows it in its view on the UI thread. The view's
 * tag keeps the file name, which collectNotes stores again.
 */
public class NoteImageLoader implements Runnable {

    private final Activity activity;
    private final File file;
    private final ImageView imageView;

    public NoteImageLoader(Activity activity, String rootDir, String fileName, ImageView imageView) {
        this.activity = activity;
        this.file = new File(rootDir, fileName);
        this.imageView = imageView;
        imageView.setTag(fileName);
    }

    @Override
    public void run() {
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
