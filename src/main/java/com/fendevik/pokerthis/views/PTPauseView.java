/*
 * Pause overlay with a resume button. Inflation finds the container, wires the button and plays
 * the opening animation at once. Resuming plays a sound and the shrink animation, and the delegate
 * is told only when that animation ends. The view does not detach itself from its parent, so
 * whatever handles the delegate call decides what happens to it.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;

public class PTPauseView extends RelativeLayout
{
    private PTPauseViewDelegate mDelegate;

    private ViewGroup mContainer;
    private Button mResumeButton;

    /**
     * Life Cycle.
     */
    public PTPauseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PTPauseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PTPauseView(Context context)
    {
        super(context);
    }

    /**
     * Interface
     */
    public void setDelegate(PTPauseViewDelegate delegate)
    {
        this.mDelegate = delegate;
    }

    public interface PTPauseViewDelegate
    {
        /**
         * Called once the closing animation has finished, not at the moment the button is pressed.
         */
        public void pauseViewResumeButtonPressed();
    }

    /**
     * Setup
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        this.mContainer = (ViewGroup)this.findViewById(R.id.container);

        this.setUpResumeButton();

        this.open();
    }

    private void setUpResumeButton()
    {
        this.mResumeButton = (Button)this.findViewById(R.id.resume_button);
        this.mResumeButton.setOnClickListener(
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
        // The sound plays at the start of close, before the shrink, whether close came from the
        // button or from a direct call.
        EFSoundManager.playSound(R.raw.resume);

        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.shrink_close);
        final PTPauseView self = this;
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
                    // A delegate must be set by this point; this call is the only thing close does
                    // when the animation ends.
                    self.mDelegate.pauseViewResumeButtonPressed();
                }
            }
        );
        this.mContainer.startAnimation(animation);
    }
}
