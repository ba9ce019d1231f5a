/*
 * Header variant of the base cell with the same rounded container and clipping, plus a TextView
 * with id text_view that onFinishInflate fetches after the superclass has found the container;
 * getTextView is null before inflation finishes.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevik.pokerthis.R;

public class EFHeaderCell extends EFBaseCell {
    private TextView mTextView;

    public EFHeaderCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFHeaderCell(Context context) {
        super(context);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextView = (TextView)findViewById(R.id.text_view);
    }
}
