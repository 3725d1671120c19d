/*
 * Shows one saved custom chapter, lets the user edit its notes and name, and moves between
 * chapters in stored order. Everything lives in the "MySharedPref" preferences:
 * "all_custom_chapter" holds the chapter list in ArrayList.toString form, and each chapter name
 * keys a list of notes whose entries start with a five-character type tag. onCreate sets up the
 * screen, loads the notes once storage permission is granted, and sets up the previous and next
 * buttons. The options menu switches between a view menu and an edit menu through menuResId.
 * Saving rewrites the chapter's stored notes and, on a rename, replaces the list entry in place
 * and returns the new list to the caller.
 */
package com.elnoria.physics.formulas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoria.physics.utils.ChapterEditHelper;
import com.elnoria.physics.utils.ChapterStorage;
import com.elnoria.physics.utils.ChapterValidator;
import com.elnoria.physics.utils.NoteImageLoader;
import com.elnoria.physics.utils.NotesContentHelper;
import com.elnoria.physics.utils.ZoomLinearLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class UserNotesActivity extends AppCompatActivity {

    private NotesContentHelper notesHelper;
    /**
     * Menu resource inflated by onCreateOptionsMenu. It is set to the edit menu when editing
     * starts and back to the normal menu on save or cancel, followed by invalidateOptionsMenu so
     * the change shows.
     */
    private int menuResId;
    private FirebaseAnalytics analytics;
    Activity activity;
    String currentChapter = "";
    LinearLayout contentLayout;
    private ChapterEditHelper editHelper = null;
    ChapterStorage chapterStorage = null;
    /**
     * Set when a note view is removed. Together with a rename, it decides whether saveEdits clears
     * the chapter's old stored data first.
     */
    private boolean contentChanged = false;
    /**
     * Created only when edit mode is entered.
     */
    private ChapterValidator validator = null;
    /**
     * Refreshed by every navigation helper and by a rename; saveEdits checks for duplicates
     * against it and rebuilds the list from whatever it holds.
     */
    private String[] chapterNames = null;
    private String rawChapters = null;

    private InterstitialAdManager interstitialAd;

    /**
     * Finds the chapter's position in the stored list and labels Previous and Next with the
     * neighbouring names. Example: for {"A", "B", "C"} and "B", Previous reads "<<A" and Next
     * reads "C>>". For "A" only Next shows, for "C" only Previous shows, and a list of one hides
     * both.
     */
    private void updateNavButtons(String currentChapter) {

        chapterNames = loadChapterNames();

        int numberOfChapter = chapterNames.length;
        // stays past the end when the chapter is not in the list
        int currentPosition = numberOfChapter;
        for (int i = 0; i < numberOfChapter; i++) {
            if (chapterNames[i].equals(currentChapter)) {
                currentPosition = i;
                break;
            }
        }

        Button nextButton = (Button) findViewById(R.id.notes_next_chapter);
        Button previousButton = (Button) findViewById(R.id.notes_previuos_chapter);


        if (currentPosition == 0 && numberOfChapter - 1 == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else if (currentPosition == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setText(chapterNames[currentPosition + 1] + ">>");
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPosition == numberOfChapter - 1) {
            nextButton.setVisibility(View.GONE);
            previousButton.setText("<<" + chapterNames[currentPosition - 1]);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setText("<<" + chapterNames[currentPosition - 1]);
            nextButton.setText(chapterNames[currentPosition + 1] + ">>");
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the stored list back into names by stripping the brackets and splitting on ", ", so
     * "[A, B]" gives {"A", "B"}. Returns null when no list is stored, and also keeps the raw
     * string in rawChapters.
     */
    private String[] loadChapterNames() {
        final SharedPreferences sharedPreferences =
                getSharedPreferences("MySharedPref", Activity.MODE_APPEND);

        rawChapters = sharedPreferences.getString("all_custom_chapter", null);
        if (rawChapters != null)
            return rawChapters.substring(1, rawChapters.length() - 1).split(", ");
        return null;

    }

    /**
     * Returns the name after currentName in stored order, or null when currentName is last.
     */
    private String nextChapterName(String currentName) {
        chapterNames = loadChapterNames();
        int numberOfChapter = chapterNames.length;
        int currentPosition = numberOfChapter;
        for (int i = 0; i < numberOfChapter; i++) {
            if (chapterNames[i].equals(currentName)) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition != numberOfChapter - 1) {
            return chapterNames[currentPosition + 1];
        } else {
            return null;
        }


    }

    /**
     * Returns the name before currentName in stored order, or null when currentName is first.
     */
    private String previousChapterName(String currentName) {
        chapterNames = loadChapterNames();
        int numberOfChapter = chapterNames.length;
        int currentPosition = numberOfChapter;
        for (int i = 0; i < numberOfChapter; i++) {
            if (chapterNames[i].equals(currentName)) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition != 0) {
            return chapterNames[currentPosition - 1];
        } else {
            return null;
        }


    }

    /**
     * Commits the notes under the chapter's key straight away and confirms with a toast.
     */
    private void saveChapterContent(String chapter, ArrayList<String> notes, SharedPreferences.Editor editor) {
        editor.putString(chapter, notes.toString());
        editor.commit();
        Toast.makeText(activity, "Changes are Saved !!", Toast.LENGTH_SHORT).show();
    }


    /**
     * Rebuilds the note views for a chapter from its stored string and appends them to the content
     * layout, so callers clear the layout first when replacing a chapter.
     */
    private void loadChapterContent(String chapter) {
        contentLayout = (LinearLayout) findViewById(R.id.user_note_content_layout);
        String userNotesString = getSharedPreferences("MySharedPref",
                Activity.MODE_APPEND).getString(chapter, "empty");
        userNotesString = userNotesString.substring(1, userNotesString.length() - 1);
        String[] entries = userNotesString.split(", ");
        String rootDir = NotesContentHelper.getImageDir(this);

        // The loop starts at index 1, so the first stored entry is not drawn. Each remaining entry
        // is a five-character tag, one separator character, and the payload from index 6 on.
        for (int i = 1; i < entries.length; i++) {
            // Tag "TYPE1" marks a text note; any other tag is read as an image file name under the
            // notes image directory.
            if (entries[i].substring(0, 5).equals("TYPE1")) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View noteView = inflater.inflate(R.layout.dynamic_textview, null,
                        false);
                TextView textView = (TextView) noteView.findViewById(R.id.text_custom);
                // The helper's comma placeholder is turned back into commas, since the stored list
                // is split on ", ".
                textView.setText(entries[i].substring(6)
                        .replaceAll(NotesContentHelper.commaReplacement, ","));

                ImageButton removeButton = (ImageButton) noteView.findViewById(R.id.button_remove);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeNoteView(noteView);
                    }
                });

                contentLayout.addView(noteView);
            } else {
                String fileName = entries[i].substring(6);
                LayoutInflater inflater = activity.getLayoutInflater();
                View imageContainer = inflater.inflate(R.layout.dynamic_imageview, null,
                        false);
                ImageView imageView = (ImageView) imageContainer.findViewById(R.id.img_custom);

                // Each image is loaded on its own thread by NoteImageLoader, while this loop goes
                // on building the rest of the list.
                Thread thread = new Thread(new NoteImageLoader(this, rootDir, fileName, imageView));
                thread.start();
                ImageButton removeButton = (ImageButton) imageContainer.findViewById(R.id.button_remove);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeNoteView(imageContainer);
                    }
                });

                contentLayout.addView(imageContainer);
            }
        }
    }

    /**
     * Removing a view marks the content as changed, so the next save clears the old stored data.
     */
    private void removeNoteView(View v) {
        contentLayout.removeView(v);
        contentChanged = true;
    }

    /**
     * Checks a new name only when it differs from the current one. It then clears old data if
     * notes were removed or the name changed, and stores the notes from the layout under the
     * resulting name. For a rename, it also replaces the old name in the list at the same
     * position. Returns false, saving nothing, when either name check fails.
     */
    private boolean saveEdits() {
        String newChapterName = ((EditText) findViewById(R.id.new_chapter_name_editmode)).getText().toString().trim();
        boolean chapterNameChanged = false;

        if (!currentChapter.equals(newChapterName)) {
            chapterNameChanged = true;

            if (!validator.isValidName(newChapterName, this))
                return false;

            // chapterNames is whichever list was last loaded by the navigation helpers or saved
            // by a rename.
            if (validator.isDuplicate(newChapterName, chapterNames, this))
                return false;

        }

        final SharedPreferences sp = getSharedPreferences("MySharedPref",
                MODE_PRIVATE);
        final SharedPreferences.Editor spe = sp.edit();

        // Old stored data is cleared only in these cases; a plain save overwrites the same key.
        if (contentChanged || chapterNameChanged) {
            if (chapterStorage == null) {
                chapterStorage = new ChapterStorage(this);
            }
            chapterStorage.removeChapterData(currentChapter, sp);
        }

        LinearLayout noteLayout = (LinearLayout) findViewById(R.id.user_note_content_layout);
        String modifiedChapterName = chapterNameChanged ? newChapterName : currentChapter;
        ArrayList<String> userNotesList = notesHelper.collectNotes(noteLayout, modifiedChapterName);

        saveChapterContent(modifiedChapterName, userNotesList, spe);
        // Example: list {"A", "B"} with "B" renamed to "C" is stored as "[A, C]" and sent back
        // under "result". currentChapter and chapterNames then move to the new name, so later
        // saves and navigation use it.
        if (chapterNameChanged) {
            ArrayList<String> newList = new ArrayList<String>();
            for (String chapter : chapterNames) {
                if (chapter.equals(currentChapter)) {
                    newList.add(newChapterName);
                } else {
                    newList.add(chapter);
                }
            }
            String storedList = newList.toString();
            spe.putString("all_custom_chapter", storedList);
            spe.commit();
            Intent intent = new Intent();
            intent.putExtra("result", storedList);
            setResult(RESULT_OK, intent);
            getSupportActionBar().setTitle(newChapterName);
            currentChapter = newChapterName;
            chapterNames = newList.toArray(new String[0]);
        }

        return true;

    }

    /**
     * The notes are drawn only after the write permission is granted, from inside the listener. A
     * refusal shows the grant_permission message and leaves the layout empty.
     */
    public void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            loadChapterContent(currentChapter);
                        } else
                            NetworkHelper.showMessage(activity.getString(R.string.grant_permission), activity);

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void addImageNotes(View v) {
        notesHelper.addImage();
    }

    public void addTextNotes(View view) {
        notesHelper.addText(R.id.user_note_content_layout);
    }

    /**
     * Logs the navigation event, then clears the layout, loads and titles the next chapter, and
     * redraws the buttons. currentChapter changes last, once the new chapter is on screen.
     */
    public void goNextCustomChapter(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("bottom_navigation", "true");
        analytics.logEvent("notes_bottom_navigation", bundle);

        contentLayout.removeAllViews();
        String chapter = nextChapterName(currentChapter);
        loadChapterContent(chapter);
        getSupportActionBar().setTitle(chapter);
        updateNavButtons(chapter);
        currentChapter = chapter;

    }

    /**
     * Same steps as goNextCustomChapter, toward the previous chapter.
     */
    public void goPreviousCustomChapter(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("bottom_navigation", "true");
        analytics.logEvent("notes_bottom_navigation", bundle);

        contentLayout.removeAllViews();
        String chapter = previousChapterName(currentChapter);
        getSupportActionBar().setTitle(chapter);
        loadChapterContent(chapter);
        updateNavButtons(chapter);
        currentChapter = chapter;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling as the new-chapter screen: request 1 reads the URI from the intent, and
        // request 0 builds one from createImageFile. A crop result adds the image to this
        // chapter's note layout or shows the crop error.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri photoURI = data.getData();
            notesHelper.addImageFromUri(photoURI);
        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri photoURI = notesHelper.getUriForFile(notesHelper.createImageFile());
            notesHelper.addImageFromUri(photoURI);
        }
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode== Activity.RESULT_OK){
                Uri resultUri=result.getUri();
                LinearLayout contentLayout=(LinearLayout)findViewById(R.id.user_note_content_layout);
                notesHelper.addCroppedImage(resultUri,contentLayout);
            } else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Exception error=result.getError();
                Toast.makeText(this, "Cropping failed : " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is closed first, and the exit interstitial is shown afterwards when the
        // manager exists.
        super.onBackPressed();
        if (interstitialAd != null) {
            interstitialAd.showOnExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notes);

        activity = this;
        analytics = FirebaseAnalytics.getInstance(this);

        notesHelper = new NotesContentHelper(activity);
        menuResId = R.menu.user_notes_menu;
        currentChapter = getIntent().getStringExtra("selectedChapter").trim();
        getSupportActionBar().setTitle(currentChapter);

        Bundle bundle = new Bundle();
        bundle.putString("custom_chapter_name", currentChapter);
        analytics.logEvent("notes_page_open", bundle);

        if(DisplaySettings.darkMode) {
            ScrollView scrollView=(ScrollView)findViewById(R.id.usernote_scrollview);
            scrollView.setBackgroundColor(Color.BLACK);
        }
        ZoomLinearLayout.attach(this, (ZoomLinearLayout) findViewById(R.id.zoom_notes_linear_layout));
        contentLayout = (LinearLayout) findViewById(R.id.user_note_content_layout);

        // Notes load only after permission, while the buttons are set up straight away from the
        // stored list.
        requestStoragePermission();

        updateNavButtons(currentChapter);

        // The ad is loaded and then shown as soon as the screen opens, and showOnExit is used
        // again on back.
        interstitialAd = new InterstitialAdManager(
                this,
                getString(R.string.notes_Interstitial_ad_unit)
        );
        if (interstitialAd != null) {
            interstitialAd.load();
            interstitialAd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_menu_delete:
                // Deletion happens only when Yes is chosen; No just closes the dialog.
                new AlertDialog.Builder(this).setMessage("Are you sure you want to Delete this Chapter?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new ChapterStorage(UserNotesActivity.this).deleteChapter(currentChapter);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.action_menu_save:
                // The validator is created only on entering edit mode. Any exception from this
                // check is ignored and saving continues.
                try {
                    if (validator.hasErrors(contentLayout)) {
                        return true;
                    }
                } catch (Exception ignored) {
                }

                Bundle bundle = new Bundle();
                bundle.putString("chapter_edited", currentChapter);
                analytics.logEvent("notes_edited_Saved", bundle);

                menuResId = R.menu.user_notes_menu;

                // If saveEdits refuses the name, the method returns before invalidateOptionsMenu,
                // so the edit menu stays on screen and edit mode is kept.
                if (!saveEdits())
                    return true;

                invalidateOptionsMenu();
                if (editHelper == null) {
                    editHelper = new ChapterEditHelper(this);
                }
                editHelper.exitEditMode();
                return true;

            // Entering edit mode switches to the edit menu, hands the current chapter to
            // ChapterEditHelper, and scrolls back to the top.
            case R.id.action_menu_edit:
                if (validator == null)
                    validator = new ChapterValidator(this);
                if (editHelper == null) {
                    editHelper = new ChapterEditHelper(this);
                }
                menuResId = R.menu.edit_mode_menu;

                invalidateOptionsMenu();

                editHelper.enterEditMode(currentChapter);

                ((ScrollView)findViewById(R.id.usernote_scrollview)).smoothScrollTo(0,0);

                break;

            // Cancel drops edits by reloading the stored notes for the current chapter and
            // returning to the normal menu.
            case R.id.action_menu_cancel:
                contentLayout.removeAllViews();
                loadChapterContent(currentChapter);
                menuResId = R.menu.user_notes_menu;
                invalidateOptionsMenu();
                if (editHelper == null) {
                    editHelper = new ChapterEditHelper(this);
                }

                editHelper.exitEditMode();


                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Items not handled above go to the superclass; delete and edit also reach it through
        // break.
        return super.onOptionsItemSelected(item);
    }
}
