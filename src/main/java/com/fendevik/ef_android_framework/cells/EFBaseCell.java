/*
 * Acts as a RelativeLayout base for list cells that gives a child container a rounded-corner
 * background and clips all child drawing to the same corners. onFinishInflate finds the container.
 * setRoundedCorners then picks a shape for the normal and active states, runs each through the
 * optional EFCellDrawableCustomizer, and stores the corner choice that dispatchDraw reads on every
 * draw. So the customizer must be set first, and setRoundedCorners must come after inflation and
 * before the first draw.
 */
package com.fendevik.ef_android_framework.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public class EFBaseCell extends RelativeLayout {
    protected RelativeLayout mContainer;
    protected EFCellDrawableCustomizer mDrawableCustomizer;

    /**
     * Null until setRoundedCorners is called, yet clipPath switches on it at every draw.
     */
    private EFRoundedCorners mRoundedCorners;

    public EFBaseCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EFViewHelper.useSoftwareAcceleration(this);
    }

    @SuppressLint("NewApi")
    public EFBaseCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        EFViewHelper.useSoftwareAcceleration(this);
    }

    @SuppressLint("NewApi")
    public EFBaseCell(Context context) {
        super(context);
        EFViewHelper.useSoftwareAcceleration(this);
    }

    public void setDrawableCustomizer(EFCellDrawableCustomizer drawableCustomizer) {
        mDrawableCustomizer = drawableCustomizer;
    }

    public void setRoundedCorners(EFRoundedCorners corners) {
        mRoundedCorners = corners;

        int drawableResId = 0;

        // corners must be non-null, since switching on a null enum throws.
        switch (corners) {
            case TOP: {
                drawableResId = R.drawable.shape_rounded_top;
                break;
            }

            case BOTTOM: {
                drawableResId = R.drawable.shape_rounded_bottom;
                break;
            }

            case ALL: {
                drawableResId = R.drawable.shape_rounded_all;
                break;
            }

            case NONE: {
                drawableResId = R.drawable.shape_rounded_none;
                break;
            }
        }

        if (drawableResId != 0) {
            // The shape is loaded once per state: this one is customized with isPressed false, the
            // next with true.
            Drawable normalDrawable = getResources().getDrawable(drawableResId);
            if (mDrawableCustomizer != null) {
                normalDrawable = mDrawableCustomizer.customizeDrawable(normalDrawable, false);
            }

            Drawable activeDrawable = getResources().getDrawable(drawableResId);
            if (mDrawableCustomizer != null) {
                activeDrawable = mDrawableCustomizer.customizeDrawable(activeDrawable, true);
            }

            EFViewHelper.setBackgroundDrawableStates(mContainer, normalDrawable, activeDrawable);
        }
    }

    public RelativeLayout getContainer() {
        return mContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContainer = (RelativeLayout)findViewById(R.id.cell_container);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into the clipped canvas; the cell's own background is drawn before
        // dispatchDraw and is not clipped.
        super.dispatchDraw(clipPath(canvas));
    }

    protected Canvas clipPath(Canvas canvas) {
        float radius = EFScreenHelper.dpToPx(getResources(), 10);
        // Holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left, as
        // Path.addRoundRect expects; TOP fills 0–3, BOTTOM fills 4–7, and NONE leaves all 0 for a
        // plain rectangle.
        float[] radii = new float[8];

        switch (mRoundedCorners) {
        case TOP:
            radii[0] = radius;
            radii[1] = radius;
            radii[2] = radius;
            radii[3] = radius;

            break;

        case BOTTOM:
            radii[4] = radius;
            radii[5] = radius;
            radii[6] = radius;
            radii[7] = radius;

            break;

        case ALL:
            radii[0] = radius;
            radii[1] = radius;
            radii[2] = radius;
            radii[3] = radius;
            radii[4] = radius;
            radii[5] = radius;
            radii[6] = radius;
            radii[7] = radius;

            break;
        }

        Path path = new Path();
        // The rectangle is sized by the container but anchored at the cell's origin, so the clip
        // matches only if the container sits at the cell's top-left; before layout the rectangle
        // is empty.
        path.addRoundRect(new RectF(0, 0, mContainer.getWidth(), mContainer.getHeight()), radii, Path.Direction.CW);

        canvas.clipPath(path);

        return canvas;
    }

    public enum EFRoundedCorners {
        TOP, BOTTOM, ALL, NONE
    }
}
