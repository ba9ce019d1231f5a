/*
 * Base for screens with a navigation bar: after the base setup it looks up R.id.navigation_bar and
 * plays an entry sound, so subclasses must call setContentView before super.onCreateCallback or
 * the lookup returns null.
 */
package com.fendevik.ef_android_framework.activities;

import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.views.EFNavigationBar;
import com.fendevik.pokerthis.R;

public class EFBackActivity extends EFBaseActivity
{
    protected EFNavigationBar mNavigationBar;

    @Override
    protected void onCreateCallback()
    {
        super.onCreateCallback();
        setUpNavigationBar();
        playOnCreateSound();
    }

    protected void setUpNavigationBar()
    {
        mNavigationBar = (EFNavigationBar)findViewById(R.id.navigation_bar);
    }

    protected void playOnCreateSound()
    {
        EFSoundManager.playSound(R.raw.whip_in);
    }
}
