/*
 * Switches the notes screen between viewing and editing. It sets the visibility of the edit panel
 * and of each note's remove button, and enables or disables each text note. Entering edit mode
 * first fills the name field with the chapter.
 */
package com.elnoria.physics.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoria.physics.formulas.R;

/**
 * Shows and hides the edit mode of the notes screen: the name field, the add-note buttons, each
 * note's remove button, and editable text notes.
 */
public class ChapterEditHelper {

    private final Activity activity;

    public ChapterEditHelper(Activity activity) {
        this.activity = activity;
    }

    public void enterEditMode(String chapter) {
        ((EditText) activity.findViewById(R.id.new_chapter_name_editmode)).setText(chapter);
        setEditMode(true);
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    private void setEditMode(boolean editing) {
        // GONE rather than INVISIBLE, so hidden controls take up no space.
        int visibility = editing ? View.VISIBLE : View.GONE;
        activity.findViewById(R.id.edit_mode_panel).setVisibility(visibility);
        LinearLayout notes = (LinearLayout) activity.findViewById(R.id.user_note_content_layout);
        // Image notes have no text_custom view, hence the null check. Only text notes get enabled
        // or disabled.
        for (int i = 0; i < notes.getChildCount(); i++) {
            View note = notes.getChildAt(i);
            // Precondition: every child of the notes layout has a button_remove view.
            note.findViewById(R.id.button_remove).setVisibility(visibility);
            View text = note.findViewById(R.id.text_custom);
            if (text != null) {
                text.setEnabled(editing);
            }
        }
    }
}
