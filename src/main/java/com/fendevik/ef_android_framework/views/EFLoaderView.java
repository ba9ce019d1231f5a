/*
 * A RelativeLayout with no behavior of its own, so a loading overlay can be named by its own class
 * in XML layouts; all of its look comes from the layout that uses it.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EFLoaderView extends RelativeLayout {

    public EFLoaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EFLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFLoaderView(Context context) {
        super(context);
    }
}
