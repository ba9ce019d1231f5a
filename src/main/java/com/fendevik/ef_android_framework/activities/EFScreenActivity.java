/*
 * Base for activities that show screens taken one at a time from an EFScreenQueue. On create it
 * takes the queue that EFScreenQueue.getActiveInstance returns, which
 * EFMainActivity.followScreenQueue sets, pops the first screen and passes it to the subclass's
 * setScreen. It then runs the superclass callback and plays the entry sound; the back key is
 * disabled.
 */
package com.fendevik.ef_android_framework.activities;

import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;

public abstract class EFScreenActivity extends EFBaseActivity {

    //Protected Variables
    protected EFScreenQueue mScreenQueue;

    //Public Methods
    public void setScreenQueue(EFScreenQueue screenQueue) {
        mScreenQueue = screenQueue;
        // pop consumes the first screen, so mScreenQueue keeps only the rest. An active queue must
        // exist before this activity is created, or this call has no queue to read.
        EFScreen screen = mScreenQueue.pop();
        setScreen(screen);
    }

    @Override
    protected void onCreateCallback() {
        setUpScreenQueue();

        super.onCreateCallback();

        playOnCreateSound();
    }

    @Override
    public void onBackPressed() {
        // disabled
    }

    //Protected Methods
    protected void setUpScreenQueue() {
        setScreenQueue(EFScreenQueue.getActiveInstance());
    }

    protected void playOnCreateSound() {
        EFSoundManager.playSound(R.raw.whip_in);
    }

    //Protected
    protected abstract void followScreenQueue();

    protected abstract void setScreen(EFScreen screen);
}
