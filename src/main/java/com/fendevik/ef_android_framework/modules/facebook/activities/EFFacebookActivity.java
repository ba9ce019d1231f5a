/*
 * Lists the user's Facebook friends under two tabs: friends who have the app installed and friends
 * who have not. On creation it builds the list and tab buttons, selects the playing tab, registers
 * itself as the Facebook helper's delegate and asks the helper to ensure a valid session. When the
 * helper reports a valid session, the friends are fetched asynchronously and stored raw. They are
 * then filtered by the adapter's current mode and sorted by name. Tapping a friend in the playing
 * tab posts a create-game request to the backend and activates the returned screen queue, while
 * the invite tab and the share button open a Facebook feed dialog. Switching tabs re-filters the
 * stored array without another request.
 */
package com.fendevik.ef_android_framework.modules.facebook.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFBackActivity;
import com.fendevik.ef_android_framework.custom_ui.EFButton;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.modules.facebook.adapters.EFFacebookActivityAdapter;
import com.fendevik.ef_android_framework.modules.facebook.utilities.EFFacebookHelper;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.pokerthis.R;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EFFacebookActivity extends EFBackActivity implements EFFacebookHelper.EFFacebookHelperDelegate {
	protected ListView mListView;
	protected EFFacebookActivityAdapter mAdapter;
	protected ArrayList<String> mFirstLettersInOrder;
	/**
	 * Filtered, name-sorted friends for the current tab, returned by the getter below. Its indices
	 * are the ones friendClicked receives. It stays null until the first friends response arrives.
	 */
	protected ArrayList<JSONObject> mFriendsSortedByFirstLetter;
	/**
	 * Every friend from the last successful friends request, kept so that a tab switch can
	 * re-filter it without fetching again.
	 */
	protected JSONArray mRawFriends;
	protected EFDataCache mCache;
	protected Button mPlayingButton;
	protected Button mInviteButton;
	/**
	 * Pixel size of the square tab icons, fixed once in onCreateCallback.
	 */
	private int mButtonIconHeight;
	/**
	 * Set true when a create-game request starts, and false once it succeeds, fails or its JSON
	 * can't be parsed.
	 */
	protected boolean mLoading;

	public ArrayList<JSONObject> getFriendsSortedByFirstLetter() {
		// Returns the list itself, not a copy, so it changes whenever reloadData runs.
		return mFriendsSortedByFirstLetter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to the shared helper, after the base class has handled it.
		EFFacebookHelper.getSharedInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onCreateCallback() {
		// The layout must be in place before any of the findViewById lookups below.
		setContentView(R.layout.activity_facebook);
		super.onCreateCallback();

		setUpListView();
		mPlayingButton = (Button) findViewById(R.id.playing_button);
		mInviteButton = (Button) findViewById(R.id.invite_button);
		
		ViewGroup parent = (ViewGroup) mPlayingButton.getParent();
		// The icon height comes from the button container's height, so that height must be a fixed
		// pixel size. The MATCH_PARENT and WRAP_CONTENT constants are negative and would give a
		// negative icon size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
		
		int iconMarginDp = 10;
		if (EFScreenHelper.atLeastLarge()) {
			iconMarginDp = 20;
		}
		int iconMargin = (int) EFScreenHelper.dpToPx(getResources(), iconMarginDp);
		// Example: a 100 px container on a large screen at density 2 gives a 20 dp margin of 40
		// px, so icons are 60 px.
		mButtonIconHeight = params.height - iconMargin;

		// A null view skips reloadData, which would do nothing yet anyway because no friends have
		// loaded. This call only sets the mode and the tab visuals.
		playingButtonPressed(null);

		// The delegate is set before the session check so that facebookHelperOnValid reaches this
		// activity.
		EFFacebookHelper.getSharedInstance().setDelegate(this);
		EFFacebookHelper.getSharedInstance().ensureValidFacebookSessionAndLink(true);
	}

	@Override
	protected void setUpNavigationBar() {
		super.setUpNavigationBar();
		
		mNavigationBar.setText("Facebook");
		mNavigationBar.setLeftButton(R.drawable.tvc_back_btn, R.drawable.tvc_back_btn_active, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mNavigationBar.setRightButton(R.drawable.fvc_share_btn, R.drawable.fvc_share_btn_active, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	// Private methods
	private void setUpListView() {
		mListView = (ListView) findViewById(R.id.list_view);
		
		setUpAdapter();
	}
	
	private void setUpAdapter() {
		mAdapter = new EFFacebookActivityAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
	}

	private void reloadData() {
		// Until the friends request succeeds there is nothing to filter, and the adapter keeps its
		// current data.
		if (mRawFriends != null) {
			int count = mRawFriends.length();
			mFriendsSortedByFirstLetter = new ArrayList<JSONObject>(count);
			
			for (int i = 0; i < count; i++) {
				JSONObject friend = mRawFriends.optJSONObject(i);
				
				// A missing "installed" flag counts as false, so that friend appears only under
				// the invite tab.
				boolean installed = friend.optBoolean("installed", false);
				EFFacebookActivityAdapter.EFFacebookActivityAdapterMode mode = mAdapter.getMode();
				if((mode == EFFacebookActivityAdapter.EFFacebookActivityAdapterMode.PLAYING && installed) || (mode == EFFacebookActivityAdapter.EFFacebookActivityAdapterMode.INVITE && !installed)) {
					mFriendsSortedByFirstLetter.add(friend);
				}
			}
			
			// The comparison ignores case, so "anna" sorts before "Bob". A missing name compares
			// as the empty string and sorts first.
			Collections.sort(mFriendsSortedByFirstLetter, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					String nameX = lhs.optString("name");
					String nameY = rhs.optString("name");
					return nameX.compareToIgnoreCase(nameY);
				}
			});
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void close() {
		EFSoundManager.playSound(R.raw.whip_out);
		finish();
	}
	
	/**
	 * Posts the data to the backend path. The reply must be JSON of the form {"success": bool,
	 * "body": ...}. On success, body is an object passed to createGameWithData. Otherwise body is
	 * read as a message for an alert. A parse error or a transport failure is only logged.
	 */
	private void createViaPath(String path, HashMap<String, Object> data) {
		mLoading = true;
		EFBackendAsyncLoader loader = new EFBackendAsyncLoader();
		loader.setUrl(path);
		loader.setData(data);
		loader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
			@Override
			public void success(int code, String body) {
				try {
					JSONObject response = new JSONObject(body);
					boolean success = response.getBoolean("success");
					if (success) {
						JSONObject json = response.getJSONObject("body");
						createGameWithData(json);
					} else {
						String errorMsg = response.optString("body");
						AlertDialog dialog = new AlertDialog.Builder(EFFacebookActivity.this).create();
						dialog.setTitle("Can't Create Game");
						dialog.setMessage(errorMsg);
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
						dialog.show();
					}
				} catch (JSONException e) {
					Log.e(getClass().getName(), "Error parsing JSON response.", e);
				} finally {
					// Runs on every success-path outcome, including a parse error, so the flag is
					// never left set.
					mLoading = false;
				}
			}
			
			@Override
			public void failure() {
				Log.e(getClass().getName(), "Error in response.");
				mLoading = false;
			}
		});
		loader.post();
	}
	
	private void createGameWithData(JSONObject res) {
		// Both keys are optional. A reply holding only "user" updates the credits and navigates
		// nowhere.
		JSONObject user = res.optJSONObject("user");
		JSONArray screens = res.optJSONArray("screens");
		if (user != null) {
			EFUser u = EFConfig.getUser();
			u.updateCreditsFromJson(user);
		}
		
		if (screens != null) {
			EFScreenQueue queue = EFConfig.getScreenQueueFromData(screens);
			followScreenQueue(queue);
		}
	}
	
	private void setIconForButton(Button button, int resId) {
		Drawable icon = getApplicationContext().getResources().getDrawable(resId);
		// The bounds make the icon a square of mButtonIconHeight, and it is drawn to the left of
		// the button text.
		icon.setBounds(0, 0, mButtonIconHeight, mButtonIconHeight);
		button.setCompoundDrawables(icon, null, null, null);
	}
	
	/**
	 * Activating the queue is the only navigation step here, and subclasses may override it.
	 */
	protected void followScreenQueue(EFScreenQueue queue) {
		EFScreenQueue.setActiveInstance(queue);
	}
	
	private void share() {
		// Builds a feed post with a fixed name, description and link for the active session.
		Bundle params = new Bundle(3);
		params.putString("name", "Play Swipe the Deck with me!");
		params.putString("description", "Play Swipe the Deck with me! Flex those competitive finger muscles and come play Swipe the Deck! It\u2019s a wicked combination of poker and match 3. Tap here to download Swipe the Deck for iPhone or Android!");
		params.putString("link", "http://game-site.example");
		
		Session session = Session.getActiveSession();
		WebDialog.FeedDialogBuilder dialogBuilder = new WebDialog.FeedDialogBuilder(this, session, params);
		dialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				onDialogComplete(values, error);
			}
		});
		WebDialog dialog = dialogBuilder.build();
		dialog.show();
	}
	
	private void onDialogComplete(Bundle values, FacebookException error) {
		// A dialog the user cancels ends without an error but also without a post_id, so no toast
		// is shown.
		if (error == null) {
			// Dialog ran successfully.
			String postId = values.getString("post_id");
			if (postId != null) {
				Toast.makeText(getApplicationContext(), "Successfully posted to Facebook", Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.i(getClass().getName(), "Error in Facebook dialog.", error);
		}
	}
	
	// Public methods
	public void friendClicked(int index) {
		// The index must fall within the current filtered list, so it is only valid for the tab
		// that is shown now.
		JSONObject friend = mFriendsSortedByFirstLetter.get(index);
		String to_id = friend.optString("id");

		EFFacebookActivityAdapter.EFFacebookActivityAdapterMode mode = mAdapter.getMode();
		// The playing tab only lists friends who have the app, so a game is created with them
		// directly by Facebook id.
		if(mode == EFFacebookActivityAdapter.EFFacebookActivityAdapterMode.PLAYING ) {
			// Creating  Game
			HashMap<String, Object> data = new HashMap<String, Object>(1);
			data.put("facebook_id", to_id);
			createViaPath(EFCreateGameView.EF_CREATE_BY_FACEBOOK_PATH, data);
		} else {
			// Inviting to a Game
			EFUser user = EFConfig.getUser();

			// Put the inviting user's name into the description.
			Bundle params = new Bundle(3);
			params.putString("name", "I started a Swipe the Deck game with you!");
			String fmt = "%s has challenged you to a game of Swipe the Deck and is waiting for you to take your turn. Flex those competitive finger muscles and come play Swipe the Deck! It\u2019s a wicked combination of poker and match 3. Tap here to download Swipe the Deck for iPhone or Android!";
			String name = user.getName();
			// The %s is filled with the inviting user's name; for example, "Sam has challenged
			// you...".
			params.putString("description", String.format(fmt, name));
			params.putString("link", "http://game-site.example");

			Session session = Session.getActiveSession();
			WebDialog.FeedDialogBuilder dialogBuilder = new WebDialog.FeedDialogBuilder(this, session, params);
			dialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					onDialogComplete(values, error);
				}
			});
			WebDialog dialog = dialogBuilder.build();
			dialog.show();
		}
	}

	public void playingButtonPressed(View view) {
		mAdapter.setMode(EFFacebookActivityAdapter.EFFacebookActivityAdapterMode.PLAYING);
		((EFButton) (mPlayingButton)).setNormalBgResId(R.drawable.fvc_tab_bar_bg_active);
		((EFButton) (mInviteButton)).setNormalBgResId(R.drawable.fvc_tab_bar_bg);

		// Each tab sets both icons, so only the selected tab shows its active icon.
		setIconForButton(mPlayingButton, R.drawable.fvc_playing_icon_active);
		setIconForButton(mInviteButton, R.drawable.fvc_invite_icon);

		// Only real taps reload; the call from onCreateCallback passes null.
		if (view != null) {
			reloadData();
		}
	}

	public void inviteButtonPressed(View view) {
		mAdapter.setMode(EFFacebookActivityAdapter.EFFacebookActivityAdapterMode.INVITE);
		((EFButton) (mInviteButton)).setNormalBgResId(R.drawable.fvc_tab_bar_bg_active);
		((EFButton) (mPlayingButton)).setNormalBgResId(R.drawable.fvc_tab_bar_bg);

		setIconForButton(mPlayingButton, R.drawable.fvc_playing_icon);
		setIconForButton(mInviteButton, R.drawable.fvc_invite_icon_active);

		// Unlike the playing tab, this always reloads, because it is only called from a tap.
		reloadData();
	}

	// EFFacebookHelper delegate methods
	@Override
	public void facebookHelperOnValid() {
		Bundle params = new Bundle(1);
		// Asks only for the two fields that reloadData reads besides the id, which friendClicked
		// uses.
		params.putString("fields", "installed,name");

		Request request = new Request(Session.getActiveSession(), "me/friends", params, null, new Request.Callback() { 
			@Override 
			public void onCompleted(Response response) {
				GraphObject obj = response.getGraphObject();
				// A failed request has no graph object.
				JSONArray friends = obj != null ? obj.getInnerJSONObject().optJSONArray("data") : null;

				if (friends != null) {
					// The full array is stored before filtering, so a later tab switch can reuse
					// it.
					mRawFriends = friends;
					reloadData();
				} else {
					// On a failed or empty response the previous list stays as it was.
					Log.e(getClass().getName(), "Request error");
				}
			}
		});

		request.executeAsync();
	}
}
