/*
 * Base cell whose only added child is an ImageView with id image_view, resolved in onFinishInflate
 * after the superclass finds the container; getImageView returns it, or null before inflation, and
 * the image is clipped along with the other children.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendevik.pokerthis.R;

public class EFImageCell extends EFBaseCell {
    private ImageView mImageView;

    public EFImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFImageCell(Context context) {
        super(context);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = (ImageView)findViewById(R.id.image_view);
    }
}
