/*
 * Decodes a drawable resource into a Bitmap and scales it to the screen's width, keeping its
 * aspect ratio.
 */
package com.elnoria.physics.formulas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * The drawable as a Bitmap as wide as the screen.
     */
    public static Bitmap getScaledImageWithDrawable(int drawableId, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplying before the integer division keeps precision, e.g. 400x300 on a 1080-pixel
        // screen gives 300*1080/400 = 810.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }
}
