/*
 * Static helpers for styling a TextView with fonts from the app assets and pressed-state text
 * colours, plus a guard that turns null strings into empty ones.
 */
package com.fendevik.ef_android_framework.utilities;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fendevik.common.EFConfig;

public class EFTextHelper
{
    public static void setTypefaceForView (TextView textView, String fontPath)
    {
        // Loads the font from the assets again on every call; nothing is cached.
        Typeface typeface = Typeface.createFromAsset(EFConfig.getContext().getAssets(), fontPath);
        textView.setTypeface(typeface);
    }


    public static void setColorsForView (TextView view, int color, int pressedColor)
    {
        // ColorStateList uses the first state set that matches, and the empty set matches any
        // state, so the pressed entry has to come first.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},    // pressed
                new int[] { }                                 // default
        };


        int[] colors = new int[] {
                pressedColor,
                color
        };


        ColorStateList myColorList = new ColorStateList(states, colors);
        view.setTextColor(myColorList);
    }


    public static String notNull (String text)
    {
        String newText = text;
        if (newText == null)
        {
            newText = "";
        }
        return newText;
    }

}
