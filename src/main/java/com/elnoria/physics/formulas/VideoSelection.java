package com.elnoria.physics.formulas;

public class VideoSelection {

    /**
     * The video that the player cues once it is initialized.
     */
    public static String videoId;
}
