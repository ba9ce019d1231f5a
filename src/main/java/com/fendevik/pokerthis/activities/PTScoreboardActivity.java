/*
 * Runs the scoreboard shown between rounds of a poker game and, after the last round, the animated
 * result screen. Once the first layout pass finishes, it fills in both players' pictures, names,
 * win counts and score totals. When the list adapter reports that it has rendered, it highlights
 * the current round, tallies the totals upward with a looping sound and pops in the Next button.
 * Next either opens the game screen for the next queued round or reports the finished turn to the
 * backend. If the game is final, a chain of animations shows a win, lose or tie layout with Play
 * Again and Later buttons. A shared mLoading flag keeps these backend requests and screen changes
 * from being started twice.
 */
package com.fendevik.pokerthis.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFScreenActivity;
import com.fendevik.ef_android_framework.custom_ui.EFButton;
import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.adapters.PTScoreboardActivityAdapter;
import com.fendevik.pokerthis.cells.PTRoundCell;
import com.fendevik.pokerthis.models.PTGameScreen;
import com.fendevik.pokerthis.models.PTScoreboardScreen;
import com.fendevik.pokerthis.models.PTScreenQueue;
import com.fendevik.pokerthis.views.PTPicView;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scoreboard adapter's delegate, so the adapter's rendered callback is what starts the
 * round animation.
 */
public class PTScoreboardActivity extends EFScreenActivity implements PTScoreboardActivityAdapter.PTScoreboardActivityAdapterDelegate {

    /**
     * Paths relative to the backend loader's base. The end path is POSTed with the turn's results,
     * and the start path is fetched with GET to begin a new turn.
     */
    private static final String PT_END_GAME_TURN_PATH = "/games/turn/end";
    private static final String PT_START_GAME_TURN_PATH = "/games/turn/start";

    /**
     * Set through setScreen and read for names, pictures, win counts, per-round scores, the game
     * id and the final flag.
     */
    private PTScoreboardScreen mScreen;

    /**
     * Totals built in populate by summing every per-round score that is not -1. Each starts at
     * zero and is only added to, so populate must run once.
     */
    private int mTotalScore;
    private int mOpponentTotalScore;
    /**
     * Values currently shown in the two total text views. They start at the totals before the last
     * counted round and climb toward the full totals while the tally runs.
     */
    private int mDisplayScore;
    private int mOpponentDisplayScore;
    /**
     * User total minus opponent total. A positive value means a win, a negative value a loss and
     * zero a tie; the final pulse, ribbon, cards and decorations all branch on this sign.
     */
    private int mScoreDifference;
    /**
     * Only its sign is used: positive jiggles the user's picture, negative the opponent's, and
     * zero neither, once the round highlight finishes.
     */
    private int mRoundScoreDifference;

    /**
     * True while a turn request or screen change is pending, so repeated Next or Play Again
     * presses send nothing. The failure callbacks, the Play Again finally block and finalScore set
     * it back to false.
     */
    private boolean mLoading;
    /**
     * Makes startFinalPulse and stopFinalPulse act only on a change of state, so the pulse is
     * never started twice or cleared when it is not running.
     */
    private boolean mPulsing;

    private RelativeLayout mBarView;
    private ImageView mTitleImageView;
    private ImageView mBorderImageView;
    private PTPicView mPicView;
    private TextView mNameTextView;
    private TextView mWinsTextView;
    private PTPicView mPicView2;
    private TextView mNameTextView2;
    private TextView mWinsTextView2;

    private ImageView mRoundsImageView;
    private RelativeLayout mListViewContainer;
    private ImageView mListViewBgImageView;
    private ListView mListView;

    private TextView mTotalScoreTextView;
    private TextView mTotalScoreTextView2;

    private Button mNextButton;

    private PTScoreboardActivityAdapter mAdapter;

    /**
     * Fixed id given to the result text image inside the final text container. The card images use
     * it as their LEFT_OF and RIGHT_OF anchor.
     */
    private static final int FINAL_TEXT_VIEW_ID = 999;

    public PTScoreboardScreen getScreen() {
        return mScreen;
    }

    /**
     * Read only when the round highlight completes inside animate. A value set after that point
     * does not change which picture jiggles.
     */
    public void setRoundScoreDifference(int roundScoreDifference) {
        mRoundScoreDifference = roundScoreDifference;
    }

