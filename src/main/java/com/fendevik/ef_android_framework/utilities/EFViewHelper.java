package com.fendevik.ef_android_framework.utilities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.fendevik.common.EFConfig;

public class EFViewHelper
{
	/**
	 * Views that clip with a Path need a software layer, because hardware canvases support
	 * clipPath only from API 18. Layer types exist from API 11.
	 */
	@SuppressLint("NewApi")
	public static void useSoftwareAcceleration (View view)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}


	/**
	 * A resource id of 0 clears the background.
	 */
	public static void setBackgroundDrawable (View view, int drawableResId)
	{
		Drawable drawable = null;
		if (drawableResId != 0)
		{
			drawable = view.getResources().getDrawable(drawableResId);
		}

		setBackgroundDrawable(view, drawable);
	}


	/**
	 * Sets the very instance passed, so a caller may start an AnimationDrawable afterwards. Null
	 * clears the background.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable (View view, Drawable drawable)
	{
		// View.setBackground is not available on older Android versions, so check which one
		// to call
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackground(drawable);
		}
		else
		{
			view.setBackgroundDrawable(drawable);
		}
	}


	public static void setBackgroundDrawableStates (View view, int normalResId, int activeResId)
	{
		setBackgroundDrawableStates(view, normalResId, activeResId, 0);
	}


	/**
	 * A 0 id means no drawable for that state. When all three are 0 the background is left as
	 * it is, so a background given in XML survives.
	 */
	public static void setBackgroundDrawableStates (View view, int normalResId, int activeResId,
			int disabledResId)
	{
		if (normalResId == 0 && activeResId == 0 && disabledResId == 0)
		{
			return;
		}

		Resources res = view.getResources();
		Drawable normal = (normalResId != 0 ? res.getDrawable(normalResId) : null);
		Drawable active = (activeResId != 0 ? res.getDrawable(activeResId) : null);
		Drawable disabled = (disabledResId != 0 ? res.getDrawable(disabledResId) : null);

		setBackgroundDrawable(view, stateListDrawable(normal, active, disabled));
	}


	public static void setBackgroundDrawableStates (View view, Drawable normal, Drawable active)
	{
		setBackgroundDrawable(view, stateListDrawable(normal, active, null));
	}


	/**
	 * Uses the application resources, so it needs no view.
	 */
	public static Drawable makeStateDrawable (int normalResId, int activeResId)
	{
		Resources res = EFConfig.getContext().getResources();

		return stateListDrawable(res.getDrawable(normalResId), res.getDrawable(activeResId), null);
	}


	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener (ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			observer.removeOnGlobalLayoutListener(listener);
		}
		else
		{
			observer.removeGlobalOnLayoutListener(listener);
		}
	}


	/**
	 * Adds the layout positions (left, top) of the view and of each parent below the ancestor.
	 * Example: a view at left 10 inside a parent at left 100 inside the ancestor, with x 5, gives
	 * x 115. Translation, scroll and animations are ignored.
	 */
	public static Point pointRelativeToAncestor (int x, int y, View view, View ancestor)
	{
		Point point = new Point(x, y);

		View current = view;
		while (current != null && current != ancestor)
		{
			point.x += current.getLeft();
			point.y += current.getTop();

			ViewParent parent = current.getParent();
			current = (parent instanceof View ? (View)parent : null);
		}

		return point;
	}


	/**
	 * The first matching state set wins and the empty set matches any state, so the default
	 * entry is added last. Null drawables are skipped.
	 */
	private static StateListDrawable stateListDrawable (Drawable normal, Drawable active,
			Drawable disabled)
	{
		StateListDrawable drawable = new StateListDrawable();

		if (disabled != null)
		{
			drawable.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (active != null)
		{
			drawable.addState(new int[] { android.R.attr.state_pressed }, active);
		}
		if (normal != null)
		{
			drawable.addState(new int[] { }, normal);
		}

		return drawable;
	}
}
