/*
 * Hook that lets EFBaseCell rewrite each background drawable before use, once per press state.
 */
package com.fendevik.ef_android_framework.cells;

import android.graphics.drawable.Drawable;

public abstract class EFCellDrawableCustomizer {
    public abstract Drawable customizeDrawable(Drawable drawable, boolean isPressed);
}
