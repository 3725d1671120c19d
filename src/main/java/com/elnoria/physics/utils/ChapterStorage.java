package com.elnoria.physics.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Removes stored custom chapters from "MySharedPref".
 */
public class ChapterStorage {

    private final Activity activity;

    public ChapterStorage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Removes the chapter's stored notes. Its image files stay, since the notes that are saved
     * again still name them. The chapter list is left to the caller.
     */
    public void removeChapterData(String chapter, SharedPreferences preferences) {
        preferences.edit().remove(chapter).commit();
    }

    /**
     * Removes the chapter from the chapter list, with its notes and their image files, hands the
     * new list back as "result" and closes the screen. No list stays stored when none is left.
     */
    public void deleteChapter(String chapter) {
        SharedPreferences preferences = activity.getSharedPreferences("MySharedPref", Activity.MODE_PRIVATE);
        String notes = preferences.getString(chapter, "[]");
        String[] entries = notes.substring(1, notes.length() - 1).split(", ");
        for (int i = 1; i < entries.length; i++) {
            if (!entries[i].startsWith("TYPE1")) {
                new File(NotesContentHelper.getImageDir(activity), entries[i].substring(6)).delete();
            }
        }
        removeChapterData(chapter, preferences);

        String all = preferences.getString("all_custom_chapter", "[]");
        ArrayList<String> chapters = new ArrayList<String>(
                Arrays.asList(all.substring(1, all.length() - 1).split(", ")));
        chapters.remove(chapter);
        if (chapters.isEmpty()) {
            preferences.edit().remove("all_custom_chapter").commit();
        } else {
            preferences.edit().putString("all_custom_chapter", chapters.toString()).commit();
        }

        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", chapters.toString()));
        activity.finish();
    }
}
