package com.elnoria.physics.formulas;

import java.util.ArrayList;

/**
 * The book chapter that YoutubeActivity shows. Chapter number N is the N-th chapter of the chapter
 * data.
 */
public class ChapterUtil {

    /**
     * The chapter's position in the chapter data.
     */
    public static int currentIndex;
    public static String currentChapterName;
    /**
     * "<topic image drawable id>:<video id>" of the topic that opens first.
     */
    public static String pressedImageTag;

    /**
     * The chapter's topic image drawable ids, ':'-separated.
     */
    public static String getChapterAssetId(int chapterNumber) {
        ArrayList<String> ids = new ArrayList<String>();
        for (String name : DisplaySettings.topicImages(DisplaySettings.chapterKeys()[chapterNumber - 1]).split(":")) {
            try {
                ids.add(String.valueOf(R.drawable.class.getField(name).getInt(null)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No topic image " + name, e);
            }
        }
        return String.join(":", ids);
    }
}
