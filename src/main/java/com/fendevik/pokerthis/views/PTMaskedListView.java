/*
 * Clips a ListView's drawing to a rectangle whose top two corners are rounded, by 16 dp, or by 24
 * dp on large screens and up. The clip path is built once, at the first global layout when the
 * view's size is known, and dispatchDraw applies it before the children draw. Until then nothing
 * is clipped, and later size changes do not rebuild the path.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;

public class PTMaskedListView extends ListView
{
    private Path mPath;

    public PTMaskedListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Set in all three constructors, so the view draws in software however it is created.
        EFViewHelper.useSoftwareAcceleration(this);
    }

    public PTMaskedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        EFViewHelper.useSoftwareAcceleration(this);
    }

    public PTMaskedListView(Context context)
    {
        super(context);

        EFViewHelper.useSoftwareAcceleration(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        final PTMaskedListView self = this;
        this.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    int dpSize = 16;
                    if (EFScreenHelper.atLeastLarge())
                    {
                        dpSize = 24;
                    }
                    float pxSize = EFScreenHelper.dpToPx(self.getResources(), dpSize);

                    // Path radii come as x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left; only the first two pairs are non-zero, so only the top corners
                    // are rounded.
                    float radii[] = new float[] {pxSize, pxSize, pxSize, pxSize, 0, 0, 0, 0};

                    self.mPath = new Path();
                    self.mPath.addRoundRect(
                        new RectF(0, 0, self.getWidth(), self.getHeight()),
                        radii,
                        Path.Direction.CW
                    );

                    EFViewHelper.removeOnGlobalLayoutListener(self.getViewTreeObserver(), this);
                }
            }
        );
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (this.mPath != null)
        {
            // Clipping before super.dispatchDraw confines every child row to the rounded shape.
            canvas.clipPath(this.mPath);
        }
        super.dispatchDraw(canvas);
    }
}
