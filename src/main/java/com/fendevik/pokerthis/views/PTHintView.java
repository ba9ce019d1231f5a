/*
 * Lets the player pick up to three power-ups: taps on two banks of hint buttons fill three slots,
 * the first free and limited to non-premium hints, the others paid from the credit count in
 * mHints. hintButtonPressed filters out round-limited or locked hints, then selectHint and
 * deselectHint keep mSelectedHints, mHints, the slot buttons and bank visibility in step. Info and
 * scoring panels flip in over mContainer and close through the flip delegate callbacks, with
 * mLoading preventing overlap. Done passes the chosen hints and the credits spent to the delegate,
 * or offers one random hint if none were chosen.
 */
package com.fendevik.pokerthis.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.custom_ui.EFButton;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTHint.PTHintType;
import com.fendevik.pokerthis.models.PTUser;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the flip delegate for the info and scoring panels and as the delegate of the no-power-up
 * view, so their close and shop requests come back to this view.
 */
public class PTHintView extends RelativeLayout implements PTHintViewFlipDelegate, PTNoPowerUpView.PTNoPowerUpViewDelegate
{
    /**
     * Host callbacks: the round number is read once in setDelegate, shop requests come from the
     * credit button, locked premium hints and the store dialog, and the final hand-off carries the
     * selected hints with the credits they cost.
     */
    public interface PTHintViewDelegate
    {
        void hintViewOpenShop();
        int hintViewCurrentRound();
        void hintViewCloseWithSelectedHints(ArrayList<PTHintType> selectedHints, int creditsUsed);
    }
    
    /**
     * Number of selection slots; slot 0 is free and the rest cost credits, so loops over paid
     * slots start at 1.
     */
    private static final int PT_MAX_HINTS = 3;
    
    /**
     * mContainer is the panel that flips out, and its parent hosts the info and scoring views;
     * mSelectedView holds the buttons created for selected hints, mBankView the standard hints and
     * mBankView2 the premium ones.
     */
    private ViewGroup mContainer;
    private ViewGroup mSelectedView;
    private ViewGroup mBankView;
    private ViewGroup mBankView2;
    
    private Button mHintCountButton;
    private Button mDoneButton;
    private Button mInfoButton;
    private Button mScoringButton;
    
    private int mHints; // unused hints for the user
    private int mRound; // current round
    
    private boolean mDisableRound23; // disable hints only for rounds 2-3
    private boolean mDisableHintRemoveSuits; // disable removeSuits hint (not unlocked)
    private boolean mDisableHintSpawnWilds; // disable spawnWilds hint (not unlocked)
    private boolean mDisableHintSpawnMultipliers; // disable spawnMultipliers hint (not unlocked)
    
    private boolean mLoading; // true when loading a sheet
    
    private PTHintTooltipView mTooltip; // the one (and only) tooltip
    
    /**
     * Always PT_MAX_HINTS long after onFinishInflate; the index is the slot and NONE marks an
     * empty one, and entries are only replaced with set, so removing one hint never shifts the
     * others.
     */
    private ArrayList<PTHintType> mSelectedHints; // the currently selected hints
    private PTHintViewDelegate mDelegate;
    
    public PTHintView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public PTHintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public PTHintView(Context context)
    {
        super(context);
    }
    
    /**
     * Must be called after inflation: it stores the round before updateFromUser so mDisableRound23
     * is computed from it, and updateFromUser reads the slot list and count button built in
     * onFinishInflate.
     */
    public void setDelegate(PTHintViewDelegate delegate)
    {
        mDelegate = delegate;
        
        mRound = mDelegate.hintViewCurrentRound();
        
        updateFromUser();
    }
    
    public Button getInfoButton()
    {
        return mInfoButton;
    }
    
    public Button getScoringButton()
    {
        return mScoringButton;
    }
    
