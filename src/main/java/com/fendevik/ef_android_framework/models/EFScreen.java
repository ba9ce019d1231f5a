package com.fendevik.ef_android_framework.models;

import android.util.Log;

import com.fendevik.ef_android_framework.utilities.EFTextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>EFScreen</code> is an abstract superclass for screens
 * that tell the app what to do next.
 *
 * Subclasses of <code>EFScreen</code> can be initialized from JSON data.
 */
public abstract class EFScreen {

    protected String mGameId;

    public EFScreen() {
        super();
    }

    /**
     * Subclasses call this to read "game_id". There is no presence check, so a missing key is
     * logged as an error and leaves the id null instead of failing construction.
     */
    public EFScreen(final JSONObject jsonData) {
        try {
            this.mGameId = jsonData.getString("game_id");
        }
        catch (JSONException jsonException) {
            Log.e(getClass().getName(), "Error parsing JSON data.", jsonException);
        }
    }

    public String getGameId() {
        return EFTextHelper.notNull(this.mGameId);
    }

    public void setGameId(final String gameId) {
        this.mGameId = gameId;
    }
}
