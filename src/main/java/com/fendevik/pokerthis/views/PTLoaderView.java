/*
 * Runs a looping loading animation in which a chip hops across three stacks of face cards while a
 * central image pulses. onFinishInflate finds the views, builds the chip, stacks the cards and
 * registers a one-shot layout listener. Only after layout has given the containers real positions
 * does populate turn them into seven chip waypoints and six hop animations. startAnimating then
 * starts the chip loop and the pulse. animateChip steps mChipIndex through the waypoints, each
 * hop's end callback calls it again, and a card stack squashes whenever the chip hops off it.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.ef_android_framework.views.EFLoaderView;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTCard;

import java.util.ArrayList;

public class PTLoaderView extends EFLoaderView
{
    private ImageView mImageView;

    private ImageView mChipImageView;
    /**
     * Index of the waypoint the chip is heading for, cycling from 0 to 6; 0 means the chip is
     * being reset to the start point rather than animated.
     */
    private int mChipIndex;

    private ImageView mJackImageView;
    private ImageView mKingImageView;
    private ImageView mQueenImageView;

    private ViewGroup mJackContainer;
    private ViewGroup mKingContainer;
    private ViewGroup mQueenContainer;

    /**
     * Seven waypoints, each stored as (left margin, bottom margin) for the bottom-aligned chip, so
     * a larger y is higher on screen.
     */
    private ArrayList<Point> mChipCoordinates;
    /**
     * Six hop animations; entry i moves the chip from waypoint i to waypoint i + 1.
     */
    private ArrayList<Animation> mChipAnimations;
    /**
     * Guards startPulse so a second call does not restart the pulse animation.
     */
    private boolean mPulsing;

    /**
     * Life Cycle.
     */
    public PTLoaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PTLoaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PTLoaderView(Context context)
    {
        super(context);
    }

    /**
     * Setup
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        this.mImageView = (ImageView)this.findViewById(R.id.image_view);
        this.mJackContainer = (ViewGroup)this.findViewById(R.id.jack_container);
        this.mJackImageView = (ImageView)this.findViewById(R.id.jack_image_view);
        this.mKingContainer = (ViewGroup)this.findViewById(R.id.king_container);
        this.mKingImageView = (ImageView)this.findViewById(R.id.king_image_view);
        this.mQueenContainer = (ViewGroup)this.findViewById(R.id.queen_container);
        this.mQueenImageView = (ImageView)this.findViewById(R.id.queen_image_view);

        final PTLoaderView self = this;
        // Container positions read in populate are only valid after layout, so the waypoint setup
        // and the animation start wait for the first global layout. The listener then removes
        // itself so they run once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    self.populate();
                    self.startAnimating();
                    EFViewHelper.removeOnGlobalLayoutListener(self.getViewTreeObserver(), this);
                }
            }
        );

        // Chip.

        this.mChipImageView = new ImageView(this.getContext());

        // The chip size in dp is 74, or 133 on large screens, or 157 on extra-large ones, and is
        // then converted to pixels; width and height use the same values, so the chip is square.
        int width = 74;
        if (EFScreenHelper.isLarge())
        {
            width = 133;
        }
        else if (EFScreenHelper.isXLarge())
        {
            width = 157;
        }
        width = (int)EFScreenHelper.dpToPx(this.getResources(), width);

        int height = 74;
        if (EFScreenHelper.isLarge())
        {
            height = 133;
        }
        else if (EFScreenHelper.isXLarge())
        {
            height = 157;
        }
        height = (int)EFScreenHelper.dpToPx(this.getResources(), height);

        RelativeLayout.LayoutParams chipParams = new RelativeLayout.LayoutParams(width, height);
        // Aligning to the parent bottom makes the bottom margin set by setChipPosition act as the
        // chip's height above the bottom edge.
        chipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mChipImageView.setLayoutParams(chipParams);

        this.mChipImageView.setImageResource(R.drawable.lv_chip);

        this.addView(this.mChipImageView);

        // Cards.

        this.loadSerializedCard("JD", this.mJackContainer, 0);
        this.loadSerializedCard("JS", this.mJackContainer, 1);
        this.loadSerializedCard("JC", this.mJackContainer, 2);
        this.loadSerializedCard("JH", this.mJackContainer, 3);
        this.loadSerializedCard("KH", this.mKingContainer, 0);
        this.loadSerializedCard("KS", this.mKingContainer, 1);
        this.loadSerializedCard("KD", this.mKingContainer, 2);
        this.loadSerializedCard("QH", this.mQueenContainer, 0);
        this.loadSerializedCard("QC", this.mQueenContainer, 1);
        this.loadSerializedCard("QS", this.mQueenContainer, 2);
        this.loadSerializedCard("QD", this.mQueenContainer, 3);
    }

    private void populate()
    {
        Point screenSize = EFScreenHelper.screenSize();

        // Shifts each point left by half the width difference so the chip is centred over a
        // container; e.g. a 100 px chip over a 60 px container gives 20, putting the chip's left
        // edge 20 px left of the container's. The jack container's width is used for all three
        // stacks.
        int xCorrection = (this.mChipImageView.getWidth() - this.mJackContainer.getWidth()) / 2;

        int jackContainerLeft = this.mJackContainer.getLeft();
        // Converts each container's top to a distance up from the bottom of the screen, which
        // matches the bottom-margin units of the waypoints.
        int jackContainerBottom = screenSize.y - this.mJackContainer.getTop();

        int kingContainerLeft = this.mKingContainer.getLeft();
        int kingContainerBottom = screenSize.y - this.mKingContainer.getTop();

        int queenContainerLeft = this.mQueenContainer.getLeft();
        int queenContainerBottom = screenSize.y - this.mQueenContainer.getTop();

        // Chip coordinates.

        this.mChipCoordinates = new ArrayList<Point>(7);
        // Waypoint 0 has a bottom margin equal to the screen height, so the chip starts at the
        // left edge with its bottom at the top of a full-screen parent. Waypoints 1, 3 and 5 sit
        // just below each container's top, 2 and 4 are peaks between stacks, and 6 is a high point
        // at the right edge.
        this.mChipCoordinates.add(new Point(0, screenSize.y));
        this.mChipCoordinates.add(new Point(jackContainerLeft-xCorrection, (int)(0.84f*jackContainerBottom)));
        this.mChipCoordinates.add(new Point(jackContainerLeft + (kingContainerLeft-jackContainerLeft)/2-xCorrection, (int)(1.28f*jackContainerBottom)));
        this.mChipCoordinates.add(new Point(kingContainerLeft-xCorrection, (int)(0.88f*kingContainerBottom)));
        this.mChipCoordinates.add(new Point(kingContainerLeft + (queenContainerLeft-kingContainerLeft)/2-xCorrection, (int)(1.51f*kingContainerBottom)));
        this.mChipCoordinates.add(new Point(queenContainerLeft-xCorrection, (int)(0.88f*queenContainerBottom)));
        this.mChipCoordinates.add(new Point(screenSize.x, (int)(1.65f*queenContainerBottom)));

        // Animations.

        this.mChipAnimations = new ArrayList<Animation>(6);

        Point p1, p2;
        AnimationSet set;
        ScaleAnimation scaleAnimation;
        RotateAnimation rotateAnimation;
        TranslateAnimation translateAnimation;

        // Animation 1.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        // Endpoints are read by the current list size, so hop i joins waypoints i and i + 1 only
        // as long as the hops are added in this order.
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        // Passing true makes the set's scale, rotation and translation share one interpolator.
        set = new AnimationSet(true);

        // Scale and rotation pivot on the chip's centre. Within a cycle, each hop starts from the
        // scale and angle the previous hop ended at, so consecutive hops join without a visible
        // jump.
        scaleAnimation = new ScaleAnimation(1f, 1.07f, 1f, 0.82f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(180);
        set.addAnimation(scaleAnimation);

        rotateAnimation = new RotateAnimation(0, 4.18f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(180);
        set.addAnimation(rotateAnimation);

        // The y delta is p1.y - p2.y because y is a bottom margin; for p1.y = 500 and p2.y = 300
        // the chip moves 200 px down the screen.
        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(180);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);

        // Animation 2.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        set = new AnimationSet(true);

        scaleAnimation = new ScaleAnimation(1.07f, 0.98f, 0.82f, 1.09f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        set.addAnimation(scaleAnimation);

        rotateAnimation = new RotateAnimation(4.18f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        set.addAnimation(rotateAnimation);

        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(120);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);

        // Animation 3.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        set = new AnimationSet(true);

        scaleAnimation = new ScaleAnimation(0.98f, 1.22f, 1.09f, 0.88f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        set.addAnimation(scaleAnimation);

        rotateAnimation = new RotateAnimation(0, 2.69f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        set.addAnimation(rotateAnimation);

        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(120);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);

        // Animation 4.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        set = new AnimationSet(true);

        scaleAnimation = new ScaleAnimation(1.22f, 1, 0.88f, 1.13f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        set.addAnimation(scaleAnimation);

        rotateAnimation = new RotateAnimation(2.69f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        set.addAnimation(rotateAnimation);

        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(120);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);

        // Animation 5.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        set = new AnimationSet(true);

        scaleAnimation = new ScaleAnimation(1f, 1.04f, 1.13f, 0.84f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        set.addAnimation(scaleAnimation);

        // This hop goes from the peak between king and queen down onto the queen stack and tilts
        // furthest, to 18.68 degrees; hop 6 unwinds that tilt over a longer 240 ms on the way to
        // the right edge.
        rotateAnimation = new RotateAnimation(0, 18.68f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        set.addAnimation(rotateAnimation);

        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(120);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);

        // Animation 6.

        p1 = this.mChipCoordinates.get(this.mChipAnimations.size());
        p2 = this.mChipCoordinates.get(this.mChipAnimations.size() + 1);

        set = new AnimationSet(true);

        scaleAnimation = new ScaleAnimation(1.04f, 1, 0.84f, 1.14f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(240);
        set.addAnimation(scaleAnimation);

        rotateAnimation = new RotateAnimation(18.68f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(240);
        set.addAnimation(rotateAnimation);

        translateAnimation = new TranslateAnimation(0, p2.x-p1.x, 0, p1.y-p2.y);
        translateAnimation.setDuration(240);
        set.addAnimation(translateAnimation);

        this.mChipAnimations.add(set);
    }

    /**
     * Moves the chip in the layout by rewriting its margins, with x as the left margin and y as
     * the bottom margin, matching the waypoint units. It is applied when a hop ends, because a
     * view animation only moves the drawn image and not the layout position.
     */
    private void setChipPosition(Point position)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.mChipImageView.getLayoutParams();
        params.setMargins(position.x, Integer.MIN_VALUE, Integer.MIN_VALUE, position.y);
        this.mChipImageView.setLayoutParams(params);
    }

    /**
     * Advances the chip one step of its seven-step cycle, and every branch arranges the next call,
     * so the cycle repeats. Index 0 snaps the chip to the start and calls again after 300 ms. Any
     * other index k plays hop k - 1 and, when that hop ends, snaps the layout to waypoint k and
     * calls again.
     */
    private void animateChip()
    {
        if (this.mChipIndex == 0)
        {
            final Point point = this.mChipCoordinates.get(this.mChipIndex);
            this.setChipPosition(point);

            final PTLoaderView self = this;
            Handler handler = new Handler();
            handler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        self.animateChip();
                    }
                },
                300
            );
        }
        else
        {
            final Point point = this.mChipCoordinates.get(this.mChipIndex);
            // The listener is reattached on each pass because the same hop objects are reused
            // every cycle; it captures this pass's target point.
            Animation chipAnimation = this.mChipAnimations.get(this.mChipIndex - 1);

            final PTLoaderView self = this;
            chipAnimation.setAnimationListener(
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
                        self.setChipPosition(point);
                        // By the time this runs, mChipIndex has already been advanced at the end
                        // of the call that started the hop, so this call handles the next step.
                        self.animateChip();
                    }
                }
            );
            this.mChipImageView.startAnimation(chipAnimation);

            ViewGroup targetContainer = null;
            ImageView targetImageView = null;
            int newImageResId = 0;
            ScaleAnimation layoutAnimation = null;
            // Indices 2, 4 and 6 start the hops that leave the jack, king and queen stacks, so
            // that stack squashes as the chip pushes off. Indices 1, 3 and 5 land the chip and
            // squash nothing.
            if (this.mChipIndex == 2)
            {
                targetContainer = this.mJackContainer;
                targetImageView = this.mJackImageView;
                // The stack shows its alternate image while it springs back; the listener below
                // restores the normal image when the 180 ms spring ends.
                targetImageView.setImageResource(R.drawable.lv_jack2);
                newImageResId = R.drawable.lv_jack;
                // The pivot is the horizontal centre and the bottom edge, so the stack starts
                // wider (1.25) and shorter (0.91) and recovers to full size while its base stays
                // in place; the king and queen use milder values.
                layoutAnimation = new ScaleAnimation(1.25f, 1.0f, 0.91f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            }
            else if (this.mChipIndex == 4)
            {
                targetContainer = this.mKingContainer;
                targetImageView = this.mKingImageView;
                targetImageView.setImageResource(R.drawable.lv_king2);
                newImageResId = R.drawable.lv_king;
                layoutAnimation = new ScaleAnimation(1.1f, 1.0f, 0.93f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            }
            else if (this.mChipIndex == 6)
            {
                targetContainer = this.mQueenContainer;
                targetImageView = this.mQueenImageView;
                targetImageView.setImageResource(R.drawable.lv_queen2);
                newImageResId = R.drawable.lv_queen;
                layoutAnimation = new ScaleAnimation(1.08f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            }

            if (targetContainer != null)
            {
                final ImageView tempImageView = targetImageView;
                final int tempResId = newImageResId;
                layoutAnimation.setDuration(180);
                layoutAnimation.setAnimationListener(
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
                            tempImageView.setImageResource(tempResId);
                        }
                    }
                );
                targetContainer.startAnimation(layoutAnimation);
            }
        }

        // Wraps 6 back to 0, so after the hop to the right edge the next call resets the chip to
        // waypoint 0.
        this.mChipIndex = (this.mChipIndex + 1) % 7;
    }

    private void startPulse()
    {
        // Does nothing while already pulsing, so repeated calls don't restart the animation from
        // its first frame.
        if (!this.mPulsing)
        {
            this.mPulsing = true;

            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.pulse);
            this.mImageView.startAnimation(animation);
        }
    }

    @SuppressWarnings("unused")
    private void stopPulse()
    {
        if (this.mPulsing)
        {
            this.mPulsing = false;

            this.mImageView.clearAnimation();
        }
    }

    /**
     * Persistence
     */
    private void loadSerializedCard(String cardName, ViewGroup cardContainer, int index)
    {
        // This runs during onFinishInflate, before layout, so the width comes from the container's
        // declared layout width rather than getWidth(). That layout width must therefore be a
        // fixed pixel size; the right padding is subtracted from it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cardContainer.getLayoutParams();
        float viewWidth = params.width - cardContainer.getPaddingRight();

        PTBlockView cardView = (PTBlockView)((LayoutInflater)
            this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.pt_view_block, this, false);
        // Each card is a square of that width, pushed down by its slot; with a 60 px width, slot 0
        // sits at 60 and slot 3 at 240.
        cardView.setCard(new PTCard(cardName));
        cardView.setEFWidth(viewWidth);
        cardView.setEFHeight(viewWidth);
        cardView.setEFY((index + 1) * viewWidth);
        // Inserting at child index 0 puts each new card first in drawing order, so cards added
        // earlier are drawn over those added later.
        cardContainer.addView(cardView, 0);
    }

    /**
     * Events
     */
    private void startAnimating()
    {
        // The chip loop begins with waypoint 0 and its 300 ms pause, and the pulse runs alongside
        // it.
        this.animateChip();
        this.startPulse();
    }
}
