/*
 * Builds the launcher list from the stored custom chapter list followed by the book chapters, and
 * routes taps on it. Intent-tagged buttons open the new-chapter or notes screens for a result, and
 * a returned list rebuilds the buttons. A book chapter button fills the DisplaySettings statics
 * that the derivation screen reads, then starts that screen.
 */
package com.elnoria.physics.formulas;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start: a button for a new chapter, the user's own chapters and the book chapters. Each
 * button's tag is the Intent of a screen, or the key of a book chapter.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Dark mode follows the system night setting each time this screen is created.
        DisplaySettings.darkMode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // With no stored list it falls back to "[]", which yields one empty name that showChapters
        // skips.
        showChapters(getSharedPreferences("MySharedPref", MODE_PRIVATE).getString("all_custom_chapter", "[]"));
    }

    /**
     * chapters is the list as it is stored, e.g. "[Optics, Waves]".
     */
    private void showChapters(String chapters) {
        LinearLayout list = (LinearLayout) findViewById(R.id.chapter_list);
        // Clearing first lets a returned list rebuild the buttons without duplicating them.
        list.removeAllViews();
        addButton(list, "+ New Chapter",
                new Intent(this, AddNewChapterActivity.class).putExtra("selectedChapter", "New Chapter"));
        // Strips the brackets and splits on ", ". For example "[Optics, Waves]" gives Optics and
        // Waves, while "[]" gives a single empty string.
        for (String chapter : chapters.substring(1, chapters.length() - 1).split(", ")) {
            if (!chapter.isEmpty()) {
                addButton(list, chapter, new Intent(this, UserNotesActivity.class).putExtra("selectedChapter", chapter));
            }
        }
        // Book chapters come after the custom ones, in the order of the "chapters" property.
        for (String key : DisplaySettings.chapterKeys()) {
            addButton(list, DisplaySettings.chapters().getProperty(key + ".title"), key);
        }
    }

    private void addButton(LinearLayout list, String text, Object tag) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(this);
        list.addView(button);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Intent) {
            // Request code 0 is used for both screens, and onActivityResult only checks the result
            // code and the "result" extra.
            startActivityForResult((Intent) view.getTag(), 0);
            return;
        }
        // A book chapter opens at its first topic with a video.
        String key = (String) view.getTag();
        String[] videos = VideoListParser.parse(key);
        int first = 0;
        // Precondition: at least one topic has a video. For example, videos "NOVIDEO:abc" give
        // first = 1.
        while (videos[first].equals("NOVIDEO")) {
            first++;
        }
        DisplaySettings.chapterKey = key;
        DisplaySettings.chapterTitle = DisplaySettings.chapters().getProperty(key + ".title");
        // Image name and video id are taken from the same topic position, so both lists must be in
        // the same order.
        DisplaySettings.chapterInfo = DisplaySettings.topicImages(key).split(":")[first] + ":" + videos[first];
        startActivity(new Intent(this, DerivationActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries "result" rebuilds the list. A cancelled screen leaves it as
        // it is.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
            showChapters(data.getStringExtra("result"));
        }
    }
}
