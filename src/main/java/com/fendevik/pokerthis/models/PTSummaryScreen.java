/*
 * Holds the end-of-run data for one player. The constructor passes the JSON to EFScreen, then
 * copies name, picture, score, hands, optional power-ups, turn and opponent flag out of it, and
 * credits() turns the stored score into a credit count through PTCreditsFromScore. Hints used,
 * cards and the three passed fields are never read from JSON; they change only through their
 * setters. Getters and setters hand over list references directly, so the model and its callers
 * share the same lists.
 */
package com.fendevik.pokerthis.models;

import android.util.Log;

import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.pokerthis.utilities.PTCreditsFromScore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Utility Classes:
 * 
 * + Creates a summary screen model which inherits EFScreen and adds necessary overrides for the summary screen.
 * 
 * Variables:
 * 
 * + name: The name of the player.
 * + pic: The pic of the player.
 * + score: The score the player got in their run.
 * + hands: An array of PTHands that the player played in their run.
 * + powerUps: An array of ints representing the PUs used by the player in their run.
 * 
 * Methods:
 * 
 * + Parses and store data in the constructor.
 * + Standard class functions for variables.
 * + Utility methods to return computed credits for the session.
 */

public class PTSummaryScreen extends EFScreen {
    
    private String                      mName;
    private String                      mPic;
    private int                         mScore;
    private ArrayList <PTHand>          mHands;
    private ArrayList <Integer>         mPowerUps;
    private int                         mTurn;
    private boolean                     mOpponent;
    
    private int                         mHintsUsed;
    private ArrayList <String>          mCards;
    
    /**
     * Starts at -1, not 0, and stays there until setPassedScore is called; the passed lists stay
     * null until they are set.
     */
    private int                         mPassedScore = -1;
    private ArrayList <PTHand>          mPassedHands;
    private ArrayList <Integer>         mPassedPowerUps;
    
    /**
     * Leaves every field at its default: strings and lists null, numbers 0 (mPassedScore -1) and
     * the flag false, and EFScreen receives no data.
     */
    public PTSummaryScreen() {
        
    }
    
    public PTSummaryScreen(JSONObject results) {
        
        super(results);
        
        // One try covers every read, so the first missing or mistyped required key ends parsing.
        // Fields read before it keep their values, later ones keep their defaults, and the error
        // is only logged, never thrown.
        try {
            
            mName = results.getString("name");
            mPic = results.getString("pic");
            mScore = results.getInt("score");
            
            JSONArray handsJSONArray = results.getJSONArray("hands");
            
            int count = handsJSONArray.length();
            
            mHands = new ArrayList<PTHand>(count);
            
            for (int i = 0; i < count; i++) {
                
                // Elements are read as strings in array order and each becomes one PTHand, so
                // mHands keeps the JSON order.
                mHands.add(new PTHand(handsJSONArray.getString(i)));
                
            }
            
            // optJSONArray gives null when power_ups is absent or not an array, and mPowerUps then
            // stays null instead of becoming an empty list, so readers must check for null.
            JSONArray powerUpsJSONArray = results.optJSONArray("power_ups");
            
            if (powerUpsJSONArray != null) {
                
                count = powerUpsJSONArray.length();
            
                mPowerUps = new ArrayList<Integer>(count);
                
                for (int i = 0; i < count; i++) {
                    
                    mPowerUps.add(powerUpsJSONArray.getInt(i));
                    
                }
                
            }
            
            // Read after the arrays, so a failure in hands or power_ups leaves turn at 0 and
            // opponent at false.
            mTurn = results.getInt("turn");
            mOpponent = results.getBoolean("opponent");
            
        } catch (JSONException e) {
            
            Log.e(getClass().getName(), "Error parsing JSON data.", e);
            
        }
        
    }
    
    public String getName() {
        
        return mName;
        
    }
    
    public void setName(String name) {
        
        mName = name;
        
    }
    
    public String getPic() {
        
        return mPic;
        
    }
    
    public void setPic(String pic) {
        
        mPic = pic;
        
    }
    
    public int getScore() {
        
        return mScore;
        
    }
    
    public void setScore(int score) {
        
        mScore = score;
        
    }
    
    /**
     * Returns the stored list itself; adding or removing through it changes this model.
     */
    public ArrayList <PTHand> getHands() {
        
        return mHands;
        
    }
    
    public void setHands(ArrayList <PTHand> hands) {
        
        mHands = hands;
        
    }
    
    public ArrayList <Integer> getPowerUps() {
        
        return mPowerUps;
        
    }
    
    public void setPowerUps(ArrayList <Integer> powerUps) {
        
        mPowerUps = powerUps;
        
    }
    
    public int getTurn() {
        
        return mTurn;
        
    }
    
    public void setTurn(int turn) {
        
        mTurn = turn;
        
    }
    
    public boolean getOpponent() {
        
        return mOpponent;
        
    }
    
    public void setOpponent(boolean opponent) {
        
        mOpponent = opponent;
        
    }
    
    public int getHintsUsed() {
        
        return mHintsUsed;
        
    }
    
    public void setHintsUsed(int hintsUsed) {
        
        mHintsUsed = hintsUsed;
        
    }
    
    public ArrayList <String> getCards() {
        
        return mCards;
        
    }
    
    public void setCards(ArrayList <String> cards) {
        
        mCards = cards;
        
    }
    
    public int getPassedScore() {
        
        return mPassedScore;
        
    }
    
    public void setPassedScore(int passedScore) {
        
        mPassedScore = passedScore;
        
    }
    
    public ArrayList <PTHand> getPassedHands() {
        
        return mPassedHands;
        
    }
    
    public void setPassedHands(ArrayList <PTHand> passedHands) {
        
        mPassedHands = passedHands;
        
    }
    
    public ArrayList <Integer> getPassedPowerUps() {
        
        return mPassedPowerUps;
        
    }
    
    public void setPassedPowerUps(ArrayList <Integer> passedPowerUps) {
        
        mPassedPowerUps = passedPowerUps;
        
    }
    
    /**
     * Depends only on mScore; for example a score of 2500 gives 2 credits and a score of 0 gives
     * 0.
     */
    public int credits() {
        
        return PTCreditsFromScore.creditsFromScore(mScore);
        
    }
    
}
