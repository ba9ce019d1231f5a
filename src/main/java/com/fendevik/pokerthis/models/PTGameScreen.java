/*
 * Builds a game screen from a JSON object, turning each string in its "cards" array into a card
 * and reading the turn and the optional creator. The tutorial flag is not read from JSON and stays
 * false until it is set.
 */
package com.fendevik.pokerthis.models;

import android.util.Log;

import com.fendevik.ef_android_framework.models.EFScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTGameScreen extends EFScreen {

    private ArrayList<PTCard> mCards;
    private int mTurn;
    private String mCreateBy;
    private boolean mTutorial;

    public PTGameScreen() {}

    public PTGameScreen(JSONObject data) {
        super(data);
        // On a JSONException the error is logged and any field not yet reached keeps its default,
        // so a missing "cards" array leaves the list null.
        try {
            JSONArray cards = data.getJSONArray("cards");
            int nCards = cards.length();
            mCards = new ArrayList<PTCard>(nCards);
            for (int i = 0; i < nCards; i++) {
                PTCard card = new PTCard(cards.getString(i));
                mCards.add(card);
            }
            mTurn = data.getInt("turn");
            // optString gives an empty string when "create_by" is absent; getInt above throws
            // instead.
            mCreateBy = data.optString("create_by");
        }
        catch (JSONException ex) {
            Log.e(this.getClass().getName(), "Error parsing JSON data.", ex);
        }
    }

    public ArrayList<PTCard> getCards() {
        return mCards;
    }

    public void setCards(ArrayList<PTCard> mCards) {
        this.mCards = mCards;
    }

    public int getTurn() {
        return mTurn;
    }

    public void setTurn(int mTurn) {
        this.mTurn = mTurn;
    }

    public String getCreateBy() {
        return mCreateBy;
    }

    public void setCreateBy(String mCreateBy) {
        this.mCreateBy = mCreateBy;
    }

    public boolean getTutorial() {
        return mTutorial;
    }

    public void setTutorial(boolean mTutorial) {
        this.mTutorial = mTutorial;
    }

}
