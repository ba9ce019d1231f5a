/*
 * Pop-up that shows one hint type's image and title with an OK button. Once inflated, it finds its
 * views, wires the button and plays its opening animation at once. Pressing OK runs close, whose
 * shrink animation, when it ends, queues the view's removal from its parent and reports the hint
 * type to the delegate. setHintType fills the image and text, so it must run after inflation has
 * found them, and a delegate must be set before close finishes.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTHint;

public class PTNoPowerUpView extends RelativeLayout
{
    private PTNoPowerUpViewDelegate mDelegate;

    private ViewGroup mContainer;
    private Button mOkButton;
    private ImageView mImageView;
    private TextView mTextView;

    private PTHint.PTHintType mHintType;

    /**
     * Life Cycle.
     */
    public PTNoPowerUpView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PTNoPowerUpView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PTNoPowerUpView(Context context)
    {
        super(context);
    }

    /**
     * Interface
     */
    public void setDelegate(PTNoPowerUpViewDelegate delegate)
    {
        this.mDelegate = delegate;
    }

    public interface PTNoPowerUpViewDelegate
    {
        /**
         * Receives the hint type passed to setHintType, or null if it was never set.
         */
        public void noPowerUpViewCloseWithSelectedHint(PTHint.PTHintType selectedHintType);
    }

    public void setHintType(PTHint.PTHintType hintType)
    {
        this.mHintType = hintType;

        // Needs onFinishInflate to have run, since the image and text views are looked up there.
        this.mImageView.setImageResource(hintType.imageResId);
        this.mTextView.setText(hintType.title);
    }

    /**
     * Setup
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mContainer = (ViewGroup)this.findViewById(R.id.container);
        mImageView = (ImageView)this.findViewById(R.id.image_view);
        mTextView = (TextView)this.findViewById(R.id.text_view);

        this.setUpOkButton();

        // The opening animation starts as soon as the view is inflated, without waiting for
        // setHintType.
        this.open();
    }

    private void setUpOkButton()
    {
        this.mOkButton = (Button)this.findViewById(R.id.ok_button);
        this.mOkButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    close();
                }
            }
        );
    }

    private void open()
    {
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.pop_open);
        this.mContainer.startAnimation(animation);
    }

    public void close()
    {
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.shrink_close);
        final PTNoPowerUpView self = this;
        animation.setAnimationListener(
            new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    final ViewGroup parent = (ViewGroup)self.getParent();
                    // Removal is posted to run later on the parent's message queue, so the
                    // delegate call below runs first, while the view is still attached.
                    parent.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                parent.removeView(self);
                            }
                        }
                    );
                    self.mDelegate.noPowerUpViewCloseWithSelectedHint(self.mHintType);
                }
            }
        );
        this.mContainer.startAnimation(animation);
    }
}
