/*
 * Drives the home screen that lists the player's games and starts actions on them. Each resume and
 * each pull-to-refresh fetches the game list from the backend, replaces the adapter's contents and
 * refreshes the list view. Play, nudge and resign taps from game cells each send one backend
 * request. The shared mLoading flag is set before that request and cleared when it ends, and while
 * it is set every other cell action does nothing. The create-game overlay is inflated into the
 * root view; when it closes, its result either hands a screen queue to followScreenQueue or adds
 * the new game to the top of the list.
 */
package com.fendevik.ef_android_framework.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFMainActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.ef_android_framework.views.EFPullToRefreshListView;
import com.fendevik.pokerthis.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both delegate interfaces: createGameOpen sets this activity as the overlay's
 * delegate, and the game-cell callbacks arrive through gameCellPlay, gameCellNudge and
 * gameCellDelete.
 */
public abstract class EFMainActivity extends EFBackActivity implements EFCreateGameView.EFCreateGameViewDelegate, EFGameCell.EFGameCellDelegate {
    /**
     * Backend paths passed to EFBackendAsyncLoader.setUrl. The games list and the turn start are
     * sent with get(), while nudge and resign are sent with post().
     */
    private static final String EF_GAMES_PATH = "/games";
    private static final String EF_START_GAME_TURN_PATH = "/games/turn/start";
    private static final String EF_NUDGE_GAME_PATH = "/games/nudge";
    private static final String EF_RESIGN_GAME_PATH = "/games/resign";

    //Protected Variables
    protected EFPullToRefreshListView mListView;
    /**
     * Holds the games shown. Its getGames() list is changed in place by createGameWithData and
     * resignGame, and each of them follows the change with refreshListView.
     */
    protected EFMainActivityAdapter mAdapter;
    /**
     * Set by createGameOpen and nulled only in the runnable that createGameCloseWithData posts.
     */
    protected EFCreateGameView mCreateGameView;

    // Loading flag so we don't repeat requests
    protected boolean mLoading;

    @Override
    protected void onCreateCallback() {
        // The layout is set first because setUpListView below looks up R.id.list_view in it.
        setContentView(R.layout.activity_main);
        super.onCreateCallback();

        setUpListView();
    }

    /**
     * Empty override, so creating this screen plays no sound.
     */
    @Override
    protected void playOnCreateSound() {
        //don't play sound
    }

    @Override
    protected void onResumeCallback() {
        super.onResumeCallback();

        // Reloads on every resume, so returning from any other activity shows the server's current
        // list.
        load();
    }

