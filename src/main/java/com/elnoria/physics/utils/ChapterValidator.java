package com.elnoria.physics.utils;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoria.physics.formulas.R;

import java.util.Arrays;

/**
 * Checks a chapter before it is saved. Each check that fails tells the user why.
 */
public class ChapterValidator {

    private final Activity activity;

    public ChapterValidator(Activity activity) {
        this.activity = activity;
    }

    public boolean isValidName(String name, Activity activity) {
        if (name.isEmpty()) {
            Toast.makeText(activity, "Please enter a name for the chapter", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * names is null when no chapter list is stored yet.
     */
    public boolean isDuplicate(String name, String[] names, Activity activity) {
        if (names != null && Arrays.asList(names).contains(name)) {
            Toast.makeText(activity, "A chapter named " + name + " already exists", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * True when a text note of the layout is empty. That note is marked with the reason.
     */
    public boolean hasErrors(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView text = (TextView) layout.getChildAt(i).findViewById(R.id.text_custom);
            if (text != null && text.getText().toString().trim().isEmpty()) {
                text.setError("Write something in this note or remove it");
                Toast.makeText(activity, "A text note is empty", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
