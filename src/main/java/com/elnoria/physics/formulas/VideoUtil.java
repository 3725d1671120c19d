/*
 * Maps a 1-based chapter number to that chapter's list of video ids.
 */
package com.elnoria.physics.formulas;

public class VideoUtil {

    public static String[] getVideoURL(int chapterNumber) {
        return VideoListParser.parse(DisplaySettings.chapterKeys()[chapterNumber - 1]);
    }
}
