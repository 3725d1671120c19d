package com.elnoria.physics.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elnoria.physics.formulas.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Adds text and image notes to a notes layout and collects them for storage. An image note is a
 * file of its own in getImageDir, and its view's tag holds that file's name.
 */
public class NotesContentHelper {

    /**
     * Stands for ',' in a stored text note, since ", " separates the stored entries. It holds no
     * regular expression character, so it also matches itself as one.
     */
    public static final String commaReplacement = "#COMMA#";
    private static final String FILE_PROVIDER_AUTHORITY = "com.elnoria.physics.formulas.fileprovider";

    private final Activity activity;

    public NotesContentHelper(Activity activity) {
        this.activity = activity;
    }

    public static String getImageDir(Context context) {
        return context.getExternalFilesDir("notes").getPath();
    }

    /**
     * Entry 0 is the chapter name, which is not shown. Then one entry a note, in the layout's
     * order: "TYPE1:" and the text for a text note, "IMAGE:" and the file name for an image note.
     */
    public ArrayList<String> collectNotes(LinearLayout layout, String chapterName) {
        ArrayList<String> notes = new ArrayList<String>();
        notes.add(chapterName);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View note = layout.getChildAt(i);
            TextView text = (TextView) note.findViewById(R.id.text_custom);
            if (text != null) {
                notes.add("TYPE1:" + text.getText().toString().replace(",", commaReplacement));
            } else {
                notes.add("IMAGE:" + note.findViewById(R.id.img_custom).getTag());
            }
        }
        return notes;
    }

    public void addText(int layoutId) {
        View note = activity.getLayoutInflater().inflate(R.layout.dynamic_textview, null, false);
        note.findViewById(R.id.text_custom).setEnabled(true);
        addNote(note, (LinearLayout) activity.findViewById(layoutId));
    }

    private void addNote(final View note, final LinearLayout layout) {
        View removeButton = note.findViewById(R.id.button_remove);
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.removeView(note);
            }
        });
        layout.addView(note);
    }

    /**
     * The camera's photo comes back as request code 0, a gallery image as request code 1.
     */
    public void addImage() {
        new AlertDialog.Builder(activity).setTitle("Add an image")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(createImageFile()));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivityForResult(intent, 0);
                        } else {
                            activity.startActivityForResult(
                                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                        }
                    }
                }).show();
    }

    /**
     * The file that the camera writes its photo to. It is the same file each time.
     */
    public File createImageFile() {
        return new File(getImageDir(activity), "camera.jpg");
    }

    public Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    public void addImageFromUri(Uri uri) {
        CropImage.activity(uri).start(activity);
    }

    /**
     * Keeps the cropped image as a new note file and shows it in the layout.
     */
    public void addCroppedImage(Uri uri, LinearLayout layout) {
        View note = activity.getLayoutInflater().inflate(R.layout.dynamic_imageview, null, false);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("note", ".jpg", new File(getImageDir(activity)));
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            new NoteImageLoader(activity, file.getParent(), file.getName(),
                    (ImageView) note.findViewById(R.id.img_custom)).run();
        } catch (IOException e) {
            Toast.makeText(activity, "The image could not be added", Toast.LENGTH_SHORT).show();
            return;
        }
        addNote(note, layout);
    }
}
