/*
 * Static helpers that convert between density-independent pixels and pixels and read the screen's
 * size, size class and density. The conversions take Resources from the caller, while the other
 * methods read the Context returned by EFConfig.getContext(). The boolean and string helpers are
 * all derived from getLayoutSize or getDensityDpi and compare against the platform constants.
 */
package com.fendevik.ef_android_framework.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fendevik.common.EFConfig;

public class EFScreenHelper
{
	public static float dpToPx (Resources res, float dp)
	{
		float scale = res.getDisplayMetrics().density;
		// Adds 0.5 and returns the float without truncating: density 2.0 and dp 10 give 20.5.
		float px = (dp * scale + 0.5f);

		return px;
	}


	public static float pxToDp (Resources res, float px)
	{
		float scale = res.getDisplayMetrics().density;
		// Reverses dpToPx by subtracting 0.5 first: 20.5 px at density 2.0 gives 10 dp.
		float dp = ((px - 0.5f) / scale);

		return dp;
	}


	@SuppressLint("NewApi")
	public static Point screenSize ()
	{
		WindowManager wm = (WindowManager)EFConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size;

		// Display.getSize() is not available on older Android versions, so check which
		// one to call
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			size = new Point(display.getWidth(), display.getHeight());
		}
		else
		{
			size = new Point();
		    display.getSize(size);
		}

		return size;
	}


	public static int getLayoutSize ()
	{
		int screenLayout =
				EFConfig.getContext().getResources().getConfiguration().screenLayout;

		// Keeps only the size bits of screenLayout, so the long-screen and layout-direction bits
		// do not affect the result.
		int layoutSize = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		return layoutSize;
	}


    public static boolean atLeastLarge ()
    {
    	// Relies on the size constants rising with size, from SMALL 1 to XLARGE 4, so XLARGE also
    	// passes and UNDEFINED 0 fails.
    	return getLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static boolean isLarge ()
    {
    	return getLayoutSize() == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static boolean isXLarge ()
    {
    	return getLayoutSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    public static String getLayoutSizeString ()
    {
		String layoutSizeString;

		// Any value other than the four sizes, such as UNDEFINED, gives unknown.
		switch (getLayoutSize())
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				layoutSizeString = "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				layoutSizeString = "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				layoutSizeString = "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				layoutSizeString = "xlarge";
				break;
			default:
				layoutSizeString = "unknown";
				break;
		}

		return layoutSizeString;
    }


    public static int getDensityDpi ()
    {
        // Returns the exact bucket value, and each isXxx helper below tests for equality, so a
        // device that reports 213 or 400 matches none of them.
        return EFConfig.getContext().getResources().getDisplayMetrics().densityDpi;
    }


    public static boolean isLdpi ()
    {
    	return getDensityDpi() == DisplayMetrics.DENSITY_LOW;
    }


    public static boolean isMdpi ()
    {
    	return getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM;
    }


    public static boolean isHdpi ()
    {
    	return getDensityDpi() == DisplayMetrics.DENSITY_HIGH;
    }


    public static boolean isXhdpi ()
    {
    	return getDensityDpi() == DisplayMetrics.DENSITY_XHIGH;
    }


    public static boolean isXxhdpi ()
    {
    	return getDensityDpi() == DisplayMetrics.DENSITY_XXHIGH;
    }


    public static String getDensityDpiString ()
    {
		String densityDpiString;

		// Values not listed here, such as 213, map to unknown.
		switch (getDensityDpi())
		{
			case DisplayMetrics.DENSITY_LOW:
				densityDpiString = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				densityDpiString = "mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				densityDpiString = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				densityDpiString = "xhdpi";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				densityDpiString = "xxhdpi";
				break;
			default:
				densityDpiString = "unknown";
				break;
		}

		return densityDpiString;
    }
}
