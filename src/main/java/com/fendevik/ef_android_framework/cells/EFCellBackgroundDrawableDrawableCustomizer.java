/*
 * Works like the color variant, but the subclass supplies a whole Drawable per press state, which
 * the returned LayerDrawable draws beneath the given shape drawable.
 */
package com.fendevik.ef_android_framework.cells;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public abstract class EFCellBackgroundDrawableDrawableCustomizer extends EFCellDrawableCustomizer {
    @Override
    public Drawable customizeDrawable(Drawable drawable, boolean isPressed) {
        Drawable[] drawables = {backgroundDrawable(isPressed), drawable};
        return new LayerDrawable(drawables);
    }

    public abstract Drawable backgroundDrawable(boolean isPressed);
}
