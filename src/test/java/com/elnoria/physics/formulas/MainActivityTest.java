/*
 * Tests the launcher screen and holds helpers that the other screen tests import. The helpers
 * reset static state, click a view by its visible text, poll the main looper, check for a bitmap,
 * open the notes screen with storage permission, write the stored chapter list and read button
 * labels. The chapter list lives in the MySharedPref preferences under all_custom_chapter as a
 * bracketed, comma-separated string, written before any activity reads it. The first test follows
 * each kind of chapter button to the screen it starts; the second runs in night mode and checks
 * both notes screens.
 */
package com.elnoria.physics.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.karumi.dexter.Dexter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void reset() {
        resetState();
    }

    static void resetState() {
        // Dark mode is switched back off so a later test does not start dark.
        DisplaySettings.darkMode = false;
        // Dexter keeps a request that is under way in a static field.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /**
     * Clicks the view under root that shows the text, as a user would.
     */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Only the first match is clicked. With no match, get(0) throws IndexOutOfBoundsException
        // and the test fails there.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Runs the main looper until done holds, while other threads post to it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms, then idles the main looper so results posted from background
        // threads get run. 300 rounds give about three seconds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    static boolean showsBitmap(ImageView view) {
        // False for no drawable, a non-bitmap drawable, or a BitmapDrawable without a bitmap.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    static UserNotesActivity openNotes(Intent intent) {
        // Granting storage permission before setup lets the notes load without the permission
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(UserNotesActivity.class, intent).setup().get();
    }

    static void storeChapters(String list) {
        // commit writes synchronously, so an activity built right after reads the new list.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0).edit()
                .putString("all_custom_chapter", list).commit();
    }

    static List<String> buttonTexts(LinearLayout list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must be a Button; any other view type throws ClassCastException.
            texts.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsOwnAndBookChaptersAndOpensEachScreen() {
        storeChapters("[Optics, Waves]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout list = main.findViewById(R.id.chapter_list);
        // The add button comes first, then own chapters in stored order, then the book chapters.
        assertEquals(Arrays.asList("+ New Chapter", "Optics", "Waves", "Laws of Motion", "Ray Optics"), buttonTexts(list));

        // Index 2 is Waves, counting the add button as index 0.
        list.getChildAt(2).performClick();
        Intent notes = shadowOf(main).getNextStartedActivity();
        assertEquals(UserNotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("Waves", notes.getStringExtra("selectedChapter"));

        list.getChildAt(0).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewChapterActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("New Chapter", add.getStringExtra("selectedChapter"));
        // Returning a new list as the result makes the screen rebuild its buttons, which puts Heat
        // after Waves at index 3.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("result", "[Optics, Waves, Heat]"));
        assertEquals("Heat", buttonTexts(list).get(3));

        // Ray Optics opens at its second topic, the first with a video.
        list.getChildAt(5).performClick();
        assertEquals(DerivationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The chosen chapter is handed over through DisplaySettings' static fields. chapterInfo
        // joins a drawable name and a video name with a colon.
        assertEquals("optics", DisplaySettings.chapterKey);
        assertEquals("Ray Optics", DisplaySettings.chapterTitle);
        assertEquals("optics_reflection:reflectionVid", DisplaySettings.chapterInfo);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeDarkensBothNotesScreens() {
        storeChapters("[Optics]");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("selectedChapter", "Optics");
        Activity add = Robolectric.buildActivity(AddNewChapterActivity.class, intent).setup().get();
        Activity notes = Robolectric.buildActivity(UserNotesActivity.class, intent).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) add.findViewById(R.id.newnote_fragment_scrollview).getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) notes.findViewById(R.id.usernote_scrollview).getBackground()).getColor());
    }
}
