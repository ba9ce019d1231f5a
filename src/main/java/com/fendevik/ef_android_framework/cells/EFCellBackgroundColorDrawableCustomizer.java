/*
 * Builds a cell background by placing a solid-color GradientDrawable, whose color the subclass
 * supplies per press state, underneath the given shape drawable in a LayerDrawable.
 */
package com.fendevik.ef_android_framework.cells;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

public abstract class EFCellBackgroundColorDrawableCustomizer extends EFCellDrawableCustomizer {
    @Override
    public Drawable customizeDrawable(Drawable drawable, boolean isPressed) {
        Drawable[] drawables = new Drawable[2];

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(backgroundColor(isPressed));

        // Index 0 is drawn first, so the color sits below the shape.
        drawables[0] = colorDrawable;
        drawables[1] = drawable;

        return new LayerDrawable(drawables);
    }

    public abstract int backgroundColor(boolean isPressed);
}
