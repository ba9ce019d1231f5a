/*
 * Builds a scoreboard screen from JSON, reading the opponent's name and picture, both players'
 * per-round score lists, both win counts, the turn and an optional creator. Score, hints used,
 * hands and power-ups are not read here and stay at their defaults until a setter fills them.
 * isFinal compares the number of round scores present against what three rounds for two players
 * need.
 */
package com.fendevik.pokerthis.models;

import android.util.Log;

import com.fendevik.ef_android_framework.models.EFScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTScoreboardScreen extends EFScreen {

    /**
     * Number of rounds per match; isFinal expects one score per player per round.
     */
    public static final int PT_ROUNDS = 3;

    private int mScore;
    private String mOpponentName;
    private String mOpponentPic;
    private ArrayList<Integer> mScores;
    private ArrayList<Integer> mOpponentScores;
    private int mWins;
    private int mOpponentWins;
    private int mTurn;
    private String mCreateBy;
    private int mHintsUsed;
    private ArrayList<PTHand> mHands;
    private ArrayList<Integer> mPowerUps;

    public PTScoreboardScreen(JSONObject data) {
        super(data);
        // Fields are read in order, so a JSONException logs the error and leaves every later field
        // at its default: lists null and counts 0.
        try {
            mOpponentName = data.getString("opponent_name");
            mOpponentPic = data.getString("opponent_pic");
            // Each list keeps the JSON array order, one entry per round already scored.
            JSONArray scores = data.getJSONArray("scores");
            int nScores = scores.length();
            mScores = new ArrayList<Integer>(nScores);
            for (int i = 0; i < nScores; i++) {
                mScores.add(scores.getInt(i));
            }
            scores = data.getJSONArray("opponent_scores");
            nScores = scores.length();
            mOpponentScores = new ArrayList<Integer>(nScores);
            for (int i = 0; i < nScores; i++) {
                mOpponentScores.add(scores.getInt(i));
            }
            mWins = data.getInt("wins");
            mOpponentWins = data.getInt("opponent_wins");
            mTurn = data.getInt("turn");
            // An absent "create_by" gives an empty string rather than an exception.
            mCreateBy = data.optString("create_by");
        }
        catch (JSONException ex) {
            Log.e(this.getClass().getName(), "Error parsing JSON data.", ex);
        }
    }

    public String getOpponentName() {
        return mOpponentName;
    }

    public void setOpponentName(String mOpponentName) {
        this.mOpponentName = mOpponentName;
    }

    public String getOpponentPic() {
        return mOpponentPic;
    }

    public void setOpponentPic(String mOpponentPic) {
        this.mOpponentPic = mOpponentPic;
    }

    public ArrayList<Integer> getScores() {
        return mScores;
    }

    public void setScores(ArrayList<Integer> mScores) {
        this.mScores = mScores;
    }

    public ArrayList<Integer> getOpponentScores() {
        return mOpponentScores;
    }

    public void setOpponentScores(ArrayList<Integer> mOpponentScores) {
        this.mOpponentScores = mOpponentScores;
    }

    public int getWins() {
        return mWins;
    }

    public void setWins(int mWins) {
        this.mWins = mWins;
    }

    public int getOpponentWins() {
        return mOpponentWins;
    }

    public void setOpponentWins(int mOpponentWins) {
        this.mOpponentWins = mOpponentWins;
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

    public int getHintsUsed() {
        return mHintsUsed;
    }

    public void setHintsUsed(int mHintsUsed) {
        this.mHintsUsed = mHintsUsed;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int mScore) {
        this.mScore = mScore;
    }

    public ArrayList<PTHand> getHands() {
        return mHands;
    }

    public void setHands(ArrayList<PTHand> mHands) {
        this.mHands = mHands;
    }

    public ArrayList<Integer> getPowerUps() {
        return mPowerUps;
    }

    public void setPowerUps(ArrayList<Integer> mPowerUps) {
        this.mPowerUps = mPowerUps;
    }

    /**
     * True once the two lists hold 6 scores together, for example 3 and 3. It reads both lists, so
     * both must have been parsed or set first.
     */
    public boolean isFinal() {
        return (mScores.size() + mOpponentScores.size()) == (PT_ROUNDS * 2);
    }

}
