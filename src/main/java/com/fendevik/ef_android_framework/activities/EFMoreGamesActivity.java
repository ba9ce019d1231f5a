/*
 * Shows the more-games layout, set before the base activity's create callback runs.
 */
package com.fendevik.ef_android_framework.activities;

import com.fendevik.pokerthis.R;

public class EFMoreGamesActivity extends EFBaseActivity {

    @Override
    protected void onCreateCallback() {
        setContentView(R.layout.activity_more_games);
        super.onCreateCallback();
    }
}
