package com.elnoria.physics.formulas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * How the screens look, and the book chapter and topic that the derivation screen opens at.
 */
public class DisplaySettings {

    public static boolean darkMode = false;
    public static String chapterKey;
    public static String chapterTitle;
    /**
     * "<topic image name>:<video id>" of the topic that opens first.
     */
    public static String chapterInfo;
    private static Properties chapters;

    /**
     * The book chapters, from chapters.properties, which ships with the app.
     */
    static Properties chapters() {
        if (chapters == null) {
            chapters = new Properties();
            try (InputStream in = DisplaySettings.class.getResourceAsStream("chapters.properties")) {
                chapters.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return chapters;
    }

    public static String[] chapterKeys() {
        return chapters().getProperty("chapters").split(":");
    }

    /**
     * The chapter's topic image names, ':'-separated.
     */
    public static String topicImages(String key) {
        return chapters().getProperty(key + ".images");
    }
}
