/*
 * Drives the derivation screen under Robolectric. open starts MainActivity, clicks the Laws of
 * Motion chapter and builds DerivationActivity from the intent that click started. The small
 * helpers read the cued video, a view's visibility and the top-left pixel of an image. The tests
 * step the previous and next buttons, fail the player and press the back link, checking the
 * heading, cued video, topic image and derivation images after each step. The last test builds
 * YoutubeActivity with no intent, so ChapterUtil's static fields must be set before its setup
 * runs.
 */
package com.elnoria.physics.formulas;

import static com.elnoria.physics.formulas.MainActivityTest.click;
import static com.elnoria.physics.formulas.MainActivityTest.showsBitmap;
import static com.elnoria.physics.formulas.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The derivation images come from the storage stand-in of stubs/, which .ci/run starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DerivationActivityTest {

    @After
    public void reset() {
        // Puts shared static state back, so the next test does not inherit dark mode or a pending
        // permission request.
        MainActivityTest.resetState();
    }

    /**
     * Opens Laws of Motion from the launcher, as a user does.
     */
    private static DerivationActivity open() {
        // setup runs create, start and resume, so the chapter list is filled before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.chapter_list), "Laws of Motion");
        // Robolectric records a started activity but does not launch it, so the recorded intent is
        // fed into a freshly built DerivationActivity.
        return Robolectric.buildActivity(DerivationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String cued(Activity screen) {
        // The player view is a TextView whose text names the cued video, for example "Video cued:
        // firstLawVid".
        return ((TextView) screen.findViewById(R.id.youtube_view)).getText().toString();
    }

    private static int colour(Activity screen, int imageId) {
        // Images are told apart only by the pixel at (0, 0). This throws if the view holds no
        // BitmapDrawable, so call it only once the image has loaded.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(imageId)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Waits for the video's two derivation images from the storage stand-in; the third view stays
     * empty, as the stand-in has no third image.
     */
    private static void assertDerivationImages(Activity screen, int firstImageColour) throws Exception {
        // waitFor polls at most 300 times, 10 ms apart, which is about three seconds, and fails
        // the test if the second image never arrives.
        waitFor(() -> showsBitmap(screen.findViewById(R.id.derivation_image_2)));
        assertEquals(firstImageColour, colour(screen, R.id.derivation_image_1));
        // showsBitmap is false for a null drawable, so this passes while the third view stays
        // empty.
        assertFalse(showsBitmap(screen.findViewById(R.id.derivation_image_3)));
    }

    /**
     * Laws of Motion at its first topic: heading, topic image, cued video and derivation images.
     */
    private static void assertOpensAtFirstLawVideo(Activity screen) throws Exception {
        assertEquals("Laws of Motion", ((TextView) screen.findViewById(R.id.text_chapter_heading)).getText().toString());
        assertEquals("Video cued: firstLawVid", cued(screen));
        assertEquals(Color.rgb(198, 40, 40), colour(screen, R.id.topic_under_discussion));
        // At the first video there is nothing to step back to, so the previous button is gone
        // rather than merely disabled.
        assertEquals(View.GONE, visibility(screen, R.id.button_previous_video));
        assertDerivationImages(screen, Color.rgb(255, 205, 210));
    }

    @Test
    public void showsTopicVideoAndDerivationImages() throws Exception {
        DerivationActivity screen = open();
        assertOpensAtFirstLawVideo(screen);
    }

    @Test
    public void stepsSkipTopicsWithoutVideoStopAtTheEndsAndNeedNetwork() throws Exception {
        DerivationActivity screen = open();
        // One click moves from the first law video to the second.
        screen.findViewById(R.id.button_next_video).performClick();
        assertEquals("Video cued: secondLawVid", cued(screen));
        assertEquals(Color.rgb(249, 168, 37), colour(screen, R.id.topic_under_discussion));
        // Once a video lies behind the current one, the previous button shows again.
        assertEquals(View.VISIBLE, visibility(screen, R.id.button_previous_video));
        assertDerivationImages(screen, Color.rgb(255, 224, 178));

        // The last topic has no video, so the third video is the last one.
        screen.findViewById(R.id.button_next_video).performClick();
        assertEquals("Video cued: thirdLawVid", cued(screen));
        // Next is gone here, although a later topic exists, because that topic has no video.
        assertEquals(View.GONE, visibility(screen, R.id.button_next_video));

        // Two clicks back from the third video land on the first, the end where previous hides and
        // next reappears.
        screen.findViewById(R.id.button_previous_video).performClick();
        screen.findViewById(R.id.button_previous_video).performClick();
        assertEquals("Video cued: firstLawVid", cued(screen));
        assertEquals(Color.rgb(198, 40, 40), colour(screen, R.id.topic_under_discussion));
        assertEquals(View.GONE, visibility(screen, R.id.button_previous_video));
        assertEquals(View.VISIBLE, visibility(screen, R.id.button_next_video));

        // With no active network, the next click must be refused. A toast is shown and the cued
        // video stays firstLawVid instead of advancing.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.button_next_video).performClick();
        assertEquals("Internet Connection Required !", ShadowToast.getTextOfLatestToast());
        assertEquals("Video cued: firstLawVid", cued(screen));
    }

    @Test
    public void playerFailureShowsRecoveryDialogOrErrorMessage() {
        DerivationActivity screen = open();
        YouTubePlayerView player = screen.findViewById(R.id.youtube_view);
        // SERVICE_MISSING is marked user-recoverable, so the failure shows the result's error
        // dialog. INTERNAL_ERROR is not, so it gives a toast built from error_player and the
        // result's name.
        screen.onInitializationFailure(player, YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.onInitializationFailure(player, YouTubeInitializationResult.INTERNAL_ERROR);
        assertEquals(String.format(screen.getString(R.string.error_player), "INTERNAL_ERROR"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonReturnsToFormulas() {
        DerivationActivity screen = open();
        // The whole window is searched by text, so the back link is found wherever it sits in the
        // layout.
        click(screen.getWindow().getDecorView(), "<<Formulas :");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderScreenShowsSelectedChapterAndStepsThroughItsVideos() throws Exception {
        // The older screen takes its chapter from these static fields instead of an intent.
        // pressedImageTag joins a drawable id and a video name with a colon.
        ChapterUtil.currentIndex = 0;
        ChapterUtil.currentChapterName = "Laws of Motion";
        ChapterUtil.pressedImageTag = R.drawable.motion_inertia + ":firstLawVid";
        YoutubeActivity screen = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        assertOpensAtFirstLawVideo(screen);

        screen.findViewById(R.id.button_next_video).performClick();
        assertEquals("Video cued: secondLawVid", cued(screen));
        assertEquals(Color.rgb(249, 168, 37), colour(screen, R.id.topic_under_discussion));
        assertDerivationImages(screen, Color.rgb(255, 224, 178));

        // The same network check applies on the older screen: the click is refused and
        // secondLawVid stays cued.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.button_next_video).performClick();
        assertEquals("Internet Connection Required !", ShadowToast.getTextOfLatestToast());
        assertEquals("Video cued: secondLawVid", cued(screen));
    }
}
