package com.elnoria.physics.formulas;

public class VideoListParser {

    /**
     * The chapter's video ids, one a topic position; "NOVIDEO" where a topic has none.
     */
    public static String[] parse(String key) {
        return DisplaySettings.chapters().getProperty(key + ".videos").split(":");
    }
}
