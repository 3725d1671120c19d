/*
 * Shows a chapter's derivation screen: a topic image, a heading, a YouTube player, and previous
 * and next buttons that step through the chapter's topic videos. onCreate reads the chapter key
 * and info from DisplaySettings and splits the info into a chapter name and a starting video id.
 * It then finds the first and last playable topics so the edge buttons can be hidden. topicNames
 * and imageFileNames are read by the same index, and entries equal to "NOVIDEO" are skipped while
 * stepping. currentIndex stays -1 until the first step, when it is set from the position of the
 * current video.
 */
package com.elnoria.physics.formulas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

public class DerivationActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Request code passed to the player's recovery dialog and matched in onActivityResult to retry
     * initialisation.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private String chapterName;
    private TableLayout navigationTable;
    /**
     * -1 means no step has been taken yet. The next and previous name lookups move it to the index
     * of the video they return.
     */
    private int currentIndex = -1;
    private String[] imageFileNames, topicNames;
    private TopicVideoController controller;
    String rawImageList;
    /**
     * Empty until initVideoBounds finds the first and last topics that are not "NOVIDEO".
     */
    private String firstVideo = "", lastVideo = "";
    private String currentVideo;

    private Provider getYoutubeView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationFailure(Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Errors the user can fix get the library's dialog, whose outcome comes back through
        // onActivityResult. Any other error is shown as a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.error_player),
                    errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {

        // A restored player keeps its own video; otherwise the id set by parseChapterInfo is cued
        // but not started.
        if (!wasRestored)
            player.cueVideo(VideoSelection.videoId);


    }

    public void goBackToFormula(View view) {
        onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Initialisation is retried after the recovery dialog, whatever its result code.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYoutubeView().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The image list is a ':'-separated string whose positions line up with topicNames.
        rawImageList = DisplaySettings.topicImages(DisplaySettings.chapterKey);
        imageFileNames = rawImageList.split(":");

        topicNames = VideoListParser.parse(DisplaySettings.chapterKey);

        setContentView(R.layout.derivation_layout);
        navigationTable = (TableLayout) findViewById(R.id.tablelayout_next_previous);
        // Order matters: parseChapterInfo sets chapterName and currentVideo, which the image, the
        // bound checks and the controller all read.
        parseChapterInfo(DisplaySettings.chapterInfo);
        showTopicImage(chapterName);
        setHeadingText();
        setBackButtonText();
        initVideoBounds();
        controller = new TopicVideoController(this);
        controller.loadVideo(currentVideo);

    }

    /**
     * Hides the navigation row and posts a task on the same view that shows it again 5000 ms
     * later. Each call posts its own task.
     */
    public void hideNavigationTemporarily() {
        navigationTable.setVisibility(View.INVISIBLE);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                navigationTable.setVisibility(View.VISIBLE);
            }
        };

        navigationTable.postDelayed(run, 5000);
    }

    /**
     * Returns the index of the first topic equal to v, or 0 when there is none, so an unknown
     * video is treated as the first topic.
     */
    public int indexOfVideo(String v) {

        int length = topicNames.length;
        int ret = 0;
        for (int i = 0; i < length; i++) {
            if (v.equals(topicNames[i])) {
                ret = i;
                break;
            }

        }

        return ret;
    }

    /**
     * Scans forward from i + 1 for the next topic that is not "NOVIDEO" and updates currentIndex
     * as a side effect. Example: with {"a", "NOVIDEO", "b"} and i = 0, it returns "b" and sets
     * currentIndex to 2. With no later video it returns "" and leaves currentIndex unchanged.
     */
    public String nextVideoName(int i) {
        String name = "";
        int length = topicNames.length;
        for (int j = i + 1; j < length; j++) {
            if (topicNames[j].equals("NOVIDEO"))
                continue;
            else {
                name = topicNames[j];
                currentIndex = j;
                break;
            }

        }

        return name;

    }

    public void playNextVideo(View v) {
        String message;
        // Without a connection nothing moves and only the connection toast is shown.
        if (NetworkHelper.isConnected(this)) {

            hideNavigationTemporarily();

            // The first step finds the position of the starting video; later steps reuse the index
            // left by the last lookup.
            if (currentIndex < 0)
                currentIndex = indexOfVideo(currentVideo);

            currentVideo = nextVideoName(currentIndex);
            try {
                // The image shares the new topic's index. An index past the end of imageFileNames
                // is caught and reported by a toast instead of stopping the step.
                showTopicImage(imageFileNames[currentIndex]);
            } catch (ArrayIndexOutOfBoundsException exp) {
                Toast.makeText(
                        this,
                        "Oops.. some error occured. No more video in this Chapter",
                        Toast.LENGTH_SHORT).show();

            }
            // The images listed in TopicVideoController are cleared before the new video is
            // loaded.
            clearImages();
            controller.loadVideo(currentVideo);

            // Reaching the last playable topic hides Next, and Previous is shown again after any
            // forward step.
            if (currentVideo.equals(lastVideo)) {
                hideButton(R.id.button_next_video);
            }
            showButton(R.id.button_previous_video);

            message = "Topic Under discussion is Changed :- ";

        } else {
            message = "Internet Connection Required !";
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    public void clearImages() {
        // Empties each ImageView named in the first imageCount entries of
        // TopicVideoController.imageIds.
        for (int i = 0; i < TopicVideoController.imageCount; i++) {
            ImageView view = (ImageView) findViewById(TopicVideoController.imageIds[i]);
            view.setImageBitmap(null);
        }
    }

    /**
     * Mirrors playNextVideo, stepping backward and hiding Previous once the first playable topic
     * is reached.
     */
    public void playPreviousVideo(View v) {
        String message;
        if (NetworkHelper.isConnected(this)) {

            hideNavigationTemporarily();

            if (currentIndex < 0)
                currentIndex = indexOfVideo(currentVideo);

            currentVideo = previousVideoName(currentIndex);
            try {
                showTopicImage(imageFileNames[currentIndex]);
            } catch (ArrayIndexOutOfBoundsException exp) {

                Toast.makeText(
                        this,
                        "Oops.. some error occured. NO more video in this Chapter",
                        Toast.LENGTH_SHORT).show();

            }
            clearImages();
            controller.loadVideo(currentVideo);

            if (currentVideo.equals(firstVideo)) {

                hideButton(R.id.button_previous_video);
            }

            showButton(R.id.button_next_video);

            message = "Topic Under discussion is Changed :- ";

        } else {
            message = "Internet Connection Required !";
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Scans backward from index - 1 for a topic that is not "NOVIDEO". Like nextVideoName, it
     * moves currentIndex to the match and returns "" when there is none.
     */
    public String previousVideoName(int index) {
        String name = "";
        for (int i = index - 1; i >= 0; i--) {
            if (topicNames[i].equals("NOVIDEO"))
                continue;
            else {
                name = topicNames[i];
                currentIndex = i;
                break;
            }

        }

        return name;
    }

    public void hideButton(int id) {
        Button button = (Button) findViewById(id);
        button.setVisibility(View.GONE);

    }

    /**
     * Both helpers compare against currentVideo, so this must run after parseChapterInfo.
     */
    public void initVideoBounds() {
        initLastVideo();
        initFirstVideo();

    }

    /**
     * Takes the last topic that is not "NOVIDEO" as lastVideo, and hides Next if the chapter opens
     * on it. Example: {"NOVIDEO", "v1", "v2", "NOVIDEO"} gives lastVideo "v2".
     */
    public void initLastVideo() {

        for (int i = topicNames.length - 1; i >= 0; i--) {
            if ("NOVIDEO".equals(topicNames[i]))
                continue;
            else {
                lastVideo = topicNames[i];
                if (currentVideo.equals(topicNames[i])) {
                    hideButton(R.id.button_next_video);
                }
                break;
            }
        }

    }

    /**
     * Runs the same scan from the front: the example above gives firstVideo "v1", and Previous is
     * hidden when the chapter opens on it.
     */
    public void initFirstVideo() {
        for (int i = 0, length = topicNames.length; i < length; i++) {

            if ("NOVIDEO".equals(topicNames[i]))
                continue;
            else {
                firstVideo = topicNames[i];

                if (currentVideo.equals(topicNames[i])) {

                    hideButton(R.id.button_previous_video);

                }
                break;

            }

        }
    }

    public void showTopicImage(String filename) {
        ImageView image = (ImageView) findViewById(R.id.topic_under_discussion);
        // The bitmap comes from TopicImageLoader for the given file name and replaces whatever the
        // view showed before.
        Bitmap bitmap = TopicImageLoader.load(filename, this);
        image.setImageBitmap(bitmap);
    }

    public void showButton(int id) {

        Button button = (Button) findViewById(id);
        button.setVisibility(View.VISIBLE);

    }

    public void setBackButtonText() {
        TextView backButton = (TextView) findViewById(R.id.button_back_to_formula);
        backButton.setText("<<Formulas :");
    }

    public void setHeadingText() {
        TextView title = (TextView) findViewById(R.id.text_chapter_heading);
        title.setText(DisplaySettings.chapterTitle);

    }

    /**
     * Expects "name:videoId". The id is written both to currentVideo and to
     * VideoSelection.videoId, which onInitializationSuccess cues.
     */
    public void parseChapterInfo(String chapterInfo) {
        String[] array = chapterInfo.split(":");
        chapterName = array[0];
        currentVideo = VideoSelection.videoId = array[1];
    }

}
