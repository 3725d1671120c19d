/*
 * Tests the notes screen of an own chapter: showing its notes, stepping to neighbour chapters,
 * editing, cancelling, deleting, pinch zoom, and ad and analytics logging. Before each test,
 * Alpha, Beta and Gamma are stored in MySharedPref. Each chapter sits under its own name as a
 * bracketed list whose first item is the name and whose later items are TYPE1 text notes or IMAGE
 * file names. beta.png is copied into the notes image directory. Most tests open a chapter through
 * openNotes, which grants storage permission first; the refusal test answers Dexter's permission
 * screen itself.
 */
package com.elnoria.physics.formulas;

import static com.elnoria.physics.formulas.AddNewChapterActivityTest.addText;
import static com.elnoria.physics.formulas.MainActivityTest.openNotes;
import static com.elnoria.physics.formulas.MainActivityTest.showsBitmap;
import static com.elnoria.physics.formulas.MainActivityTest.storeChapters;
import static com.elnoria.physics.formulas.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoria.physics.utils.NotesContentHelper;
import com.elnoria.physics.utils.ZoomLinearLayout;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserNotesActivityTest {

    private SharedPreferences preferences;
    private File image;

    @Before
    public void storeThreeChapters() throws Exception {
        storeChapters("[Alpha, Beta, Gamma]");
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0);
        // The file name matches Beta's IMAGE item, so Beta's image note can load it and the delete
        // test can check the file is gone.
        image = new File(NotesContentHelper.getImageDir(RuntimeEnvironment.getApplication()), "beta.png");
        // REPLACE_EXISTING keeps the copy from failing when the file is already there.
        Files.copy(Paths.get(AddNewChapterActivityTest.IMAGE), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // #COMMA# replaces a comma inside a note, because commas separate the list items. The
        // screen shows this note as "first, note".
        preferences.edit().putString("Alpha", "[Alpha, TYPE1:a]")
                .putString("Beta", "[Beta, TYPE1:first#COMMA# note, IMAGE:beta.png, TYPE1:second]")
                .putString("Gamma", "[Gamma, TYPE1:g]").commit();
    }

    @After
    public void reset() {
        MainActivityTest.resetState();
    }

    private static UserNotesActivity open(String chapter) {
        return openNotes(new Intent().putExtra("selectedChapter", chapter));
    }

    private static LinearLayout content(Activity notes) {
        return notes.findViewById(R.id.user_note_content_layout);
    }

    /**
     * Each note's text, or "image:" and its file name.
     */
    private static List<String> shownNotes(Activity notes) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < content(notes).getChildCount(); i++) {
            View note = content(notes).getChildAt(i);
            TextView text = note.findViewById(R.id.text_custom);
            // A note view without text_custom is taken as an image note and named by the tag on
            // its img_custom view.
            shown.add(text != null ? text.getText().toString() : "image:" + note.findViewById(R.id.img_custom).getTag());
        }
        return shown;
    }

    @Test
    public void showsChapterNotesInOrderWithItsNeighbours() throws Exception {
        UserNotesActivity notes = open("Beta");
        assertEquals(Arrays.asList("first, note", "image:beta.png", "second"), shownNotes(notes));
        ImageView picture = content(notes).getChildAt(1).findViewById(R.id.img_custom);
        // The picture arrives after a background load, so the test polls the looper until it
        // shows.
        waitFor(() -> showsBitmap(picture));
        // The buttons name the chapters before and after Beta in the stored list.
        assertEquals("<<Alpha", ((Button) notes.findViewById(R.id.notes_previuos_chapter)).getText().toString());
        assertEquals("Gamma>>", ((Button) notes.findViewById(R.id.notes_next_chapter)).getText().toString());
        // Remove buttons stay hidden outside edit mode.
        assertEquals(View.GONE, content(notes).getChildAt(0).findViewById(R.id.button_remove).getVisibility());
    }

    @Test
    public void refusedPermissionShowsMessageAndNoNotesButStillSteps() {
        UserNotesActivity notes = Robolectric.buildActivity(UserNotesActivity.class,
                new Intent().putExtra("selectedChapter", "Beta")).setup().get();
        // Without a granted permission, a Dexter activity is started. The test builds it from that
        // intent and answers with a denial.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        // Idling lets Dexter issue its permission request, whose request code is read back for the
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notes.getString(R.string.grant_permission), ShadowToast.getTextOfLatestToast());
        // After the refusal, no note views are added.
        assertEquals(0, content(notes).getChildCount());

        // Stepping does not need the permission: the next button still moves to Gamma.
        notes.findViewById(R.id.notes_next_chapter).performClick();
        assertEquals("Gamma", notes.getSupportActionBar().getTitle());
    }

    @Test
    public void stepsToNextAndPreviousOfTwoChapters() {
        // Replaces the three-chapter list from @Before, so Beta is the last chapter.
        storeChapters("[Alpha, Beta]");
        UserNotesActivity notes = open("Alpha");
        Button previous = notes.findViewById(R.id.notes_previuos_chapter);
        Button next = notes.findViewById(R.id.notes_next_chapter);
        // Alpha is first, so there is no previous chapter.
        assertEquals(View.GONE, previous.getVisibility());

        next.performClick();
        assertEquals("Beta", notes.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("first, note", "image:beta.png", "second"), shownNotes(notes));
        // Beta is last, so next hides and previous now names Alpha.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals("<<Alpha", previous.getText().toString());

        previous.performClick();
        assertEquals("Alpha", notes.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a"), shownNotes(notes));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Beta>>", next.getText().toString());
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void editRenamesRemovesAndAddsNotesThenSaves() {
        UserNotesActivity notes = open("Beta");
        // Edit mode fills the name field with the current chapter name.
        shadowOf(notes).clickMenuItem(R.id.action_menu_edit);
        EditText name = notes.findViewById(R.id.new_chapter_name_editmode);
        assertEquals("Beta", name.getText().toString());
        name.setText("Delta");
        // Child 1 is the image note, so only the two text notes remain.
        content(notes).getChildAt(1).findViewById(R.id.button_remove).performClick();
        addText(notes, R.id.user_note_content_layout, "third");
        shadowOf(notes).clickMenuItem(R.id.action_menu_save);

        assertEquals(View.GONE, notes.findViewById(R.id.edit_mode_panel).getVisibility());
        // The renamed chapter keeps Beta's place in the list, and the same list is handed back as
        // the result.
        assertEquals("[Alpha, Delta, Gamma]", preferences.getString("all_custom_chapter", null));
        assertEquals("[Alpha, Delta, Gamma]", shadowOf(notes).getResultIntent().getStringExtra("result"));
        // The notes move to the key Delta, and nothing is left under Beta.
        assertFalse(preferences.contains("Beta"));
        // Reopening Delta shows the kept notes in order with the new one appended.
        assertEquals(Arrays.asList("first, note", "second", "third"), shownNotes(open("Delta")));

        // A second edit on the same screen renames from Delta, not from Beta.
        shadowOf(notes).clickMenuItem(R.id.action_menu_edit);
        name.setText("Epsilon");
        shadowOf(notes).clickMenuItem(R.id.action_menu_save);
        assertEquals("[Alpha, Epsilon, Gamma]", preferences.getString("all_custom_chapter", null));
    }

    @Test
    public void editRefusesEmptyNameDuplicateNameAndEmptyNote() {
        UserNotesActivity notes = open("Beta");
        shadowOf(notes).clickMenuItem(R.id.action_menu_edit);
        EditText name = notes.findViewById(R.id.new_chapter_name_editmode);
        name.setText("");
        // Each refused save shows a toast and leaves the screen in edit mode.
        shadowOf(notes).clickMenuItem(R.id.action_menu_save);
        assertEquals("Please enter a name for the chapter", ShadowToast.getTextOfLatestToast());
        name.setText("Alpha");
        shadowOf(notes).clickMenuItem(R.id.action_menu_save);
        assertEquals("A chapter named Alpha already exists", ShadowToast.getTextOfLatestToast());
        // Restoring the chapter's own name is not refused as a duplicate, so only the empty note
        // blocks this save.
        name.setText("Beta");
        addText(notes, R.id.user_note_content_layout, "");
        shadowOf(notes).clickMenuItem(R.id.action_menu_save);
        assertEquals("A text note is empty", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, notes.findViewById(R.id.edit_mode_panel).getVisibility());
        assertEquals("[Alpha, Beta, Gamma]", preferences.getString("all_custom_chapter", null));
        // None of the refused saves wrote anything.
        assertEquals("[Beta, TYPE1:first#COMMA# note, IMAGE:beta.png, TYPE1:second]", preferences.getString("Beta", null));
    }

    @Test
    public void cancelShowsStoredNotesAgain() {
        UserNotesActivity notes = open("Beta");
        shadowOf(notes).clickMenuItem(R.id.action_menu_edit);
        // Removing a note and adding a draft change only the views; cancel rebuilds them from the
        // stored notes.
        content(notes).getChildAt(0).findViewById(R.id.button_remove).performClick();
        addText(notes, R.id.user_note_content_layout, "draft");
        shadowOf(notes).clickMenuItem(R.id.action_menu_cancel);
        assertEquals(Arrays.asList("first, note", "image:beta.png", "second"), shownNotes(notes));
        assertEquals(View.GONE, notes.findViewById(R.id.edit_mode_panel).getVisibility());
    }

    private static void answerDelete(int button) {
        // Clicks the dialog button, then idles the looper so work posted by the click runs before
        // the test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesChapterNotesAndImagesOnlyAfterYes() {
        UserNotesActivity notes = open("Beta");
        shadowOf(notes).clickMenuItem(R.id.action_menu_delete);
        // No keeps the screen open and the notes stored.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(notes.isFinishing());
        assertTrue(preferences.contains("Beta"));

        shadowOf(notes).clickMenuItem(R.id.action_menu_delete);
        // Yes removes the chapter from the list, its notes key and its image file, then finishes
        // the screen.
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertTrue(notes.isFinishing());
        assertEquals("[Alpha, Gamma]", preferences.getString("all_custom_chapter", null));
        assertEquals("[Alpha, Gamma]", shadowOf(notes).getResultIntent().getStringExtra("result"));
        assertFalse(preferences.contains("Beta"));
        assertFalse(image.exists());
    }

    @Test
    public void deletingLastChapterLeavesNoListStored() {
        storeChapters("[Alpha]");
        UserNotesActivity notes = open("Alpha");
        shadowOf(notes).clickMenuItem(R.id.action_menu_delete);
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only chapter removes the key instead of storing an empty list.
        assertFalse(preferences.contains("all_custom_chapter"));
    }

    /**
     * Builds a touch event with its pointers placed around x = 500 at y = 500, spread apart on the
     * x axis.
     */
    private static MotionEvent pinch(int action, int pointers, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // With spread 200, pointer 0 sits at 400 and pointer 1 at 600. With one pointer, only
            // the 400 position is used.
            coords[i].x = 500 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 500;
        }
        // Times are 0 and precisions 1, with no meta or button state, device, edge flags, source
        // or flags.
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsNotes() {
        UserNotesActivity notes = open("Beta");
        ZoomLinearLayout zoom = notes.findViewById(R.id.zoom_notes_linear_layout);
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 200));
        // The pointer index 1, shifted into the action's index bits, marks the second finger going
        // down.
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 500));
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 800));
        // The expected scale, 1.6, equals the ratio of the last two spreads, 800 / 500, within
        // 0.01.
        assertEquals(1.6f, zoom.getScaleX(), 0.01f);
    }

    @Test
    public void requestsInterstitialAndLogsEvents() {
        UserNotesActivity notes = open("Beta");
        notes.findViewById(R.id.notes_next_chapter).performClick();
        // Leaving the screen after one step logs both the page-open and bottom-navigation events
        // before the checks.
        notes.onBackPressed();
        assertTrue(notes.isFinishing());
        // loadAd logs the unit id and "none served"; isLoaded is always false, so no ad is shown.
        assertEquals("interstitial requested for notes-interstitial: none served", ShadowLog.getLogsForTag("Ads").get(0).msg);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Each analytics line is the event name, a space, then the bundle, so the first word
            // is the event name.
            events.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("notes_page_open", "notes_bottom_navigation"), events);
    }
}