    @Override
    protected void setUpNavigationBar() {
        super.setUpNavigationBar();

        mNavigationBar.setRightButton(R.drawable.mvc_settings_btn, R.drawable.mvc_settings_btn_active, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushSettingsActivity();
            }
        });
    }

    /**
     * Back does nothing here, so this screen cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
        // disabled
    }

    //Private Methods
    private void refreshListView() {
        // checkScrollable is posted to the view's queue, so it runs after this call returns and
        // the list has handled the data change, not against the old rows.
        mAdapter.notifyDataSetChanged();
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.checkScrollable();
            }
        });
    }

    protected void setUpListView() {
        mListView = (EFPullToRefreshListView)findViewById(R.id.list_view);

        // mListView must be assigned before this call, since the adapter is constructed with it.
        setUpAdapter();

        // Pull-to-refresh calls loadGames directly, while resume reaches the same request through
        // load().
        mListView.setOnRefreshListener(new EFPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGames();
            }
        });
    }

    /**
     * Protected so a subclass can replace it. The adapter receives this activity and the list
     * view, and is then attached to the list.
     */
    protected void setUpAdapter() {
        mAdapter = new EFMainActivityAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    //Public Methods
    public void pushSettingsActivity() {
        // Each push method starts whatever activity class EFConfig reports, so the concrete screen
        // is chosen by configuration and not by this class.
        Intent intent = new Intent(this, EFConfig.getSettingsActivityClass());
        startActivity(intent);
    }

    public void pushFacebookActivity() {
        Intent intent = new Intent(this, EFConfig.getFacebookActivityClass());
        startActivity(intent);
    }

    public void pushShopActivity() {
        Intent intent = new Intent(this, EFConfig.getShopActivityClass());
        startActivity(intent);
    }

    public void pushMoreGamesActivity() {
        Intent intent = new Intent(this, EFConfig.getMoreGamesActivityClass());
        startActivity(intent);
    }

    public void removeAds(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
        startActivity(intent);
    }

    private void load() {
        loadGames();
    }

    private void loadGames() {
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        final EFUser user = EFConfig.getUser();

        // Only this request suppresses the loader. The device token is attached only when the user
        // has one, so a user without a token sends no data map.
        asyncLoader.setSuppressLoader(true);
        asyncLoader.setUrl(EF_GAMES_PATH);
        String regId = EFConfig.getUser().getDeviceToken();
        if (regId != null) {
            HashMap<String,Object> data = new HashMap<String, Object>(1);
            data.put("device_token", regId);
            asyncLoader.setData(data);
        }

        // Expects {success, body}. On success, body.games is parsed in array order into new EFGame
        // objects. Every game is parsed before setGames is called, so a JSONException on any entry
        // leaves the previous list on screen. body.user and body.flags are optional. When success
        // is false, body is read as an error message and shown in an alert.
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                try {
                    // Parse JSON
                    JSONObject jsonData = new JSONObject( responseBody );
                    boolean success = jsonData.getBoolean("success");
                    if( success ) {
                        JSONObject body = jsonData.getJSONObject("body");

                        // Load data into adapter
                        JSONArray gamesData = body.getJSONArray("games");
                        int length = gamesData.length();
                        ArrayList<EFGame> games = new ArrayList<EFGame>(length);
                        for(int i = 0; i < length; i++) {
                            EFGame game = new EFGame(gamesData.getJSONObject(i));
                            games.add(game);
                        }
                        // Replaces the whole list, so a game added locally by createGameWithData
                        // disappears unless the server returns it.
                        mAdapter.setGames(games);
                        refreshListView();

                        // Set User Data
                        JSONObject userData = body.optJSONObject("user");
                        if( userData != null ) {
                            user.updateCreditsFromJson(userData);
                        }

                        // Set Flags
                        JSONObject flagData = body.optJSONObject("flags");
                        if( flagData != null ) {
                            handleFlagData(flagData);
                        }

                    } else {
                        String error = jsonData.optString("body");

                        //display alert
                        AlertDialog alertDialog = new AlertDialog.Builder(EFMainActivity.this).create();
                        alertDialog.setTitle("Couldn't Load Games");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    Log.e( getClass().getName(), "Error parsing JSON response.", e );
                }

            }

            @Override
            public void failure() {
                // Transport failures are only logged: the list stays as it was and no alert is
                // shown.
                Log.e( getClass().getName(), "Error in response." );

            }

        });
        asyncLoader.get();

    }

    private void handleFlagData(JSONObject jsonData) {
        Log.w( getClass().getName(), "NOT IMPLEMENTED - handleFlagData");
    }

    public void createGameOpen() {
        // Inflated with attachToRoot false so the root's layout params apply, then added
        // explicitly. Each call adds a new overlay to the root view group and points
        // mCreateGameView at it.
        final LayoutInflater layoutInflator = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCreateGameView = (EFCreateGameView)layoutInflator.inflate(R.layout.view_create_game, getRootViewGroup(), false);
        mCreateGameView.setDelegate(this);
        getRootViewGroup().addView(mCreateGameView);
    }

    /**
     * Screens take priority over game: if the response carries both, the queue is followed and the
     * game is not added. Example: with the list [A, B], a game with B's id leaves it unchanged,
     * while a new game C makes it [C, A, B] and refreshes the view.
     */
    private void createGameWithData(JSONObject jsonData) {
        // Set User Data
        JSONObject userData = jsonData.optJSONObject("user");
        JSONObject gameData = jsonData.optJSONObject("game");
        JSONArray screensData = jsonData.optJSONArray("screens");

        // User Data
        if( userData != null ) {
            EFUser user = EFConfig.getUser();
            user.updateCreditsFromJson(userData);
        }

        // Screen Queue
        if( screensData != null ) {
            // Create screen queue and follow it
            EFScreenQueue screenQueue = EFConfig.getScreenQueueFromData(screensData);
            followScreenQueue(screenQueue);
        } else if( gameData != null ) {
            // Create a game object and update the view
            final EFGame game = new EFGame(gameData);

            // Check that the game isn't already in our list
            boolean skip = false;
            for (EFGame curr : mAdapter.getGames()) {
                if( curr.get_id().equals(game.get_id()) ) {
                    // Found, don't reload list
                    skip = true;
                    break;
                }
            }

            // Add to top of list if not already added
            if( !skip ) {
                mAdapter.getGames().add(0, game);
                refreshListView();
            }
        }
    }

    //Implementation of EFCreateGameViewDelegate
    @Override
    public void createGameCloseWithData(JSONObject jsonData) {
        // Removal is posted, so the overlay leaves the view tree only after this call returns,
        // while the data below is applied at once. A null jsonData means the overlay closed with
        // no result, and only the removal happens.
        final ViewGroup parent = getRootViewGroup();
        parent.post(new Runnable() {
            public void run() {
                parent.removeView(mCreateGameView);
                mCreateGameView = null;
            }
        });

        if( jsonData != null) {
            createGameWithData(jsonData);
        }
    }

    //Implementation of EFCreateGameViewDelegate
    @Override
    public void createGameFacebookGamePressed() {
        pushFacebookActivity();
    }

    @Override
    public void createGameGameCenterGamePressed() {

    }

    //Implementation of EFGameCellDelegate
    @Override
    public void gameCellPlay(EFGame game) {
        // All three cell actions share mLoading. While any request is pending, a tap on play,
        // nudge or delete of any game is ignored without feedback.
        if( !mLoading ) {
            playGame(game);
        }
    }

    @Override
    public void gameCellNudge(EFGame game) {
        if( !mLoading ) {
            nudgeGame(game);
        }
    }

    @Override
    public void gameCellDelete(EFGame game) {
        if( !mLoading ) {
            resignGame(game);
       }
    }


    //Private Methods
    private void playGame(EFGame game) {
        // The flag is set before the request and cleared either in the success callback's finally
        // block or in failure, so every path that reaches a callback releases it.
        mLoading = true;
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        final EFUser user = EFConfig.getUser();
        asyncLoader.setUrl(EF_START_GAME_TURN_PATH);
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("id", game.get_id());
        asyncLoader.setData(data);

        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                try {
                    // Parse JSON
                    JSONObject jsonData = new JSONObject( responseBody );
                    boolean success = jsonData.getBoolean("success");
                    if( success ) {
                        JSONObject body = jsonData.getJSONObject("body");

                        // Set User Data
                        JSONObject userData = body.optJSONObject("user");
                        if( userData != null ) {
                            user.updateCreditsFromJson(userData);
                        }

                        // Play a sound then follow game screen queue
                        EFSoundManager.playSound(R.raw.play);

                        // Create screen queue and follow it
                        EFScreenQueue screenQueue = EFConfig.getScreenQueueFromData(body.getJSONArray("screens"));
                        // Credits are updated and the sound is played before body.screens is read.
                        // A missing screens array throws, which is logged, and then no queue is
                        // followed even though those earlier steps already ran.
                        followScreenQueue(screenQueue);
                    } else {
                        String error = jsonData.optString("body");

                        //display alert
                        AlertDialog alertDialog = new AlertDialog.Builder(EFMainActivity.this).create();
                        alertDialog.setTitle("Can't Start Game");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    Log.e( getClass().getName(), "Error parsing JSON response.", e );
                } finally {
                    mLoading = false;
                }
            }

            @Override
            public void failure() {
                Log.e( getClass().getName(), "Error in response." );
                mLoading = false;
            }

        });
        asyncLoader.get();
    }

    private void nudgeGame(EFGame game) {
        mLoading = true;
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        EFConfig.getUser();
        asyncLoader.setUrl(EF_NUDGE_GAME_PATH);
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("id", game.get_id());
        asyncLoader.setData(data);

        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                try {
                    // Parse JSON
                    JSONObject jsonData = new JSONObject( responseBody );
                    boolean success = jsonData.getBoolean("success");
                    // A successful nudge only shows a confirmation alert; the game list is not
                    // touched.
                    if( success ) {
                        // Notify the user
                        AlertDialog alertDialog = new AlertDialog.Builder(EFMainActivity.this).create();
                        alertDialog.setTitle("Played Notified");
                        alertDialog.setMessage("A reminder was sent to your opponent.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();

                    } else {
                        String error = jsonData.optString("body");

                        //display alert
                        AlertDialog alertDialog = new AlertDialog.Builder(EFMainActivity.this).create();
                        alertDialog.setTitle("Couldn't Nudge");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    Log.e( getClass().getName(), "Error parsing JSON response.", e );
                } finally {
                    mLoading = false;
                }
            }

            @Override
            public void failure() {
                Log.e( getClass().getName(), "Error in response." );
                mLoading = false;
            }

        });
        asyncLoader.post();

    }

    private void resignGame(EFGame game) {

        mLoading = true;

        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        EFConfig.getUser();
        asyncLoader.setUrl(EF_RESIGN_GAME_PATH);
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("id", game.get_id());
        asyncLoader.setData(data);

        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                try {
                    // Parse JSON
                    JSONObject jsonData = new JSONObject( responseBody );
                    boolean success = jsonData.getBoolean("success");
                    if( success ) {
                        // Remove by id from the list as it is now, which may have moved or been
                        // reloaded while the request was pending
                        for (EFGame curr : mAdapter.getGames()) {
                            if( curr.get_id().equals(game.get_id()) ) {
                                // Breaking right after the removal means the for-each never
                                // advances its iterator over the modified list. If no game
                                // matches, nothing is removed, but the view is still refreshed.
                                mAdapter.getGames().remove(curr);
                                break;
                            }
                        }
                        refreshListView();

                    } else {
                        String error = jsonData.optString("body");

                        //display alert
                        AlertDialog alertDialog = new AlertDialog.Builder(EFMainActivity.this).create();
                        alertDialog.setTitle("Couldn't Resign");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    Log.e( getClass().getName(), "Error parsing JSON response.", e );
                } finally {
                    mLoading = false;
                }
            }

            @Override
            public void failure() {
                Log.e( getClass().getName(), "Error in response." );
                mLoading = false;
            }

        });
        asyncLoader.post();
    }

    //Protected Methods
    protected void followScreenQueue(EFScreenQueue screenQueue) {
        // Only publishes the queue as the active instance. EFScreenActivity.setUpScreenQueue reads
        // it back through getActiveInstance when a screen activity is created; nothing here starts
        // that activity.
        EFScreenQueue.setActiveInstance(screenQueue);
    }

}