    @Override
    protected void onCreateCallback() {
        // The layout is set before the superclass callback runs, so the view hierarchy already
        // exists when that callback executes.
        setContentView(R.layout.pt_activity_scoreboard);

        super.onCreateCallback();

        mBarView = (RelativeLayout) findViewById(R.id.bar_view);
        mTitleImageView = (ImageView) findViewById(R.id.title_image_view);
        mBorderImageView = (ImageView) findViewById(R.id.border_image_view);
        mPicView = (PTPicView) findViewById(R.id.pic_view);
        // The user's picture gets the red style and the opponent's the black one; the final star
        // images are later added into these same views.
        mPicView.setRedStyle();
        mNameTextView = (TextView) findViewById(R.id.name_text_view);
        mWinsTextView = (TextView) findViewById(R.id.wins_text_view);
        mPicView2 = (PTPicView) findViewById(R.id.pic_view2);
        mPicView2.setBlackStyle();
        mNameTextView2 = (TextView) findViewById(R.id.name_text_view2);
        mWinsTextView2 = (TextView) findViewById(R.id.wins_text_view2);

        mRoundsImageView = (ImageView) findViewById(R.id.rounds_image_view);

        mListViewContainer = (RelativeLayout) findViewById(R.id.list_view_container);
        mListViewBgImageView = (ImageView) findViewById(R.id.list_view_bg_image_view);
        mTotalScoreTextView = (TextView) findViewById(R.id.total_score_text_view);
        mTotalScoreTextView2 = (TextView) findViewById(R.id.total_score_text_view2);

        mNextButton = (Button) findViewById(R.id.next_button);

        // The adapter is attached here. When it reports that it has rendered, animate starts, and
        // animate reads the totals that populate fills in.
        setUpListView();

        // Position list layout properly
        getRootViewGroup().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This splits the free vertical space between the wins text and the Next button,
                // and gives a third of it to the list's top margin. For example, with the button
                // top at 900, the wins bottom at 300 and the container 450 tall, the margin is
                // (900 - 300 - 450) / 3 = 50 px.
                int topMargin = mNextButton.getTop() - mWinsTextView.getBottom() - mListViewContainer.getHeight();
                topMargin /= 3;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mListViewContainer.getLayoutParams();
                layoutParams.topMargin = topMargin;
                mListViewContainer.setLayoutParams(layoutParams);

                // Populate runs only after layout, so the views it fills are in place and the
                // margin above has been applied.
                populate();

                // Removing the listener keeps later layout passes from calling populate again,
                // which would add the scores into the total fields a second time.
                EFViewHelper.removeOnGlobalLayoutListener(getRootViewGroup().getViewTreeObserver(), this);
            }
        });
    }

    @Override
    protected void setScreen(EFScreen screen) {
        // The cast throws a ClassCastException if the queue hands this activity any screen that is
        // not a PTScoreboardScreen.
        mScreen = (PTScoreboardScreen) screen;
    }

    @Override
    protected void followScreenQueue() {
        // A null next screen means the turn's queued screens are used up, so the turn is reported
        // to the backend. A game screen opens the game activity and closes this one.
        EFScreen nextScreen = mScreenQueue.nextScreen();

        if (nextScreen == null) {
            endTurn();
        } else  if (nextScreen instanceof PTGameScreen) {
            Intent intent = new Intent(this, PTGameActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch skips the tally: each display value jumps to one below its total. The next
        // tally tick then still enters its branch, adds the last point and writes the final value
        // into the text view. If the value were set to the total directly, that branch would be
        // skipped and the text would keep showing the old number.
        if (mDisplayScore < mTotalScore) {
            mDisplayScore = mTotalScore-1;
        }
        if (mOpponentDisplayScore < mOpponentTotalScore) {
            mOpponentDisplayScore = mOpponentTotalScore-1;
        }

        // Returning true consumes every touch that reaches the activity.
        return true;
    }

    private void setUpListView() {
        mListView = (ListView) findViewById(R.id.list_view);

        setUpAdapter();
    }

    private void setUpAdapter() {
        // The adapter receives both this activity and the list view. Setting the delegate before
        // attaching the adapter means the rendered callback already has a receiver.
        mAdapter = new PTScoreboardActivityAdapter(this, mListView);
        mAdapter.setDelegate(this);
        mListView.setAdapter(mAdapter);
    }

    private void populate() {
        // The user's own picture and name come from the global config user, while the opponent's
        // come from the screen model.
        EFUser user = EFConfig.getUser();
        mPicView.setImageFromUrl(user.getPic());
        mNameTextView.setText(user.getName());

        mPicView2.setImageFromUrl(mScreen.getOpponentPic());
        mNameTextView2.setText(mScreen.getOpponentName());

        updateWinTextView(mWinsTextView, mScreen.getWins());
        updateWinTextView(mWinsTextView2, mScreen.getOpponentWins());

        int totalScore = 0;
        int oppTotalScore = 0;
        // While summing, totalScore keeps the running total as it was before the last score that
        // is not -1. For example, with scores [20, 35, -1], mTotalScore ends at 55 and totalScore
        // at 20, so the tally later counts from 20 up to 55. If every score is -1, both values
        // stay 0.
        for (Integer integer : mScreen.getScores()) {
            if (integer != -1) {
                totalScore = mTotalScore;
                mTotalScore += integer;
            }
        }
        for (Integer integer : mScreen.getOpponentScores()) {
            if (integer != -1) {
                oppTotalScore = mOpponentTotalScore;
                mOpponentTotalScore += integer;
            }
        }
        // The sign of this difference decides the final outcome and is computed from the full
        // totals, not from the displayed ones.
        mScoreDifference = mTotalScore - mOpponentTotalScore;

        // The tally starts from the totals before the latest round, and these values also seed the
        // text views below.
        mDisplayScore = totalScore;
        mOpponentDisplayScore = oppTotalScore;

        mTotalScoreTextView.setText("$" + Integer.toString(totalScore));
        mTotalScoreTextView2.setText("$" + Integer.toString(oppTotalScore));
    }

    private void updateWinTextView(TextView textView, int wins) {
        textView.setText("Total Wins: " + Integer.toString(wins));
    }

    private void animate() {
        // The animation chain runs in this order: highlight the current round cell, jiggle the
        // picture of the round's winner, tally the totals, then pop in the Next button.
        PTRoundCell cell = mAdapter.getCurrentRoundCell();
        cell.highlightWithCompletion(new Runnable() {
            @Override
            public void run() {
                if (mRoundScoreDifference > 0) {
                    mPicView.startJiggle();
                } else if (mRoundScoreDifference < 0) {
                    mPicView2.startJiggle();
                }

                // The Next button appears only after both tallies reach their totals or a touch
                // skips them.
                animateScoreWithCompletion(new Runnable() {
                    @Override
                    public void run() {
                        animateNextButton(null);
                    }
                });
            }
        });
    }

    /**
     * Each tick adds points in proportion to the milliseconds since the previous tick, writes the
     * new value and reschedules itself 10 ms later. It stops once both display values have reached
     * their totals. The now passed on becomes the next tick's lastUpdated, so elapsed time is
     * always measured between consecutive ticks.
     */
    private void doAnimateScoreWithCompletion(final Runnable onComplete, Date lastUpdated) {
        boolean change = false;
        final Date now = new Date();
        long elapsedTime = now.getTime() - lastUpdated.getTime();
        if (mDisplayScore < mTotalScore) {
            change = true;
            // Elapsed milliseconds divided by 1.5 is a double, capped at the remaining gap, and
            // the compound assignment truncates it to an int. For example, 15 ms adds 10 points,
            // while 1 ms gives 0.67, which adds 0, yet change is still true and the loop keeps
            // going.
            mDisplayScore += Math.min(elapsedTime / 1.5, mTotalScore - mDisplayScore);

            mTotalScoreTextView.setText("$" + Integer.toString(mDisplayScore));
        }
        if (mOpponentDisplayScore < mOpponentTotalScore) {
            change = true;
            mOpponentDisplayScore += Math.min(elapsedTime / 1.5, mOpponentTotalScore - mOpponentDisplayScore);

            mTotalScoreTextView2.setText("$" + Integer.toString(mOpponentDisplayScore));
        }

        // The Handler is created on the calling thread, which is the UI thread here, so each tick
        // can update the text views directly.
        if (change) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doAnimateScoreWithCompletion(onComplete, now);
                }
            }, 10);
        } else {
            // Ends the looping tally sound started in animateScoreWithCompletion before handing
            // off to the completion.
            EFSoundManager.stopSound(R.raw.tally);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    private void animateScoreWithCompletion(final Runnable onComplete) {
        // The tally sound loops for as long as the counting runs; only the end of
        // doAnimateScoreWithCompletion stops it.
        EFSoundManager.playSound(R.raw.tally, new EFSoundManager.EFSoundManagerCustomizer() {
            @Override
            public void customize(MediaPlayer player) {
                player.setLooping(true);
            }
        });

        // Starting with the current time makes the first tick's elapsed time near zero, so the
        // first step adds little or nothing.
        doAnimateScoreWithCompletion(onComplete, new Date());
    }

    private void animateNextButton(final Runnable onComplete) {
        Animation pop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_open);
        pop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button becomes visible only when the pop animation starts, so it never shows
                // at full size before the pop.
                mNextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        mNextButton.startAnimation(pop);
    }

    /**
     * The flag blocks a second press while the first is still moving to the next screen or waiting
     * on the backend.
     */
    public void nextButtonPressed(View v) {
        if (!mLoading) {
            mLoading = true;

            followScreenQueue();
        }
    }

    private void pushMainActivity() {
        // Plays the exit sound, opens the main screen and finishes this activity, so Back does not
        // return to the scoreboard.
        EFSoundManager.playSound(R.raw.whip_in);

        Intent intent = new Intent(this, PTMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the game id, score, hints used, hands and power-ups from the screen model to the
     * end-turn path. For a final game, a response with success true starts the final animations; a
     * response with success false, or any response for a game that is not final, goes to the main
     * screen.
     */
    private void endTurn() {
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setUrl(PT_END_GAME_TURN_PATH);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("id", mScreen.getGameId());
        data.put("score", mScreen.getScore());
        data.put("hints_used", mScreen.getHintsUsed());
        data.put("hands", mScreen.getHands());
        data.put("power_ups", mScreen.getPowerUps());
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String data) {
                try {
                    // The response body is parsed only for a final game; other games go to the
                    // main screen without reading it.
                    if (mScreen.isFinal()) {
                        JSONObject json = new JSONObject(data);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            // Animate score.
                            finalScore();

                            return;
                        } else {
                            pushMainActivity();
                        }
                    } else {
                        pushMainActivity();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged: no screen change follows and mLoading stays
                    // true.
                    Log.e(getClass().getName(), "Error parsing JSON response.", e);
                }
            }

            @Override
            public void failure() {
                Log.e(getClass().getName(), "Error in response.");

                // Clearing the flag on failure lets the player press Next again to resend the
                // turn.
                mLoading = false;
            }
        });
        asyncLoader.post();
    }

    /**
     * Fetches a new turn for the same game id. On success it updates the user's credits if the
     * body has a user object, installs the returned screens as the new active queue and follows
     * it; a response with success false goes to the main screen.
     */
    private void playAgain() {
        if (!mLoading) {
            mLoading = true;
            EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
            EFUser user = EFConfig.getUser();
            asyncLoader.setUrl(PT_START_GAME_TURN_PATH);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("id", mScreen.getGameId());
            asyncLoader.setData(data);
            asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
                @Override
                public void success(int responseCode, String data) {
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            JSONObject bodyJson = json.getJSONObject("body");
                            // The user object is optional in the body, so its absence skips the
                            // credit update instead of throwing.
                            JSONObject userJson = bodyJson.optJSONObject("user");
                            if (userJson != null) {
                                user.updateCreditsFromJson(userJson);
                            }

                            EFSoundManager.playSound(R.raw.play);

                            // The new queue replaces this activity's queue and becomes the active
                            // instance, so followScreenQueue and later screens read the new turn's
                            // screens.
                            mScreenQueue = new PTScreenQueue(bodyJson.getJSONArray("screens"));
                            EFScreenQueue.setActiveInstance(mScreenQueue);

                            // Next Screen.
                            followScreenQueue();
                        } else {
                            pushMainActivity();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getName(), "Error parsing JSON response.", e);
                    } finally {
                        // The finally block clears the flag after success, a false result or a
                        // parse error alike.
                        mLoading = false;
                    }
                }

                @Override
                public void failure() {
                    Log.e(getClass().getName(), "Error in response.");

                    mLoading = false;
                }
            });
            asyncLoader.get();
        }
    }

    /**
     * The winner's total pulses; on a tie both totals pulse, each with its own loaded animation
     * instance.
     */
    private void startFinalPulse() {
        if (!mPulsing) {
            mPulsing = true;

            Animation pulse;
            if (mScoreDifference > 0) {
                pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                mTotalScoreTextView.startAnimation(pulse);
            } else if (mScoreDifference < 0) {
                pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                mTotalScoreTextView2.startAnimation(pulse);
            } else {
                pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                mTotalScoreTextView.startAnimation(pulse);
                pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                mTotalScoreTextView2.startAnimation(pulse);
            }
        }
    }

    /**
     * Clears both totals without checking which one was pulsing; clearing a view with no animation
     * has no effect.
     */
    private void stopFinalPulse() {
        if (mPulsing) {
            mPulsing = false;

            mTotalScoreTextView.clearAnimation();
            mTotalScoreTextView2.clearAnimation();
        }
    }

    /**
     * The title fades out over 100 ms, its image changes to the final title, and it then drops in
     * from above using a translation set. The border fades out, changes image and fades back in
     * over 200 ms. The completion runs when the title's drop-in set ends.
     */
    private void animateFinalTitleWithCompletion(final Runnable onComplete) {
        // Fade out
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0f);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleImageView.setImageResource(R.drawable.bvc_final_title);

                // A negative start offset places the title above its resting spot when the drop
                // begins. Here and throughout this file, the large-screen value is the base dp
                // value times 1.5, rounded (64 becomes 96).
                int startDp = -64;
                if (EFScreenHelper.atLeastLarge()) {
                    startDp = -96;
                }
                float start = EFScreenHelper.dpToPx(getResources(), startDp);

                int overDp = 10;
                if (EFScreenHelper.atLeastLarge()) {
                    overDp = 15;
                }
                float over = EFScreenHelper.dpToPx(getResources(), overDp);

                AnimationSet set = new AnimationSet(true);
                TranslateAnimation translate = new TranslateAnimation(0, 0, start, over);
                translate.setDuration(200);
                set.addAnimation(translate);
                translate = new TranslateAnimation(0, 0, over, 0);
                translate.setDuration(100);
                set.addAnimation(translate);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });

                mTitleImageView.startAnimation(set);
            }
        });
        // The border animation is started right after this one, so the title and border change at
        // the same time.
        mTitleImageView.startAnimation(fadeOut);

        // Animate border
        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f, 0f);
        fadeOut2.setDuration(100);
        fadeOut2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new image is set while the view is fully faded, so the change is hidden
                // before the fade-in starts.
                mBorderImageView.setImageResource(R.drawable.bvc_final_border);
                AlphaAnimation fadeIn2 = new AlphaAnimation(0f, 1.0f);
                fadeIn2.setDuration(200);
                mBorderImageView.startAnimation(fadeIn2);
            }
        });
        mBorderImageView.startAnimation(fadeOut2);
    }

    /**
     * Adds Play Again to the bottom of the root view and scales it in. When that scale ends, it
     * adds Later below it and scales that in too. The completion runs after Later has finished
     * appearing.
     */
    private void animateFinalButtonsWithCompletion(final Runnable onComplete) {
        final Resources res = getResources();

        // Each size is chosen in dp for normal or large screens and then converted to pixels. For
        // example, the width is 158 dp normally and 237 dp on large screens.
        int playAgainWidth = 158;
        if (EFScreenHelper.atLeastLarge()) {
            playAgainWidth = 237;
        }
        playAgainWidth = (int) EFScreenHelper.dpToPx(res, playAgainWidth);

        int playAgainHeight = 52;
        if (EFScreenHelper.atLeastLarge()) {
            playAgainHeight = 78;
        }
        playAgainHeight = (int) EFScreenHelper.dpToPx(res, playAgainHeight);

        int playAgainBottomMargin = 58;
        if (EFScreenHelper.atLeastLarge()) {
            playAgainBottomMargin = 87;
        }
        playAgainBottomMargin = (int) EFScreenHelper.dpToPx(res, playAgainBottomMargin);

        float playAgainTextSize = 28;
        if (EFScreenHelper.atLeastLarge()) {
            playAgainTextSize = 42;
        }

        EFButton playButton = new EFButton(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(playAgainWidth, playAgainHeight);
        // Both buttons are aligned to the parent bottom and centered. Play Again's 58 dp bottom
        // margin leaves room below it for Later, which uses an 8 dp margin.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = playAgainBottomMargin;
        playButton.setLayoutParams(layoutParams);
        playButton.setPadding(0, 0, 0, 0);
        playButton.setGravity(Gravity.CENTER);
        playButton.setNormalBgResId(R.drawable.svc_button_bg);
        playButton.setActiveBgResId(R.drawable.svc_button_bg_active);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, playAgainTextSize);
        playButton.setText("Play Again!");
        // Sets the button text to white with a dark green as its second color through the
        // framework helper.
        EFTextHelper.setColorsForView(playButton, Color.WHITE, Color.rgb(10, 56, 5));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play Again starts a new turn of the same game; mLoading inside playAgain ignores
                // repeated taps.
                playAgain();
            }
        });
        getRootViewGroup().addView(playButton);
        Animation buttonScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_button);
        buttonScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Later is built only after Play Again finishes scaling, so the two buttons appear
                // one after the other.
                int laterWidth = 110;
                if (EFScreenHelper.atLeastLarge()) {
                    laterWidth = 165;
                }
                laterWidth = (int) EFScreenHelper.dpToPx(res, laterWidth);

                int laterHeight = 41;
                if (EFScreenHelper.atLeastLarge()) {
                    laterHeight = 62;
                }
                laterHeight = (int) EFScreenHelper.dpToPx(res, laterHeight);

                int laterBottomMargin = 8;
                if (EFScreenHelper.atLeastLarge()) {
                    laterBottomMargin = 12;
                }
                laterBottomMargin = (int) EFScreenHelper.dpToPx(res, laterBottomMargin);

                float laterTextSize = 24;
                if (EFScreenHelper.atLeastLarge()) {
                    laterTextSize = 36;
                }

                EFButton laterButton = new EFButton(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(laterWidth, laterHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = laterBottomMargin;
                laterButton.setLayoutParams(layoutParams);
                laterButton.setPadding(0, 0, 0, 0);
                laterButton.setGravity(Gravity.CENTER);
                laterButton.setNormalBgResId(R.drawable.bvc_later_btn);
                laterButton.setActiveBgResId(R.drawable.bvc_later_btn_active);
                laterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, laterTextSize);
                laterButton.setText("Later");
                EFTextHelper.setColorsForView(laterButton, Color.rgb(51, 51, 51), Color.BLACK);
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Later returns to the main screen without any backend call.
                        pushMainActivity();
                    }
                });
                getRootViewGroup().addView(laterButton);
                Animation buttonScale2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_button);
                buttonScale2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
                laterButton.startAnimation(buttonScale2);
            }
        });

        playButton.startAnimation(buttonScale);
    }

    /**
     * The three views are the heads added by animateFinalRibbonWithCompletion, bobbed in the order
     * head, head2, head3.
     */
    private void doPulseHead(final ImageView head, final ImageView head2, final ImageView head3, int toggle) {
        // Steps 0 to 2 bob one head each, and step 3 waits 1 s before the cycle repeats. Each bob
        // takes 200 ms up and back, but the next step starts after 100 ms, so consecutive heads
        // overlap. The modulo keeps the counter in 0..3. The method reschedules itself until the
        // screen is closing.
        if (isFinishing()) {
            return;
        }

        toggle %= 4;

        int yMargin = -5;
        if (EFScreenHelper.atLeastLarge()) {
            yMargin = -8;
        }

        yMargin = (int) EFScreenHelper.dpToPx(getResources(), yMargin);

        TranslateAnimation pulse = new TranslateAnimation(0, 0, 0, yMargin);
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setDuration(100);
        long delay = 100;
        if (toggle == 0) {
            head.startAnimation(pulse);
        } else if (toggle == 1) {
            head2.startAnimation(pulse);
        } else if (toggle == 2) {
            head3.startAnimation(pulse);
        } else if (toggle == 3) {
            delay = 1000;
        }

        final int toggleTemp = toggle + 1;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                doPulseHead(head, head2, head3, toggleTemp);
            }
        }, delay);
    }

    /**
     * Adds a win, lose or tie ribbon just above the score area and scales it in; the completion
     * runs when that scale ends. Only on a win are three heads also added, popped in one after
     * another and then set bobbing.
     */
    private void animateFinalRibbonWithCompletion(final Runnable onComplete) {
        Resources res = getResources();

        ImageView ribbon = new ImageView(getApplicationContext());
        ribbon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int height = 47;
        if (EFScreenHelper.atLeastLarge()) {
            height = 71;
        }
        height = (int) EFScreenHelper.dpToPx(res, height);

        int topMargin = 30;
        if (EFScreenHelper.atLeastLarge()) {
            topMargin = 45;
        }
        topMargin = (int) EFScreenHelper.dpToPx(res, topMargin);

        RelativeLayout.LayoutParams ribbonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        ribbonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mListViewContainer.getId());
        // A fresh LayoutParams starts with a top margin of zero, so this leaves -30 dp (-45 on
        // large screens), raising the ribbon above the container's top edge.
        ribbonLayoutParams.topMargin -= topMargin;
        ribbon.setLayoutParams(ribbonLayoutParams);
        if (mScoreDifference > 0) {
            ribbon.setImageResource(R.drawable.bvc_win_ribbon);
        } else if (mScoreDifference < 0) {
            ribbon.setImageResource(R.drawable.bvc_lose_ribbon);
        } else {
            ribbon.setImageResource(R.drawable.bvc_tie_ribbon);
        }
        getRootViewGroup().addView(ribbon);

        Animation ribbonScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_ribbon);
        ribbonScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        ribbon.startAnimation(ribbonScale);

        if (mScoreDifference > 0) {
            int xAdd = 60;
            if (EFScreenHelper.atLeastLarge()) {
                xAdd = 90;
            }

            xAdd = (int) EFScreenHelper.dpToPx(res, xAdd);

            int headWidth = 22;
            if (EFScreenHelper.atLeastLarge()) {
                headWidth = 33;
            }
            headWidth = (int) EFScreenHelper.dpToPx(res, headWidth);

            int headHeight = 25;
            if (EFScreenHelper.atLeastLarge()) {
                headHeight = 38;
            }
            headHeight = (int) EFScreenHelper.dpToPx(res, headHeight);

            topMargin = -38;
            if (EFScreenHelper.atLeastLarge()) {
                topMargin = -57;
            }
            topMargin = (int) EFScreenHelper.dpToPx(res, topMargin);
            final ImageView head = new ImageView(getApplicationContext());
            // Outer heads are widened by xAdd and padded on one side while still centered. This
            // pushes head left and head3 right of the middle head; with 60 dp added, each image
            // sits about 30 dp off center.
            RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(headWidth + xAdd, headHeight);
            headLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.list_view_container);
            headLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            headLayoutParams.topMargin = topMargin;
            head.setLayoutParams(headLayoutParams);
            head.setPadding(0, 0, xAdd, 0);
            head.setImageResource(R.drawable.bv_js);
            getRootViewGroup().addView(head);

            Animation headScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_head);
            // Start offsets of 100, 200 and 300 ms make the three heads pop in left, middle, right
            // in sequence.
            headScale.setStartOffset(100);
            head.startAnimation(headScale);

            // ---

            topMargin = -32;
            if (EFScreenHelper.atLeastLarge()) {
                topMargin = -48;
            }
            topMargin = (int) EFScreenHelper.dpToPx(res, topMargin);
            final ImageView head2 = new ImageView(getApplicationContext());
            headLayoutParams = new RelativeLayout.LayoutParams(headWidth, headHeight);
            headLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.list_view_container);
            headLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            headLayoutParams.topMargin = topMargin;
            head2.setLayoutParams(headLayoutParams);
            head2.setImageResource(R.drawable.bv_kd);
            getRootViewGroup().addView(head2);

            headScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_head);
            headScale.setStartOffset(200);
            head2.startAnimation(headScale);

            // ---

            topMargin = -35;
            if (EFScreenHelper.atLeastLarge()) {
                topMargin = -53;
            }
            topMargin = (int) EFScreenHelper.dpToPx(res, topMargin);
            final ImageView head3 = new ImageView(getApplicationContext());
            headLayoutParams = new RelativeLayout.LayoutParams(headWidth + xAdd, headHeight);
            headLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.list_view_container);
            headLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            headLayoutParams.topMargin = topMargin;
            head3.setLayoutParams(headLayoutParams);
            head3.setPadding(xAdd, 0, 0, 0);
            head3.setImageResource(R.drawable.bv_qh);
            getRootViewGroup().addView(head3);

            headScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_head);
            headScale.setStartOffset(300);
            headScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Bobbing starts only once the last head has popped in, so it never overlaps
                    // the pop-in animations.
                    doPulseHead(head, head2, head3, 0);
                }

            });

            head3.startAnimation(headScale);
        }
    }

    /**
     * Replaces the round list with the result display. It adds a text container over the list area
     * and widens it from the center, then slides in the result text. At the same time it fades out
     * and removes the rounds image and the list, shrinks the container, and adds two card images
     * on a win or a tie. The completion runs when the text slide ends.
     */
    private void animateFinalListViewWithCompletion(final Runnable onComplete) {
        final RelativeLayout textContainer = new RelativeLayout(getApplicationContext());
        int textContainerHeight = 62;
        if (EFScreenHelper.atLeastLarge()) {
            textContainerHeight = 93;
        }
        textContainerHeight = (int) EFScreenHelper.dpToPx(getResources(), textContainerHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textContainerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mListViewContainer.getId());
        textContainer.setLayoutParams(layoutParams);
        // Only a strictly positive difference gets the win background; a tie uses the lose
        // background.
        EFViewHelper.setBackgroundDrawable(textContainer, mScoreDifference > 0 ? R.drawable.bvc_win_bg : R.drawable.bvc_lose_bg);
        getRootViewGroup().addView(textContainer);

        // Scale bg
        ScaleAnimation bgScale = new ScaleAnimation(0.1f, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bgScale.setDuration(300);
        bgScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Resources res = getResources();

                // Add text
                int textMargin = 18;
                if (EFScreenHelper.atLeastLarge()) {
                    textMargin = 27;
                }
                textMargin = (int) EFScreenHelper.dpToPx(res, textMargin);
                int textWidth, height;
                ImageView text = new ImageView(getApplicationContext());
                // The text image and its size depend on the outcome sign, and each of the three
                // branches sets both width and height.
                if (mScoreDifference > 0) {
                    textWidth = 164;
                    if (EFScreenHelper.atLeastLarge()) {
                        textWidth = 246;
                    }
                    height = 40;
                    if (EFScreenHelper.atLeastLarge()) {
                        height = 60;
                    }

                    text.setImageResource(R.drawable.bvc_win_text);
                } else if (mScoreDifference < 0) {
                    textWidth = 260;
                    if (EFScreenHelper.atLeastLarge()) {
                        textWidth = 390;
                    }
                    height = 27;
                    if (EFScreenHelper.atLeastLarge()) {
                        height = 41;
                    }

                    text.setImageResource(R.drawable.bvc_lose_text);
                } else {
                    textWidth = 80;
                    if (EFScreenHelper.atLeastLarge()) {
                        textWidth = 120;
                    }
                    height = 40;
                    if (EFScreenHelper.atLeastLarge()) {
                        height = 60;
                    }

                    text.setImageResource(R.drawable.bvc_tie_text);
                }
                textWidth = (int) EFScreenHelper.dpToPx(res, textWidth);
                height = (int) EFScreenHelper.dpToPx(res, height);
                // The view's height includes textMargin, and the same amount is applied as top
                // padding, so the image sits textMargin below the top of its box while the box
                // stays centered.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, height + textMargin);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                text.setLayoutParams(layoutParams);
                text.setPadding(0, textMargin, 0, 0);
                // This id is the anchor that the card images use for their LEFT_OF and RIGHT_OF
                // rules.
                text.setId(FINAL_TEXT_VIEW_ID);
                textContainer.addView(text);

                // Animate text
                AnimationSet set = new AnimationSet(true);
                int overDp = 10;
                if (EFScreenHelper.atLeastLarge()) {
                    overDp = 15;
                }
                float over = EFScreenHelper.dpToPx(getResources(), overDp);
                // The text starts a full container width to the left. By this point the 300 ms
                // scale has ended, so the container has already been laid out and getWidth is
                // non-zero.
                TranslateAnimation translate = new TranslateAnimation(0 - textContainer.getWidth(), over, 0, 0);
                translate.setDuration(200);
                set.addAnimation(translate);
                translate = new TranslateAnimation(over, 0, 0, 0);
                translate.setDuration(200);
                set.addAnimation(translate);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
                text.startAnimation(set);
            }
        });
        textContainer.startAnimation(bgScale);

        // Fade out rounds image
        AlphaAnimation upOut = new AlphaAnimation(1.0f, 0f);
        upOut.setDuration(300);
        upOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the parent's queue instead of done inside the animation-end
                // callback, which runs during the parent's drawing. The field is set to null once
                // the view is removed.
                final ViewGroup parent = (ViewGroup) mRoundsImageView.getParent();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(mRoundsImageView);
                        mRoundsImageView = null;
                    }
                });
            }
        });
        mRoundsImageView.startAnimation(upOut);

        // Fade out list view
        upOut = new AlphaAnimation(1.0f, 0f);
        upOut.setDuration(300);
        upOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The adapter reference is dropped along with the list. After this, animate, which
                // reads mAdapter, cannot be used.
                final ViewGroup parent = (ViewGroup) mListView.getParent();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(mListView);
                        mListView = null;
                        mAdapter = null;
                    }
                });
            }
        });
        mListView.startAnimation(upOut);

        // Scale down list container
        final Resources res = getResources();
        int topOffset = 30;
        if (EFScreenHelper.atLeastLarge()) {
            topOffset = 45;
        }
        final float finalTopOffset = EFScreenHelper.dpToPx(res, topOffset);
        AnimationSet set = new AnimationSet(true);
        // The pivot is at the top, so the container shrinks to 57% of its height toward its top
        // edge while it also moves down by finalTopOffset.
        ScaleAnimation bgScaleDown = new ScaleAnimation(1, 1, 1, 0.57f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        bgScaleDown.setDuration(300);
        set.addAnimation(bgScaleDown);
        TranslateAnimation bgTranslate = new TranslateAnimation(0, 0, 0, finalTopOffset);
        bgTranslate.setDuration(300);
        set.addAnimation(bgTranslate);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This sets the actual height and margin. The animation does NOT apply to the view itself.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListViewContainer.getLayoutParams();
                layoutParams.topMargin += (int) finalTopOffset;
                // This matches the animation's end state. For example, a 500 px height becomes
                // (int) (0.57 * 500) = 285 px, and the top margin grows by 30 dp.
                layoutParams.height = (int) (0.57f * layoutParams.height);
                mListViewContainer.setLayoutParams(layoutParams);

                // The list background changes to the second table image to fit the shorter
                // container.
                mListViewBgImageView.setImageResource(R.drawable.svc_table_bg2);
            }
        });
        mListViewContainer.startAnimation(set);

        // Add cards
        int cardXAdd = 16;
        if (EFScreenHelper.atLeastLarge()) {
            cardXAdd = 24;
        }
        cardXAdd = (int) EFScreenHelper.dpToPx(getResources(), cardXAdd);
        // A win adds two different card images and a tie adds two tie cards; a loss adds no cards.
        if (mScoreDifference > 0) {
            int xAdd = -20;
            if (EFScreenHelper.atLeastLarge()) {
                xAdd = -30;
            }
            xAdd = (int) EFScreenHelper.dpToPx(res, xAdd);

            int cardWidth = 53;
            if (EFScreenHelper.atLeastLarge()) {
                cardWidth = 80;
            }
            cardWidth = (int) EFScreenHelper.dpToPx(res, cardWidth);

            int cardContentHeight = 56;
            if (EFScreenHelper.atLeastLarge()) {
                cardContentHeight = 84;
            }
            cardContentHeight = (int) EFScreenHelper.dpToPx(res, cardContentHeight);

            ImageView bgImageView = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(cardWidth, cardContentHeight + cardXAdd);
            // The cards are placed beside the result text through its fixed id. A negative margin
            // on a win pulls each card 20 dp in, under the text's edges.
            bgLayoutParams.addRule(RelativeLayout.LEFT_OF, FINAL_TEXT_VIEW_ID);
            bgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bgLayoutParams.rightMargin = xAdd;
            bgImageView.setLayoutParams(bgLayoutParams);
            bgImageView.setPadding(0, cardXAdd, 0, 0);
            bgImageView.setImageResource(R.drawable.bvc_win_card);
            // Adding at index 0 draws each card beneath the result text and beneath any card added
            // earlier.
            textContainer.addView(bgImageView, 0);
            AnimationSet bgTranslateSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_win_card);
            // The 600 ms offset lets the cards appear after the container has scaled in and the
            // text has started to slide.
            bgTranslateSet.setStartOffset(600);
            bgImageView.startAnimation(bgTranslateSet);

            cardWidth = 55;
            if (EFScreenHelper.atLeastLarge()) {
                cardWidth = 83;
            }
            cardWidth = (int) EFScreenHelper.dpToPx(res, cardWidth);

            cardContentHeight = 52;
            if (EFScreenHelper.atLeastLarge()) {
                cardContentHeight = 78;
            }
            cardContentHeight = (int) EFScreenHelper.dpToPx(res, cardContentHeight);

            bgImageView = new ImageView(getApplicationContext());
            bgLayoutParams = new RelativeLayout.LayoutParams(cardWidth, cardContentHeight + cardXAdd);
            bgLayoutParams.addRule(RelativeLayout.RIGHT_OF, FINAL_TEXT_VIEW_ID);
            bgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bgLayoutParams.leftMargin = xAdd;
            bgImageView.setLayoutParams(bgLayoutParams);
            bgImageView.setPadding(0, cardXAdd, 0, 0);
            bgImageView.setImageResource(R.drawable.bvc_win_card2);
            textContainer.addView(bgImageView, 0);
            bgTranslateSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_win_card);
            bgTranslateSet.setStartOffset(600);
            bgImageView.startAnimation(bgTranslateSet);
        } else if (mScoreDifference == 0) {
            int xAdd = 5;
            if (EFScreenHelper.atLeastLarge()) {
                xAdd = 8;
            }
            xAdd = (int) EFScreenHelper.dpToPx(res, xAdd);

            int tieStartXAdd = 20;
            if (EFScreenHelper.atLeastLarge()) {
                tieStartXAdd = 30;
            }
            tieStartXAdd = (int) EFScreenHelper.dpToPx(res, tieStartXAdd);

            int cardWidth = 36;
            if (EFScreenHelper.atLeastLarge()) {
                cardWidth = 54;
            }
            cardWidth = (int) EFScreenHelper.dpToPx(res, cardWidth);

            int cardContentHeight = 37;
            if (EFScreenHelper.atLeastLarge()) {
                cardContentHeight = 56;
            }
            cardContentHeight = (int) EFScreenHelper.dpToPx(res, cardContentHeight);

            ImageView bgImageView = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(cardWidth, cardContentHeight + cardXAdd);
            bgLayoutParams.addRule(RelativeLayout.LEFT_OF, FINAL_TEXT_VIEW_ID);
            bgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bgLayoutParams.rightMargin = xAdd;
            bgImageView.setLayoutParams(bgLayoutParams);
            bgImageView.setPadding(0, cardXAdd, 0, 0);
            bgImageView.setImageResource(R.drawable.bvc_tie_card);
            textContainer.addView(bgImageView, 0);
            AnimationSet bgTranslateSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_win_card);
            bgTranslateSet.setStartOffset(600);
            // An extra 300 ms translation is added to the loaded set. The left tie card starts
            // tieStartXAdd to the right, and the right card starts the same distance to the left,
            // so both slide outward into place.
            TranslateAnimation tmpTranslate = new TranslateAnimation(tieStartXAdd, 0, 0, 0);
            tmpTranslate.setDuration(300);
            bgTranslateSet.addAnimation(tmpTranslate);
            bgImageView.startAnimation(bgTranslateSet);

            bgImageView = new ImageView(getApplicationContext());
            bgLayoutParams = new RelativeLayout.LayoutParams(cardWidth, cardContentHeight + cardXAdd);
            bgLayoutParams.addRule(RelativeLayout.RIGHT_OF, FINAL_TEXT_VIEW_ID);
            bgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bgLayoutParams.leftMargin = xAdd;
            bgImageView.setLayoutParams(bgLayoutParams);
            bgImageView.setPadding(0, cardXAdd, 0, 0);
            bgImageView.setImageResource(R.drawable.bvc_tie_card2);
            textContainer.addView(bgImageView, 0);
            bgTranslateSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_bvc_final_tie_card);
            bgTranslateSet.setStartOffset(600);
            tmpTranslate = new TranslateAnimation(-tieStartXAdd, 0, 0, 0);
            tmpTranslate.setDuration(300);
            bgTranslateSet.addAnimation(tmpTranslate);
            bgImageView.startAnimation(bgTranslateSet);
        }
    }

    /**
     * Shrinks Next to 10% about its center in 100 ms, then posts its removal and runs the
     * completion. The completion therefore runs before the posted removal has happened.
     */
    private void animateFinalNextButtonWithCompletion(final Runnable onComplete) {
        ScaleAnimation buttonScale = new ScaleAnimation(1, 0.1f, 1, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        buttonScale.setDuration(100);
        buttonScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final ViewGroup parent = getRootViewGroup();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(mNextButton);
                        mNextButton = null;
                    }
                });

                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        mNextButton.startAnimation(buttonScale);
    }

    /**
     * The final sequence runs in order: shrink Next, then start the list, ribbon and title
     * animations together, then the buttons. After the buttons, it starts the pulse and adds the
     * win, lose or tie decorations, jiggles, win count and sound.
     */
    private void finalScore() {
        // Next stays on screen while it shrinks, and must not send the turn again
        mNextButton.setEnabled(false);

        animateFinalNextButtonWithCompletion(new Runnable() {
            @Override
            public void run() {
                // These three animations pass no completion, so the buttons begin right away
                // rather than after them.
                animateFinalListViewWithCompletion(null);

                animateFinalRibbonWithCompletion(null);

                animateFinalTitleWithCompletion(null);

                animateFinalButtonsWithCompletion(new Runnable() {
                    @Override
                    public void run() {
                        // From here the outcome sign drives everything: a win decorates the user's
                        // side, a loss the opponent's, and a tie jiggles both pictures with no
                        // star.
                        startFinalPulse();

                        Resources res = getResources();

                        // Win/Lose animations
                        int xMargin = -5;
                        if (EFScreenHelper.atLeastLarge()) {
                            xMargin = -8;
                        }
                        xMargin = (int) EFScreenHelper.dpToPx(res, xMargin);
                        int yMargin = -10;
                        if (EFScreenHelper.atLeastLarge()) {
                            yMargin = -15;
                        }
                        yMargin = (int) EFScreenHelper.dpToPx(res, yMargin);

                        int starWidth = 73;
                        if (EFScreenHelper.atLeastLarge()) {
                            starWidth = 110;
                        }
                        starWidth = (int) EFScreenHelper.dpToPx(res, starWidth);
                        int starHeight = 97;
                        if (EFScreenHelper.atLeastLarge()) {
                            starHeight = 146;
                        }
                        starHeight = (int) EFScreenHelper.dpToPx(res, starHeight);
                        if (mScoreDifference > 0) {
                            ImageView starImageView = new ImageView(getApplicationContext());
                            starImageView.setImageResource(R.drawable.bvc_win_pic_star);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(starWidth, starHeight);
                            // setMargins takes left, top, right, bottom. So this star gets a left
                            // margin of xMargin (-5 dp) and a top margin of yMargin (-10 dp),
                            // which shifts it up and left over the user's picture.
                            layoutParams.setMargins(xMargin, yMargin, 0, 0);
                            starImageView.setLayoutParams(layoutParams);
                            mPicView.addView(starImageView);

                            int decorationWidth = 39;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationWidth = 59;
                            }
                            decorationWidth = (int) EFScreenHelper.dpToPx(res, decorationWidth);
                            int decorationHeight = 62;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationHeight = 93;
                            }
                            decorationHeight = (int) EFScreenHelper.dpToPx(res, decorationHeight);
                            int decorationXOffset = -18;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationXOffset = -27;
                            }
                            decorationXOffset = (int) EFScreenHelper.dpToPx(res, decorationXOffset);
                            int decorationMargin = 8;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationMargin = 12;
                            }
                            decorationMargin = (int) EFScreenHelper.dpToPx(res, decorationMargin);
                            final ImageView decoration = new ImageView(getApplicationContext());
                            decoration.setImageResource(R.drawable.bvc_win_decoration);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(decorationWidth, decorationHeight);
                            // Both decorations are anchored to the list container's top corners.
                            // The negative x offset makes each one overhang the container's outer
                            // edge by 18 dp.
                            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.list_view_container);
                            params.addRule(RelativeLayout.ALIGN_TOP, R.id.list_view_container);
                            params.topMargin = decorationMargin;
                            params.leftMargin = decorationXOffset;
                            decoration.setLayoutParams(params);
                            getRootViewGroup().addView(decoration);

                            decorationWidth = 47;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationWidth = 71;
                            }
                            decorationWidth = (int) EFScreenHelper.dpToPx(res, decorationWidth);
                            decorationHeight = 60;
                            if (EFScreenHelper.atLeastLarge()) {
                                decorationHeight = 90;
                            }
                            decorationHeight = (int) EFScreenHelper.dpToPx(res, decorationHeight);
                            final ImageView decoration2 = new ImageView(getApplicationContext());
                            decoration2.setImageResource(R.drawable.bvc_win_decoration2);
                            params = new RelativeLayout.LayoutParams(decorationWidth, decorationHeight);
                            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.list_view_container);
                            params.addRule(RelativeLayout.ALIGN_TOP, R.id.list_view_container);
                            params.topMargin = decorationMargin;
                            params.rightMargin = decorationXOffset;
                            decoration2.setLayoutParams(params);
                            getRootViewGroup().addView(decoration2);

                            mPicView.startJiggle();
                            mPicView2.stopJiggle();
                            // The displayed win count is the screen's value plus one, written
                            // locally into the text view.
                            updateWinTextView(mWinsTextView, mScreen.getWins() + 1);
                            EFSoundManager.playSound(R.raw.win_game);
                        } else if (mScoreDifference < 0) {
                            ImageView starImageView = new ImageView(getApplicationContext());
                            starImageView.setImageResource(R.drawable.bvc_lose_pic_star);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(starWidth, starHeight);
                            // The loss star is right-aligned inside the opponent's picture,
                            // mirroring the win star's left and top margins with right and top
                            // ones.
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.setMargins(0, yMargin, xMargin, 0);
                            starImageView.setLayoutParams(layoutParams);
                            mPicView2.addView(starImageView);

                            mPicView.stopJiggle();
                            mPicView2.startJiggle();
                            updateWinTextView(mWinsTextView2, mScreen.getOpponentWins() + 1);
                            EFSoundManager.playSound(R.raw.lose_game);
                        } else {
                            // A tie jiggles both pictures, leaves both win counts unchanged and
                            // plays the lose sound.
                            mPicView.startJiggle();
                            mPicView2.startJiggle();
                            EFSoundManager.playSound(R.raw.lose_game);
                        }
                    }
                });
            }
        });

        // The flag is cleared as soon as the animations are scheduled, without waiting for them,
        // so Play Again can be tapped as soon as it appears.
        mLoading = false;

        // The completion event is logged to Flurry only when the screen has a createBy value,
        // which becomes the Type parameter.
        if (mScreen.getCreateBy() != null) {
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("Type", mScreen.getCreateBy());
            FlurryAgent.logEvent("completeGame", params);
        }
    }

    @Override
    public void scoreboardActivityAdapterRendered() {
        // The adapter calls this once it has rendered, and only then can the current round cell be
        // highlighted.
        animate();
    }
}
