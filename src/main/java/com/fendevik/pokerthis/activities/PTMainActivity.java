/*
 * Runs the main game list. It sets the bar logo and adapter and routes screen-queue results to the
 * scoreboard, summary or game activity, finishing itself without the flag the Facebook activity
 * adds. A game whose status is "tutorial" is handled here when played or deleted.
 * tutorialCreateGameOpen opens the create-game dialog with a tutorial overlay, either from the
 * launch intent or when called directly. mTutorialView is set there and is removed and nulled once
 * createGameCloseWithData runs.
 */
package com.fendevik.pokerthis.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFMainActivity;
import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.adapters.PTMainActivityAdapter;
import com.fendevik.pokerthis.models.PTGameScreen;
import com.fendevik.pokerthis.models.PTScoreboardScreen;
import com.fendevik.pokerthis.models.PTSummaryScreen;
import com.fendevik.pokerthis.views.PTTutorialView;

import org.json.JSONObject;

public class PTMainActivity extends EFMainActivity {
	
	// Members
	private PTTutorialView mTutorialView;
	
	/* EFActivity Overrides */
	
	@Override
	protected void onCreateCallback() {
		super.onCreateCallback();
		
		// Open Trigger
		Intent intent = this.getIntent();
		// Defaults to false, so a launch without the extra skips the tutorial.
		boolean tutorialCreateGameOpen = intent.getBooleanExtra(PTTutorialView.PT_TUTORIAL_CREATE_GAME_EXTRA_KEY, false);
		if (tutorialCreateGameOpen == true) {
			this.tutorialCreateGameOpen();
		}
	}
	
	@Override
	protected void setUpNavigationBar() {
		super.setUpNavigationBar();
		this.mNavigationBar.setImage(R.drawable.navigation_bar_logo);
	}
	
	@Override
	protected void setUpAdapter() {
		this.mAdapter = new PTMainActivityAdapter(this, this.mListView);
		this.mListView.setAdapter(this.mAdapter);
	}
	
	@Override
	protected void followScreenQueue(EFScreenQueue screenQueue) {
		super.followScreenQueue(screenQueue);
		EFScreen screen = screenQueue.nextScreen();
		
		// Scoreboard
		if (screen instanceof PTScoreboardScreen) {
			Intent intent = new Intent(this, PTScoreboardActivity.class);
			this.startActivity(intent);
			this.finish();
		} else if (screen instanceof PTSummaryScreen) {
			Intent intent = new Intent(this, PTSummaryActivity.class);
			this.startActivity(intent);
			this.finish();
		} else if (screen instanceof PTGameScreen) {
			Intent intent = new Intent(this, PTGameActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	public void gameCellPlay(EFGame game) {
		// A tutorial game skips the base handling: it pushes a PTGameScreen marked as tutorial
		// onto the shared queue and follows it, which reaches PTGameActivity through the branch
		// above.
		if (game.getStatus().equals("tutorial") == true) {
			EFSoundManager.playSound(R.raw.play);
			EFScreenQueue screenQueue = EFConfig.getScreenQueue();
			PTGameScreen screen = new PTGameScreen();
			screen.setTutorial(true);
			screenQueue.push(screen);
			this.followScreenQueue(screenQueue);
		} else {
			super.gameCellPlay(game);	
		}
	}
	
	@Override
	public void gameCellDelete(EFGame game) {
		// Deletes are ignored while mLoading is true. A tutorial cell is removed by clearing the
		// user's tutorial flag and redrawing the list.
		if (this.mLoading == false) {
			if (game.getStatus().equals("tutorial") == true) {
				EFConfig.getUser().setTutorial(false);
				this.mAdapter.notifyDataSetChanged();
			} else {
				super.gameCellDelete(game);
			}
		}
	}
	
	@Override
	public void createGameCloseWithData(JSONObject data) {
		super.createGameCloseWithData(data);
		if (this.mTutorialView != null) {
			final ViewGroup container = this.getRootViewGroup();
			// Removal is posted so it runs after the current UI work, once the base close handling
			// is done. The runnable reads mTutorialView when it runs.
			container.post(new Runnable() {
				@Override
				public void run() {
					container.removeView(mTutorialView);
					mTutorialView = null;
				}
			});
		}
	}
	
	public void tutorialCreateGameOpen() {
		this.createGameOpen();
		ViewGroup viewGroup = this.mCreateGameView.getContainer();
		
		// Adjust Margin
		this.mCreateGameView.setGravity(0);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
		// Top margin of 80 dp, 144 on large screens and 270 on extra-large; isLarge is checked
		// first, so it wins if both are true.
		int dp = 80;
		if (EFScreenHelper.isLarge() == true) {
			dp = 144;
		} else if (EFScreenHelper.isXLarge() == true) {
			dp = 270;
		}
		int topMargin = (int) EFScreenHelper.dpToPx(this.getResources(), dp);
		layoutParams.topMargin = topMargin;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewGroup.setLayoutParams(layoutParams);
		
		// Add Tutorial View
		LayoutInflater layoutInflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root supplies layout params without attaching; addView then places the overlay last,
		// so it draws above the other children.
		this.mTutorialView = (PTTutorialView) layoutInflater.inflate(R.layout.pt_view_tutorial, this.getRootViewGroup(), false);
		this.mTutorialView.goToFrame(PTTutorialView.PT_TUTORIAL_CREATE_GAME_FRAME);
		this.getRootViewGroup().addView(this.mTutorialView);
		
		// Adjust Margin
		dp = 80;
		if (EFScreenHelper.isLarge() == true) {
			dp = 144;
		} else if (EFScreenHelper.isXLarge() == true) {
			dp = 270;
		}
		int bottomMargin = (int) EFScreenHelper.dpToPx(this.getResources(), dp);
		viewGroup = this.mTutorialView.getContainer();
		layoutParams = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewGroup.setLayoutParams(layoutParams);
	}
	
}
