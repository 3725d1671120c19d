/*
 * Collects a chapter name plus text and image notes from the screen and, when the done menu item
 * is chosen, checks them and stores them in the "MySharedPref" preferences. The chapter list is
 * kept under "all_custom_chapter" as the toString form of a list, such as "[Optics, Waves]". Each
 * chapter's notes are kept under the chapter's own name. saveNewChapter reads and splits the
 * stored list first, because both the duplicate check and saveChapterToPrefs rely on the fields it
 * fills. The new list is passed back to the caller in a "result" extra before the activity
 * finishes.
 */
package com.elnoria.physics.formulas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoria.physics.utils.ChapterValidator;
import com.elnoria.physics.utils.NotesContentHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

public class AddNewChapterActivity extends AppCompatActivity {

    /**
     * Rebuilt by saveChapterToPrefs on each save; its toString form is both what is stored and
     * what is returned in the result intent.
     */
    ArrayList<String> chapterList;
    Activity activity;
    /**
     * Null until saveNewChapter finds a stored list; afterwards it holds that list with its
     * brackets removed. Whether it is null decides if old names are kept in the rebuilt list.
     */
    private String savedChaptersRaw = null;
    /**
     * Stays null when no list has been stored yet, so it is only read when savedChaptersRaw is not
     * null.
     */
    private String[] savedChapterNames;
    private ChapterValidator validator = null;
    public NotesContentHelper notesHelper;
    private LinearLayout contentLayout = null;

    /**
     * Writes the full chapter list, with the old names in stored order followed by the new one,
     * then writes the notes under the new name's key. It returns true in every path, so the
     * caller's success branch always runs.
     */
    private boolean saveChapterToPrefs(String newChapterName, ArrayList<String> userNotesList) {
        SharedPreferences sp = this.getSharedPreferences("MySharedPref",
                MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        chapterList = new ArrayList<String>();
        if (savedChaptersRaw == null) {
            chapterList.add(newChapterName);
        } else {

            for( String chapter: savedChapterNames){
                chapterList.add(chapter);
            }

            chapterList.add(newChapterName);
        }

        // Example: stored names {Optics, Waves} plus "Heat" are written as "[Optics, Waves,
        // Heat]".
        spe.putString("all_custom_chapter", chapterList.toString());
        spe.commit();

        spe.putString(newChapterName, userNotesList.toString());
        spe.commit();

        return true;
    }

    private void saveNewChapter() {
        String newChapterName = ((EditText) findViewById(R.id.new_chapter_name)).getText().toString().trim();
        validator = new ChapterValidator(this);

        SharedPreferences userPref = getSharedPreferences("MySharedPref", Activity.MODE_APPEND);

        savedChaptersRaw = userPref.getString("all_custom_chapter", null);
        if (savedChaptersRaw != null) {
            // Drops the surrounding brackets and splits on the ", " that ArrayList.toString puts
            // between items, so "[Optics, Waves]" becomes {"Optics", "Waves"}.
            savedChaptersRaw = savedChaptersRaw.substring(1, savedChaptersRaw.length() - 1);
            savedChapterNames = savedChaptersRaw.split(", ");
        }

        // Each failing check returns without writing anything to the preferences.
        if (!validator.isValidName(newChapterName, this)) {
            return;
        }

        if (validator.isDuplicate(newChapterName, savedChapterNames, this)) {
            return;
        }

        if (validator.hasErrors(contentLayout)) {
            return;
        }

        // The notes are collected with the new name, then stored as one string under that name.
        ArrayList<String> userNotesList = notesHelper.collectNotes(contentLayout, newChapterName);

        if (saveChapterToPrefs(newChapterName, userNotesList)) {

            Toast.makeText(activity, newChapterName + " is Added in My Chapter section. " + newChapterName,
                    Toast.LENGTH_SHORT).show();

            // The caller receives the updated list string under "result" together with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("result", chapterList.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void addImageNotes(View view) {
        notesHelper.addImage();
    }

    public void addTextNotes(View view) {
        notesHelper.addText(R.id.generated_notes_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reads the image URI from the returned intent. Request code 0 instead asks
        // notesHelper for a URI to a file from createImageFile.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri photoURI = data.getData();
            notesHelper.addImageFromUri(photoURI);
        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri photoURI = notesHelper.getUriForFile(notesHelper.createImageFile());
            notesHelper.addImageFromUri(photoURI);
        }
        // For a crop result, success adds the cropped image to the notes layout, and the library's
        // error code shows the failure message. Other result codes, such as a cancel, do nothing.
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode== Activity.RESULT_OK){
                Uri resultUri=result.getUri();
                LinearLayout contentLayout=(LinearLayout)findViewById(R.id.generated_notes_layout);
                notesHelper.addCroppedImage(resultUri,contentLayout);
            } else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Exception error=result.getError();
                Toast.makeText(this, "Cropping failed : " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_notes);

        //get instances here
        activity = this;

        //get acttivity variables
        String currentChapter = getIntent().getStringExtra("selectedChapter").trim();
        getSupportActionBar().setTitle(currentChapter);


        //get instances
        notesHelper = new NotesContentHelper(activity);

        //get view from activity
        contentLayout = (LinearLayout) findViewById(R.id.generated_notes_layout);


        // Dark mode only darkens the scroll background and lightens the name field; the light look
        // comes from the layout.
        if(DisplaySettings.darkMode) {
            ScrollView scrollView=(ScrollView)findViewById(R.id.newnote_fragment_scrollview);
            scrollView.setBackgroundColor(Color.BLACK);
            EditText newChapterName=(EditText)findViewById(R.id.new_chapter_name);
            newChapterName.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // Done runs the full check and save, and home acts like the back button. In either case
        // the item is still passed on to the superclass.
        switch (id) {

            case R.id.action_menu_done:
                saveNewChapter();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
