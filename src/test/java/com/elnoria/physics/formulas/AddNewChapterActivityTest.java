/*
 * Robolectric tests of the new-chapter screen. They cover a full save through the launcher that is
 * read back on the notes screen, refusal of bad input with nothing stored, removable text notes,
 * and camera photos passed through the crop screen. Shared helpers tap buttons, pick a source on
 * the image dialog and run the crop activity. Shared state is reset after each test.
 */
package com.elnoria.physics.formulas;

import static com.elnoria.physics.formulas.MainActivityTest.buttonTexts;
import static com.elnoria.physics.formulas.MainActivityTest.click;
import static com.elnoria.physics.formulas.MainActivityTest.openNotes;
import static com.elnoria.physics.formulas.MainActivityTest.showsBitmap;
import static com.elnoria.physics.formulas.MainActivityTest.storeChapters;
import static com.elnoria.physics.formulas.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoria.physics.utils.NotesContentHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AddNewChapterActivityTest {

    @After
    public void reset() {
        // Runs after every test, so whatever resetState clears starts fresh for the next test.
        MainActivityTest.resetState();
    }

    /**
     * A real drawable file read by path. It is fed in both as the gallery pick and as the camera's
     * photo bytes.
     */
    static final String IMAGE = "src/main/res/drawable/motion_force.png";

    private AddNewChapterActivity open() {
        // Opens the screen with the same extra that the launcher's "+ New Chapter" button sends.
        return Robolectric.buildActivity(AddNewChapterActivity.class,
                new Intent().putExtra("selectedChapter", "New Chapter")).setup().get();
    }

    static void addText(Activity activity, int layoutId, String text) {
        // Taps Add Text, then types into the newest note, which is the layout's last child.
        click(activity.getWindow().getDecorView(), "Add Text");
        LinearLayout layout = activity.findViewById(layoutId);
        ((EditText) layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.text_custom)).setText(text);
    }

    /**
     * Chooses Camera (0) or Gallery (1) on the add-image dialog.
     */
    static ShadowActivity.IntentForResult chooseImageSource(Activity activity, int source) {
        click(activity.getWindow().getDecorView(), "Add Image");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // The next activity started for a result is the camera or picker request made by that
        // choice.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Runs the crop screen that the activity started and hands its result back.
     */
    static void crop(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Built from the exact intent the activity started, so it crops the same image uri.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();
        // Feeds the crop screen's result code and intent back against the started intent, so the
        // activity handles it as a returned result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void savesChapterThatLauncherListsAndNotesScreenShows() throws Exception {
        // Starts from the launcher so the test covers the whole round trip: list, add, save, list
        // again, open notes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout list = main.findViewById(R.id.chapter_list);
        click(list, "+ New Chapter");
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddNewChapterActivity add = Robolectric.buildActivity(AddNewChapterActivity.class, addIntent).setup().get();

        ((EditText) add.findViewById(R.id.new_chapter_name)).setText(" Optics ");
        // The comma checks that text survives the comma replacement used in storage and comes back
        // as written.
        addText(add, R.id.generated_notes_layout, "Snell, law");
        addText(add, R.id.generated_notes_layout, "n = c/v");
        ShadowActivity.IntentForResult gallery = chooseImageSource(add, 1);
        assertEquals(1, gallery.requestCode);
        // Returns the image file's uri as the picked image. The activity then starts the crop
        // screen that crop() runs.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(IMAGE))));
        crop(add);
        // Pressing Done saves the chapter and finishes with the new list as the result.
        shadowOf(add).clickMenuItem(R.id.action_menu_done);

        assertTrue(add.isFinishing());
        // Passes the add screen's result back to the launcher, as the system would, which rebuilds
        // its buttons.
        shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The name was typed as " Optics ", so this also checks trimming. Index 1 is used because
        // index 0 is "+ New Chapter".
        assertEquals("Optics", buttonTexts(list).get(1));
        click(list, "Optics");
        UserNotesActivity notes = openNotes(shadowOf(main).getNextStartedActivity());
        LinearLayout content = notes.findViewById(R.id.user_note_content_layout);
        // Three notes in the order they were added: two text notes, then the image.
        assertEquals(3, content.getChildCount());
        assertEquals("Snell, law", ((TextView) content.getChildAt(0).findViewById(R.id.text_custom)).getText().toString());
        assertEquals("n = c/v", ((TextView) content.getChildAt(1).findViewById(R.id.text_custom)).getText().toString());
        ImageView image = content.getChildAt(2).findViewById(R.id.img_custom);
        // Polls rather than asserting at once, since the bitmap may be set later.
        waitFor(() -> showsBitmap(image));
    }

    @Test
    public void refusesEmptyNameDuplicateNameAndEmptyTextNote() {
        // A stored list holding Optics makes that name a duplicate.
        storeChapters("[Optics]");
        AddNewChapterActivity add = open();
        EditText name = add.findViewById(R.id.new_chapter_name);

        // Tries an empty name first. Each failed Done keeps the screen open for the next attempt.
        shadowOf(add).clickMenuItem(R.id.action_menu_done);
        assertEquals("Please enter a name for the chapter", ShadowToast.getTextOfLatestToast());
        name.setText("Optics");
        shadowOf(add).clickMenuItem(R.id.action_menu_done);
        assertEquals("A chapter named Optics already exists", ShadowToast.getTextOfLatestToast());
        name.setText("Waves");
        // A lone space counts as empty, because the check trims the text.
        addText(add, R.id.generated_notes_layout, " ");
        shadowOf(add).clickMenuItem(R.id.action_menu_done);
        assertEquals("A text note is empty", ShadowToast.getTextOfLatestToast());
        LinearLayout notes = add.findViewById(R.id.generated_notes_layout);
        // The empty note itself is marked with an error, not only reported by a toast.
        assertNotNull(((EditText) notes.getChildAt(0).findViewById(R.id.text_custom)).getError());

        assertFalse(add.isFinishing());
        SharedPreferences preferences = add.getSharedPreferences("MySharedPref", 0);
        // Nothing was saved: the list is unchanged and there is no notes key for Waves.
        assertEquals("[Optics]", preferences.getString("all_custom_chapter", null));
        assertFalse(preferences.contains("Waves"));
    }

    @Test
    public void addsEditableTextNoteThatCanBeRemoved() {
        AddNewChapterActivity add = open();
        addText(add, R.id.generated_notes_layout, "F = ma");
        LinearLayout notes = add.findViewById(R.id.generated_notes_layout);
        View note = notes.getChildAt(0);
        // New text notes start out editable, even outside edit mode.
        assertTrue(note.findViewById(R.id.text_custom).isEnabled());
        // Removing drops the note view from the layout, leaving it empty.
        note.findViewById(R.id.button_remove).performClick();
        assertEquals(0, notes.getChildCount());
    }

    @Test
    public void addsCameraPhotoThroughCropScreen() throws Exception {
        AddNewChapterActivity add = open();
        ShadowActivity.IntentForResult camera = chooseImageSource(add, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the image bytes through the provider uri the activity passed, where the camera
        // would put its photo.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get(IMAGE)));
        }
        // The camera result carries no data. The photo is already in the output file.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(add);

        LinearLayout notes = add.findViewById(R.id.generated_notes_layout);
        ImageView image = notes.getChildAt(0).findViewById(R.id.img_custom);
        // Asserted at once, because addCroppedImage runs the image loader on the calling thread.
        assertTrue(showsBitmap(image));
        // The view's tag names the copied file in the image directory. The file must hold data,
        // not be empty.
        File kept = new File(NotesContentHelper.getImageDir(add), (String) image.getTag());
        assertTrue(Files.readAllBytes(kept.toPath()).length > 0);
    }
}
