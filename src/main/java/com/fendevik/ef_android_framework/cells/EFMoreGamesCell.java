/*
 * Cell adding nothing to EFBaseCell but its three constructors, so it takes the container lookup,
 * rounded background and clipping as they are.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;

public class EFMoreGamesCell extends EFBaseCell {
    public EFMoreGamesCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFMoreGamesCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFMoreGamesCell(Context context) {
        super(context);
    }
}
