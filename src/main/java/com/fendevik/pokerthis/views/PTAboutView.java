/*
 * A RelativeLayout subclass that adds no behavior of its own; its three constructors only forward
 * to the matching RelativeLayout constructors, so it can be inflated from XML.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PTAboutView extends RelativeLayout {

    public PTAboutView(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        
    }

    public PTAboutView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
    }

    public PTAboutView(Context context) {
        
        super(context);
        
    }

}
