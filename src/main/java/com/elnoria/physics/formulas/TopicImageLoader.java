/*
 * Looks up a drawable by its name at runtime and returns it scaled to the screen width through
 * ImageUtil.
 */
package com.elnoria.physics.formulas;

import android.content.Context;
import android.graphics.Bitmap;

public class TopicImageLoader {

    public static Bitmap load(String name, Context context) {
        return ImageUtil.getScaledImageWithDrawable(
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()), context);
    }
}
