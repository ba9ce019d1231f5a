/*
 * Holds one game's id, opponent name, opponent picture, turn number and status, filled either
 * through the setters or from a JSON object whose keys are each copied only when present. Each
 * string getter passes its field through EFTextHelper.notNull before returning it, while the turn
 * is returned as stored.
 */
package com.fendevik.ef_android_framework.models;

import android.util.Log;

import com.fendevik.ef_android_framework.utilities.EFTextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>EFGame</code> class is deserialized from JSON data.
 */
public class EFGame {

    private String m_id;
    private String mOpponentName;
    private String mOpponentPic;
    private int mTurn;
    private String mStatus;

    public EFGame() {
        super();
    }

    public EFGame(final JSONObject jsonData) {
        super();

        // A missing key leaves its field at the default: null for strings and 0 for the turn. A
        // JSONException is logged as a warning and stops parsing, so fields read before the
        // failing key keep their values and later ones stay default.
        try {
            if (jsonData.has("_id")) {
                this.m_id = jsonData.getString("_id");
            }

            if (jsonData.has("opponent_name")) {
                this.mOpponentName = jsonData.getString("opponent_name");
            }

            if (jsonData.has("opponent_pic")) {
                this.mOpponentPic = jsonData.getString("opponent_pic");
            }

            if (jsonData.has("turn")) {
                // getInt throws when the value cannot be read as an int, so
                // {"turn":"abc","status":"x"} leaves the status unset.
                this.mTurn = jsonData.getInt("turn");
            }

            if (jsonData.has("status")) {
                this.mStatus = jsonData.getString("status");
            }
        }
        catch (JSONException jsonException) {
            Log.w(getClass().getName(), "Error parsing JSON in constructor.", jsonException);
        }
    }

    public String get_id() {
        return EFTextHelper.notNull(this.m_id);
    }

    public void set_id(final String id) {
        this.m_id = id;
    }

    public String getOpponentName() {
        return EFTextHelper.notNull(this.mOpponentName);
    }

    public void setOpponentName(final String opponentName) {
        this.mOpponentName = opponentName;
    }

    public String getOpponentPic() {
        return EFTextHelper.notNull(this.mOpponentPic);
    }

    public void setOpponentPic(final String opponentPic) {
        this.mOpponentPic = opponentPic;
    }

    public int getTurn() {
        return this.mTurn;
    }

    public void setTurn(final int turn) {
        this.mTurn = turn;
    }

    public String getStatus() {
        return EFTextHelper.notNull(this.mStatus);
    }

    public void setStatus(final String status) {
        this.mStatus = status;
    }
}
