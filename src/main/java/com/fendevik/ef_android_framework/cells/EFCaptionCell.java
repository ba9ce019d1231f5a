/*
 * Adds a TextView with id text_view to the base cell, looked up in onFinishInflate after
 * EFBaseCell has found the container; getTextView returns null until inflation has finished.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevik.pokerthis.R;

public class EFCaptionCell extends EFBaseCell {
    private TextView mTextView;

    public EFCaptionCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFCaptionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFCaptionCell(Context context) {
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
