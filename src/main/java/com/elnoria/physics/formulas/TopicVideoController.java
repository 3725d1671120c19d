package com.elnoria.physics.formulas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Cues a topic's video in the activity's player and loads that video's derivation images,
 * "<video id>_<n>.png", from the image storage that R.string.derivation_images_url names.
 */
public class TopicVideoController {

    public static final int imageCount = 3;
    public static final int[] imageIds = {R.id.derivation_image_1, R.id.derivation_image_2, R.id.derivation_image_3};
    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    private final Activity activity;

    public TopicVideoController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is the player's listener, and it cues VideoSelection.videoId.
     */
    public void loadVideo(final String videoId) {
        VideoSelection.videoId = videoId;
        ((YouTubePlayerView) activity.findViewById(R.id.youtube_view))
                .initialize(API_KEY, (YouTubePlayer.OnInitializedListener) activity);

        final String storage = activity.getString(R.string.derivation_images_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imageCount; i++) {
                    final Bitmap bitmap = download(storage + videoId + "_" + (i + 1) + ".png");
                    final ImageView view = (ImageView) activity.findViewById(imageIds[i]);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Images of a video that is no longer selected are dropped.
                            if (videoId.equals(VideoSelection.videoId)) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Null when the image can't be had, which leaves its view empty.
     */
    private static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