    @Override
    protected void onFinishInflate()
    {
        // Binds the child views and buttons, tags each bank button with its hint type by child
        // position, and fills the three slots with NONE.
        super.onFinishInflate();
        
        mContainer = (ViewGroup)findViewById(R.id.container);
        mSelectedView = (ViewGroup)findViewById(R.id.selected_view);
        
        mBankView = (ViewGroup)findViewById(R.id.bank_view);
        mBankView2 = (ViewGroup)findViewById(R.id.bank_view2);
        
        setUpHintCountButton();
        setUpDoneButton();
        setUpInfoButton();
        setUpScoringButton();
        
        // Tags are assigned by child order, so the standard bank in the layout must list its
        // buttons in this order and have no more than five children, or the index runs past the
        // array.
        PTHintType[] bankTags = new PTHintType[]{
                PTHintType.EXTEND_TIME,
                PTHintType.NEW_BOARD,
                PTHintType.REVEAL,
                PTHintType.UPGRADE_MULTIPLIERS,
                PTHintType.SWAP};
        
        int count = mBankView.getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            Button button = (Button)mBankView.getChildAt(i);
            button.setTag(bankTags[i]);
            
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PTHintView.this.hintButtonPressed(v);
                }
            });
            
            // Shows the description tooltip while a finger is down and hides it on release or
            // cancel; returning false leaves the event unconsumed, so the click listener still
            // fires.
            button.setOnTouchListener(new OnTouchListener()
            {    
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean didTouchEvent = false;
                    
                    switch(event.getActionMasked())
                    {
                    case MotionEvent.ACTION_DOWN:
                        PTHintView.this.showTooltip(v);
                        break;
                        
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        PTHintView.this.hideTooltip(v);
                        break;
                    }
                    
                    return didTouchEvent;
                }
            });
        }
        
        // Same scheme for the premium bank: at most three children, in this order.
        PTHintType[] premiumBankTags = new PTHintType[]{
                PTHintType.REMOVE_SUITS,
                PTHintType.SPAWN_WILDS,
                PTHintType.SPAWN_MULTIPLIERS
                };
        
        count = mBankView2.getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            Button button = (Button)mBankView2.getChildAt(i);
            button.setTag(premiumBankTags[i]);
            
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PTHintView.this.hintButtonPressed(v);
                }
            });
            
            // Same press-and-hold tooltip handling as the standard bank.
            button.setOnTouchListener(new OnTouchListener()
            {    
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean didTouchEvent = false;
                    
                    switch(event.getActionMasked())
                    {
                    case MotionEvent.ACTION_DOWN:
                        PTHintView.this.showTooltip(v);
                        break;
                        
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        PTHintView.this.hideTooltip(v);
                        break;
                    }
                    
                    return didTouchEvent;
                }
            });
        }
        
        // Filled here so that setDelegate, and the updateFromUser it calls, find three slots to
        // read.
        mSelectedHints = new ArrayList<PTHintType>(PT_MAX_HINTS);
        
        for(int i = 0; i < PT_MAX_HINTS; i++)
        {
            mSelectedHints.add(PTHintType.NONE);
        }
    }
    
    private void setUpHintCountButton()
    {
        mHintCountButton = (Button)findViewById(R.id.hint_count_button);
        mHintCountButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PTHintView.this.hintCountButtonPressed(v);
            }
        });
    }
    
    private void setUpDoneButton()
    {
        mDoneButton = (Button)findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PTHintView.this.doneButtonPressed(v);
            }
        });
    }
    
    private void setUpInfoButton()
    {
        mInfoButton = (Button)findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PTHintView.this.infoButtonPressed(v);
            }
        });
    }
    
    private void setUpScoringButton()
    {
        mScoringButton = (Button)findViewById(R.id.scoring_button);
        mScoringButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PTHintView.this.scoringButtonPressed(v);
            }
        });
    }
    
    /**
     * Finds the bank button tagged with hintType, searching only the bank its premium flag points
     * to; returns null if no child carries that tag. Enum constants are singletons, so == on the
     * tag is enough.
     */
    private Button buttonForHint(PTHintType hintType)
    {
        Button button;
        Button correctButton = null;
        
        if(hintType.isPremium)
        {
            int count = mBankView2.getChildCount();
            
            for(int i = 0; i < count; i++)
            {
                button = (Button)mBankView2.getChildAt(i);
                
                if(button.getTag() == hintType)
                {
                    correctButton = button;
                    break;
                }
            }
        }
        else
        {
            int count = mBankView.getChildCount();
            
            for(int i = 0; i < count; i++)
            {
                button = (Button)mBankView.getChildAt(i);
                
                if(button.getTag() == hintType)
                {
                    correctButton = button;
                    break;
                }
            }
        }
        
        return correctButton;
    }
    
    /**
     * Toggles a hint: if it already sits in a slot it is deselected; otherwise it goes into the
     * first empty slot it qualifies for. Slot 0 takes only non-premium hints and costs nothing;
     * slots 1 and 2 take the hint only when credits() is at most mHints. Example: mHints 3, all
     * slots empty, premium hint with credits() 2: slot 0 is skipped, slot 1 is taken, and mHints
     * drops to 1.
     */
    private void selectHint(PTHintType hintType)
    {
        boolean addHint = false;
        boolean showNotEnoughCredits = false;
        
        int hintSlot = -1;
        int cost = 0;
        
        // The loop visits every slot instead of stopping at the first empty one, so a hint already
        // placed in a later slot is still found and toggled off.
        for(int i = 0; i < PT_MAX_HINTS; i++)
        {
            PTHintType selectedHintType = mSelectedHints.get(i);
            
            if(selectedHintType == hintType)
            {
                // we need to deselect the hint
                deselectHint(hintType);
                // Clears any slot picked earlier in the loop; with slot 0 empty and the hint in
                // slot 1, the hint would otherwise be put back into slot 0 right after being
                // removed.
                hintSlot = -1;
                
                break;
            }
            else
            {
                if(selectedHintType == PTHintType.NONE)
                {
                    // Only the first qualifying empty slot is taken; once hintSlot is set, later
                    // empty slots are ignored.
                    if(hintSlot == -1)
                    {
                        if(i == 0)
                        {
                            // A premium hint leaves hintSlot at -1 here, so the next empty slot is
                            // considered instead.
                            if(!hintType.isPremium)
                            {
                                hintSlot = 0;
                                addHint = true;
                            }
                        }
                        else
                        {
                            int credits = hintType.credits();
                            
                            if(credits <= mHints)
                            {
                                hintSlot = i;
                                cost = credits;
                                addHint = true;
                            }
                            else
                            {
                                // Only flagged here; the dialog is raised after the loop, and only
                                // when no slot ended up chosen.
                                showNotEnoughCredits = true;
                            }
                        }
                    }
                }
            }
        }
        
        if(showNotEnoughCredits && hintSlot == -1)
        {
            // Visit Store goes through hintViewFlipOpenShop to the delegate's hintViewOpenShop,
            // while Cancel has no listener and only dismisses the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
            alertDialog.setTitle("Not enough credits.");
            alertDialog.setMessage("You don't have enough credits to equip this Power-Up. You can get more credits from the store.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
            
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Visit Store", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int thisButton)
                {
                    PTHintView.this.hintViewFlipOpenShop();
                }
            });
                
            alertDialog.show(); 
        }
        else
        {
            if(addHint && hintSlot > -1)
            {
                // Sound resource names are 1-based: slot 0 plays raw resource hint_select1 and
                // slot 2 plays hint_select3.
                String soundName = "hint_select" + Integer.toString(hintSlot + 1);
                
                int soundId = getResources().getIdentifier(soundName, "raw", this.getContext().getPackageName());
                EFSoundManager.playSound(soundId);
                
                mSelectedHints.set(hintSlot, hintType);
                // cost stays 0 for slot 0, so the free slot leaves mHints unchanged.
                mHints -= cost;
                
                mHintCountButton.setText(Integer.toString(mHints));
                
                // A new button stands for the selection in mSelectedView, tagged with the same
                // hint type so deselectHint can find it and a tap on it deselects that hint.
                EFButton hintButton = new EFButton(this.getContext());
                hintButton.setTag(hintType);
                
                hintButton.setNormalBgResId(hintType.imageResId);
                
                this.mSelectedView.addView(hintButton);
                
                Resources resources = getResources();
                
                int selectedHintSize;
                int xOffset;
                int yOffset;
                
                // Offsets and size are chosen in dp per slot and screen class, then converted to
                // pixels; slot 1 on a normal screen, for example, sits 90dp from the left and 49dp
                // from the top and is 37dp square. isLarge is tested before isXLarge, so a screen
                // reporting both gets the large values.
                if(hintSlot == 0)
                {
                    xOffset = 30;
                    
                    if(EFScreenHelper.isLarge())
                    {
                        xOffset = 54;
                    }
                    else if(EFScreenHelper.isXLarge())
                    {
                        xOffset = 64;
                    }
                }
                else if(hintSlot == 1)
                {
                    xOffset = 90;
                    
                    if(EFScreenHelper.isLarge())
                    {
                        xOffset = 162;
                    }
                    else if(EFScreenHelper.isXLarge())
                    {
                        xOffset = 191;
                    }
                }
                else
                {
                    xOffset = 146;
                    
                    if(EFScreenHelper.isLarge())
                    {
                        xOffset = 263;
                    }
                    else if(EFScreenHelper.isXLarge())
                    {
                        xOffset = 310;
                    }
                }
                
                xOffset = (int)EFScreenHelper.dpToPx(resources, xOffset);
                
                yOffset = 49;
                
                if(EFScreenHelper.isLarge())
                {
                    yOffset = 88;
                }
                else if(EFScreenHelper.isXLarge())
                {
                    yOffset = 104;
                }
                
                yOffset = (int)EFScreenHelper.dpToPx(resources, yOffset);
                
                selectedHintSize = 37;
                
                if(EFScreenHelper.isLarge())
                {
                    selectedHintSize = 67;
                }
                else if(EFScreenHelper.isXLarge())
                {
                    selectedHintSize = 78;
                }
                
                selectedHintSize = (int)EFScreenHelper.dpToPx(resources, selectedHintSize);
                
                setButtonLayoutParams(hintButton, xOffset, yOffset, selectedHintSize, selectedHintSize);
                
                hintButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        PTHintView.this.selectedHintButtonPressed(v);
                    }
                });
                
                // animation for hint button popping open
                Animation popAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.pop_open);
                hintButton.startAnimation(popAnimation);
                
                // hide the hint button that was selected
                EFButton originalHintButton = (EFButton)buttonForHint(hintType);
                // Hiding the bank button keeps the hint from being picked from the bank while it
                // sits in a slot; deselectHint makes it visible again.
                originalHintButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Empties the slot holding hintType, refunds its credits unless it was the free slot 0,
     * shrinks and removes its slot button, and shows its bank button again; nothing happens if no
     * slot holds the hint. Example: a hint with credits() 2 removed from slot 2 while mHints is 1
     * brings mHints back to 3.
     */
    private void deselectHint(final PTHintType hintType)
    {
        int hintSlot = -1;
        
        for(int i = 0; i < PT_MAX_HINTS; i++)
        {
            PTHintType hintTypeAtSlot = mSelectedHints.get(i);
            
            if(hintTypeAtSlot == hintType)
            {
                hintSlot = i;
                break;
            }
        }
        
        if(hintSlot > -1)
        {
            String soundName = "hint_deselect" + Integer.toString(hintSlot + 1);
            int soundId = getResources().getIdentifier(soundName, "raw", this.getContext().getPackageName());
            EFSoundManager.playSound(soundId);
            
            mSelectedHints.set(hintSlot, PTHintType.NONE);
            
            int refunds = 0;
            
            // don't add first hint back
            if(hintSlot > 0)
            {
                refunds = hintType.credits();
            }
            
            mHints += refunds;
            mHintCountButton.setText(Integer.toString(mHints));
            
            // Matches the slot button by tag; selectHint never places a hint in two slots, so the
            // first match is the right one and the loop stops.
            int count = mSelectedView.getChildCount();
            
            for(int i = 0; i < count; i++)
            {
                final Button button = (Button)mSelectedView.getChildAt(i);
                
                if(button.getTag().equals(hintType))
                {
                    Animation shrinkAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.shrink_close);
                    shrinkAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        public void onAnimationStart(Animation animation)
                        {
                            
                        }
                        
                        public void onAnimationRepeat(Animation animation)
                        {
                            
                        } 
                        
                        public void onAnimationEnd(Animation animation)
                        {
                            // Removal is posted instead of done inside the animation callback,
                            // which defers the change to the child list of mSelectedView until
                            // after the callback returns.
                            mSelectedView.post(new Runnable()
                            { 
                                public void run()
                                {
                                    mSelectedView.removeView(button);
                                }
                            });
                        }
                    });
                    
                    button.startAnimation(shrinkAnimation);
                    
                    break;
                }
            }
            
            // show the original hint button that was deselected
            Button originalHintButton = buttonForHint(hintType);
            originalHintButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Recomputes spendable credits and enabled states from the current user; it is public and
     * keeps the current selection, so it can be run again to resync. Credits are the user's hints
     * minus credits() of the hints in slots 1 and 2: with 5 hints and a 2-credit hint in slot 1,
     * the count shows 3.
     */
    public void updateFromUser()
    {
        PTUser user = (PTUser)EFConfig.getUser();
        
        mHints = user.getHints();
        
        // adjust hint count based on selected hints (deduct the credit cost)
        for(int i = 1; i < PT_MAX_HINTS; i++)
        {
            PTHintType hintType = mSelectedHints.get(i);
            
            if(hintType != PTHintType.NONE)
            {
                mHints -= hintType.credits();
            }
        }
        
        mHintCountButton.setText(Integer.toString(mHints));
        
        // Round-limited hints are disabled while the round is below 2; their icons switch to
        // disabled drawables, but the buttons stay clickable and hintButtonPressed ignores them.
        mDisableRound23 = mRound < 2;
        
        // Each premium hint stays disabled until the user has unlocked it; a tap on a locked one
        // opens the shop instead.
        mDisableHintRemoveSuits = !user.getUnlockedHintRemoveSuits();
        mDisableHintSpawnWilds = !user.getUnlockedHintSpawnWilds();
        mDisableHintSpawnMultipliers = !user.getUnlockedHintSpawnMultipliers();
        
        int count = mBankView.getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            EFButton button = (EFButton)mBankView.getChildAt(i);
            
            if(button.getTag() == PTHintType.UPGRADE_MULTIPLIERS)
            {
                button.setNormalBgResId(mDisableRound23 ? R.drawable.hv_upgrade_multipliers_icon_disabled : R.drawable.hv_upgrade_multipliers_icon);
            }
            else if(button.getTag() == PTHintType.SWAP)
            {
                button.setNormalBgResId(mDisableRound23 ? R.drawable.hv_swap_icon_disabled : R.drawable.hv_swap_icon);
            }
        }
        
        count = mBankView2.getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            EFButton button = (EFButton)mBankView2.getChildAt(i);
            
            if(button.getTag() == PTHintType.REMOVE_SUITS)
            {
                button.setNormalBgResId(mDisableHintRemoveSuits ? R.drawable.hv_remove_suits_icon_disabled : R.drawable.hv_remove_suits_icon);
            }
            else if(button.getTag() == PTHintType.SPAWN_WILDS)
            {
                button.setNormalBgResId(mDisableHintSpawnWilds ? R.drawable.hv_spawn_wilds_icon_disabled : R.drawable.hv_spawn_wilds_icon);
            }
            else if(button.getTag() == PTHintType.SPAWN_MULTIPLIERS)
            {
                button.setNormalBgResId(mDisableHintSpawnMultipliers ? R.drawable.hv_spawn_multipliers_icon_disabled : R.drawable.hv_spawn_multipliers_icon);
            }
        }
    }
    
    private void hintCountButtonPressed(View v)
    {
        mDelegate.hintViewOpenShop();
    }
    
    /**
     * Filters bank taps: disabled round-limited hints are ignored, locked premium hints open the
     * shop, and everything else goes to selectHint. showTooltip applies the same conditions to
     * mark its tooltip disabled.
     */
    private void hintButtonPressed(View v)
    {
        Button button = (Button)v;
        PTHintType hintType = (PTHintType)button.getTag();
        
        if(mDisableRound23 && hintType.isRound23Only)
        {
            // do nothing
        }
        else if(mDisableHintRemoveSuits && (hintType == PTHintType.REMOVE_SUITS))
        {
            mDelegate.hintViewOpenShop();
        }
        else if(mDisableHintSpawnWilds && (hintType == PTHintType.SPAWN_WILDS))
        {
            mDelegate.hintViewOpenShop();
        }
        else if(mDisableHintSpawnMultipliers && (hintType == PTHintType.SPAWN_MULTIPLIERS))
        {
            mDelegate.hintViewOpenShop();
        }
        else
        {
            // do real hint
            selectHint(hintType);
        }
    }
    
    private void scoringButtonPressed(View v)
    {
        // mLoading stops a second panel from being inflated while one is open or flipping; it is
        // cleared only at the end of the expand animation in hintViewFlipClose.
        if(!mLoading)
        {
            mLoading = true;
            
            LayoutInflater inflater = (LayoutInflater)(this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            
            // Inflating with this as root but without attaching gives the panel layout params;
            // showFlipView then adds it to the parent of mContainer.
            PTScoringView scoringView = (PTScoringView)inflater.inflate(R.layout.pt_view_scoring, PTHintView.this, false);
            scoringView.setDelegate(this);
            
            showFlipView(scoringView);
        }
    }
    
    private void infoButtonPressed(View v)
    {
        if(!mLoading)
        {
            mLoading = true;
            
            LayoutInflater inflater = (LayoutInflater)(this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            
            PTHintInfoView hintInfoView = (PTHintInfoView)inflater.inflate(R.layout.pt_view_hint_info, PTHintView.this, false);
            hintInfoView.setDelegate(this);
            
            showFlipView(hintInfoView);
        }
    }
    
    /**
     * Card-flip transition: mContainer scales horizontally from full width to a tenth about its
     * centre over 100 ms and is then hidden; the new view, added to the parent of mContainer,
     * appears when its own expand starts after a 100 ms offset, so the two halves run back to back
     * for 200 ms in total.
     */
    private void showFlipView(final View view)
    {
        // Kept invisible until the expand animation starts, so it does not show at full size while
        // the container is still shrinking.
        view.setVisibility(View.INVISIBLE);
        
        ViewGroup menuFrame = (ViewGroup)mContainer.getParent();
        
        menuFrame.addView(view);
        
        // Shrink current view in Y until gone
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        shrinkAnimation.setDuration(100);
        
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            public void onAnimationRepeat(Animation animation)
            {
                
            } 
            
            public void onAnimationEnd(Animation animation)
            {
                mContainer.setVisibility(View.INVISIBLE);
            }
        });
        
        mContainer.startAnimation(shrinkAnimation);
        
        // Expand new view in Y
        ScaleAnimation expandAnimation = new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setStartOffset(100);
        expandAnimation.setDuration(100);
        
        expandAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                view.setVisibility(View.VISIBLE);
            }
            
            public void onAnimationRepeat(Animation animation)
            {
                
            } 
            
            public void onAnimationEnd(Animation animation)
            {
                
            }
        });
        
        view.startAnimation(expandAnimation);
        
        EFSoundManager.playSound(R.raw.whip_in);
    }
    
    private void selectedHintButtonPressed(View v)
    {
        // Tapping a slot button always deselects its hint, whichever slot it is in.
        Button button = (Button)v;
        PTHintType hintType = (PTHintType)button.getTag();
        
        deselectHint(hintType);
    }
    
    private void closeWithSelectedHints(ArrayList<PTHintType> selectedHints)
    {
        // Credits used is the user's stored count minus the remaining mHints; 5 stored and 2 left
        // reports 3 used. The user's stored count is not changed here.
        EFUser user = EFConfig.getUser();
        
        mDelegate.hintViewCloseWithSelectedHints(selectedHints, user.getHints() - mHints);
    }
    
    private void doneButtonPressed(View v)
    {
        // mLoading is set and not cleared on this path, so further Done, Info and Scoring taps are
        // ignored once closing starts. Hints are collected in slot order, skipping empty slots.
        if(!mLoading)
        {
            mLoading = true;
            
            final ArrayList<PTHintType> selectedHints = new ArrayList<PTHintType>();
            
            for(PTHintType hintType : mSelectedHints)
            {
                if(hintType != PTHintType.NONE)
                {
                    selectedHints.add(hintType);
                }
            }
            
            // With nothing chosen, the panel hides and a random single hint is offered instead.
            // Before round 2 only indices 0 to 2 are drawn, which rules out SWAP and
            // UPGRADE_MULTIPLIERS.
            if(selectedHints.size() == 0)
            {
                this.setVisibility(View.GONE);
                
                int noPowerIndex = new Random().nextInt(mDisableRound23 ? 3 : 5);
                PTHintType noPowerHintType = null;
                
                if(noPowerIndex == 0) noPowerHintType = PTHintType.EXTEND_TIME;
                else if(noPowerIndex == 1) noPowerHintType = PTHintType.NEW_BOARD;
                else if(noPowerIndex == 2) noPowerHintType = PTHintType.REVEAL;
                else if(noPowerIndex == 3) noPowerHintType = PTHintType.SWAP;
                else if(noPowerIndex == 4) noPowerHintType = PTHintType.UPGRADE_MULTIPLIERS;
                
                // This view is hidden and the no-power-up view is added to the same parent; its
                // choice comes back through noPowerUpViewCloseWithSelectedHint.
                ViewGroup menuFrame = (ViewGroup)this.getParent();
                
                LayoutInflater inflater = (LayoutInflater)(this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                
                PTNoPowerUpView noPowerUpView = (PTNoPowerUpView)inflater.inflate(R.layout.pt_view_no_power_up, menuFrame, false);
                noPowerUpView.setHintType(noPowerHintType);
                noPowerUpView.setDelegate(this);
                
                menuFrame.addView(noPowerUpView);
            }
            else
            {
                closeWithSelectedHints(selectedHints);
            }
        }
    }
    
    private void showTooltip(View v)
    {
        // Creates the single tooltip on first use, then positions it, marks it disabled or not,
        // and fills in the text for the pressed bank button. The offset centres it horizontally
        // over the button (tooltip width 200 and button width 60 give -100 + 30 = -70) and raises
        // it by its own height plus 2dp, and EFViewHelper.pointRelativeToAncestor turns that
        // offset from v into the point used against mContainer for the margins.
        PTHintType hintType = (PTHintType)v.getTag();
        
        if(mTooltip == null)
        {
            LayoutInflater inflater = (LayoutInflater)(this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            mTooltip = (PTHintTooltipView)inflater.inflate(R.layout.pt_view_hint_tooltip, this, false); 
            
            this.addView(mTooltip);
        }
        
        Resources resources = getResources();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTooltip.getLayoutParams();
        // Uses the width and height stored in the layout params rather than measured size, so
        // placement works before the tooltip has been laid out.
        int tooltipWidth = layoutParams.width;
        int tooltipHeight = layoutParams.height;
        
        Point point = EFViewHelper.pointRelativeToAncestor(-tooltipWidth/2 + v.getWidth()/2,
                                                           -tooltipHeight - (int)EFScreenHelper.dpToPx(resources, 2),
                                                           v, mContainer);
        
        layoutParams.setMargins(point.x, point.y, Integer.MIN_VALUE, Integer.MIN_VALUE);
        
        mTooltip.setLayoutParams(layoutParams);
        
        boolean tooltipDisabled = (mDisableRound23 && hintType.isRound23Only) || 
                                  (mDisableHintRemoveSuits && (hintType == PTHintType.REMOVE_SUITS)) ||
                                  (mDisableHintSpawnWilds && (hintType == PTHintType.SPAWN_WILDS)) ||
                                  (mDisableHintSpawnMultipliers && (hintType == PTHintType.SPAWN_MULTIPLIERS));
        
        mTooltip.setDisabled(tooltipDisabled);
        
        mTooltip.getTextView().setText(hintType.description);
        mTooltip.setVisibility(View.VISIBLE);
    }
    
    private void hideTooltip(View v)
    {
        // The tooltip exists by now because showTooltip, which creates it, runs on ACTION_DOWN
        // before the release or cancel.
        mTooltip.setVisibility(View.GONE);
    }
    
    private void setButtonLayoutParams(View itemView,
                                       int leftMargin, int topMargin,
                                       int width, int height)
    {
        // Sets the left and top margins and the size on the view's existing RelativeLayout params
        // while keeping its right and bottom margins; does nothing if the view has no params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)itemView.getLayoutParams();
        
        if(layoutParams != null)
        {
            layoutParams.setMargins(leftMargin, topMargin,
                                    layoutParams.rightMargin,
                                    layoutParams.bottomMargin);
            
            layoutParams.width = width;
            layoutParams.height = height;
            
            itemView.setLayoutParams(layoutParams);
        }
    }
    
    // PTHintViewFlipDelegate
    
    public void hintViewFlipClose(final View view)
    {
        // Shrink current view in Y until gone
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        // Reverse of showFlipView: the panel shrinks horizontally and is removed from its parent
        // after 100 ms; mContainer becomes visible when its expand starts at 100 ms, and mLoading
        // is cleared only when that expand ends, which lets Info, Scoring and Done work again.
        shrinkAnimation.setDuration(100);
        
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            public void onAnimationRepeat(Animation animation)
            {
                
            } 
            
            public void onAnimationEnd(Animation animation)
            {
                final ViewGroup menuFrame = (ViewGroup)view.getParent();
                
                // Posted so the panel is removed from its parent after the animation callback
                // returns.
                menuFrame.post(new Runnable()
                { 
                    public void run()
                    {
                        menuFrame.removeView(view);
                    }
                });
            }
        });
        
        view.startAnimation(shrinkAnimation);
        
        // Expand new view in Y
        ScaleAnimation expandAnimation = new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setStartOffset(100);
        expandAnimation.setDuration(100);
        
        expandAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                mContainer.setVisibility(View.VISIBLE);
            }
            
            public void onAnimationRepeat(Animation animation)
            {
                
            } 
            
            public void onAnimationEnd(Animation animation)
            {
                mLoading = false;
            }
        });
        
        mContainer.startAnimation(expandAnimation);
        
        EFSoundManager.playSound(R.raw.whip_out);
    }
    
    public void hintViewFlipOpenShop()
    {
        // Used by the flip panels and by the store dialog in selectHint; it only forwards to the
        // host delegate.
        mDelegate.hintViewOpenShop();
    }
    
    // PTNoPowerUpViewDelegate
    
    public void noPowerUpViewCloseWithSelectedHint(PTHintType hintType)
    {
        // The single hint from the no-power-up view is wrapped in a list and closed through the
        // same path as Done, so creditsUsed is 0 when no paid slot is filled and the user's count
        // matches the last updateFromUser.
        ArrayList<PTHintType> selectedHints = new ArrayList<PTHintType>(1);
        selectedHints.add(hintType);
        
        closeWithSelectedHints(selectedHints);
    }
}
