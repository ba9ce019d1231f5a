/*
 * Routes the screen queue after the base class handles it. It reads the next screen and starts the
 * scoreboard, summary or game activity, then finishes this one. FLAG_ACTIVITY_CLEAR_TOP makes
 * Android clear the activities above a target already in the task instead of stacking a second
 * copy. Any other screen type starts nothing here.
 */
package com.fendevik.pokerthis.activities;

import android.content.Intent;

import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.modules.facebook.activities.EFFacebookActivity;
import com.fendevik.pokerthis.models.PTGameScreen;
import com.fendevik.pokerthis.models.PTScoreboardScreen;
import com.fendevik.pokerthis.models.PTSummaryScreen;

public class PTFacebookActivity extends EFFacebookActivity {
	
	/* EFFacebookActivity Overrides */

	@Override
	protected void followScreenQueue(EFScreenQueue screenQueue) {
		super.followScreenQueue(screenQueue);
		EFScreen screen = screenQueue.nextScreen();
		
		// Scoreboard
		if (screen instanceof PTScoreboardScreen) {
			Intent intent = new Intent(this, PTScoreboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
		} else if (screen instanceof PTSummaryScreen) {
			Intent intent = new Intent(this, PTSummaryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
		} else if (screen instanceof PTGameScreen) {
			Intent intent = new Intent(this, PTGameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}

}
