/*
 * A badge showing the current user's hint count from EFConfig, filled once when the layout
 * inflates and again on each refreshCounterWithOffset call. EFConfig must already hold a user by
 * then.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.pokerthis.R;

public class EFHintsCountView extends RelativeLayout {

    private TextView mTextView;

    public EFHintsCountView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EFHintsCountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EFHintsCountView(Context context)
    {
        super(context);
    }

    public TextView getTextView()
    {
        return mTextView;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.text_view);
        refreshCounterWithOffset(0);
    }

    public void refreshCounterWithOffset(int offset)
    {
        EFUser user = EFConfig.getUser();
        // The offset changes only the text, never the user: 5 hints with an offset of 1 shows "6",
        // which lets a pending change appear before the stored count updates.
        mTextView.setText(Integer.toString(user.getHints() + offset));
    }


}
