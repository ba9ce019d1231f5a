/*
 * Keeps per-device hint unlock flags and a high score both in memory and in SharedPreferences
 * under four public keys. Each value has two setters: the one-argument form opens an editor,
 * delegates to the other and commits, while the editor form only updates the field and queues the
 * write, so callers can batch several changes into one commit. load fills the fields with false
 * and 0 defaults for absent keys, clear removes them, and updateCreditsFromJson applies only the
 * keys present in the JSON, committing once.
 */
package com.fendevik.pokerthis.models;

import android.content.SharedPreferences;

import com.fendevik.ef_android_framework.models.EFUser;

import org.json.JSONObject;

/*
 * Utility Classes:
 * 
 * + Creates a singleton user model which inherits EFUser.
 * 
 * Variables:
 * 
 * + unlockedHintRemoveSuits: If this hint has been unlocked by the user.
 * + unlockedHintSpawnWilds: If this hint has been unlocked by the user.
 * + unlockedHintSpawnMultipliers: If this hint has been unlocked by the user.
 * + highScore: Current high score for this device.
 * 
 * Methods:
 * 
 * + Adds override for sSharedInstance to use the defined PTUser.
 * + Adds override for loading data specific to PTUser.
 * + Adds override for clear to clear data specific to PTUser.
 * + Adds override for update credits from Json to set data specific to PTUser.
 */

public class PTUser extends EFUser {
    
    private boolean                 mUnlockedHintRemoveSuits;
    private boolean                 mUnlockedHintSpawnWilds;
    private boolean                 mUnlockedHintSpawnMultipliers;
    private int                     mHighScore;
    
    /**
     * These strings serve both as preference keys and as the JSON field names read in
     * updateCreditsFromJson, so renaming one changes both the stored data and the accepted input.
     */
    public static final String PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY              = "unlocked_hint_remove_suits";
    public static final String PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY               = "unlocked_hint_spawn_wilds";
    public static final String PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY         = "unlocked_hint_spawn_multipliers";
    public static final String PT_USER_HIGH_SCORE_KEY                              = "high_score";
    
    public boolean getUnlockedHintRemoveSuits() {
        
        return mUnlockedHintRemoveSuits;
        
    }
    
    /**
     * The outer comparison skips opening and committing an editor when the value is unchanged;
     * commit writes synchronously on the calling thread.
     */
    public void setUnlockedHintRemoveSuits(boolean unlockedHintRemoveSuits) {
        
        if (mUnlockedHintRemoveSuits != unlockedHintRemoveSuits) {
        
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            
            setUnlockedHintRemoveSuits(unlockedHintRemoveSuits, editor);
            
            editor.commit();
            
        }
        
    }
    
    /**
     * Does not commit: the caller owns the editor and must commit it, otherwise the field changes
     * in memory but the preference is not saved.
     */
    public void setUnlockedHintRemoveSuits(boolean unlockedHintRemoveSuits, SharedPreferences.Editor editor) {
        
        if (mUnlockedHintRemoveSuits != unlockedHintRemoveSuits) {
        
            mUnlockedHintRemoveSuits = unlockedHintRemoveSuits;
            
            editor.putBoolean(PTUser.PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY, mUnlockedHintRemoveSuits);
            
        }
        
    }
    
    public boolean getUnlockedHintSpawnWilds() {
        
        return mUnlockedHintSpawnWilds;
        
    }
    
    public void setUnlockedHintSpawnWilds(boolean unlockedHintSpawnWilds) {
        
        if (mUnlockedHintSpawnWilds != unlockedHintSpawnWilds) {
        
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            
            setUnlockedHintSpawnWilds(unlockedHintSpawnWilds, editor);
            
            editor.commit();
            
        }
        
    }
    
    public void setUnlockedHintSpawnWilds(boolean unlockedHintSpawnWilds, SharedPreferences.Editor editor) {
        
        if (mUnlockedHintSpawnWilds != unlockedHintSpawnWilds) {
        
            mUnlockedHintSpawnWilds = unlockedHintSpawnWilds;
            
            editor.putBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY, mUnlockedHintSpawnWilds);
            
        }
        
    }
    
    public boolean getUnlockedHintSpawnMultipliers() {
        
        return mUnlockedHintSpawnMultipliers;
        
    }
    
    public void setUnlockedHintSpawnMultipliers(boolean unlockedHintSpawnMultipliers) {
        
        if (mUnlockedHintSpawnMultipliers != unlockedHintSpawnMultipliers) {
        
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            
            setUnlockedHintSpawnMultipliers(unlockedHintSpawnMultipliers, editor);
            
            editor.commit();
            
        }
        
    }
    
    public void setUnlockedHintSpawnMultipliers(boolean unlockedHintSpawnMultipliers, SharedPreferences.Editor editor) {
        
        if (mUnlockedHintSpawnMultipliers != unlockedHintSpawnMultipliers) {
        
            mUnlockedHintSpawnMultipliers = unlockedHintSpawnMultipliers;
            
            editor.putBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY, mUnlockedHintSpawnMultipliers);
            
        }
        
    }
    
    public int getHighScore() {
        
        return mHighScore;
        
    }
    
    /**
     * Any int is accepted and stored as given; it is not compared with the current high score
     * here, so a lower value also overwrites it.
     */
    public void setHighScore(int highScore) {
        
        if (mHighScore != highScore) {
        
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            
            setHighScore(highScore, editor);
            
            editor.commit();
            
        }
        
    }
    
    /**
     * Like the other editor setters, it queues nothing for an unchanged value.
     */
    public void setHighScore(int highScore, SharedPreferences.Editor editor) {
        
        if (mHighScore != highScore) {
        
            mHighScore = highScore;
            
            editor.putInt(PTUser.PT_USER_HIGH_SCORE_KEY, mHighScore);
            
        }
        
    }
    
    /**
     * Synchronized so concurrent first calls create one PTUser; later calls return whatever object
     * the shared static field already holds, typed as EFUser, so callers cast it to PTUser.
     */
    public synchronized static EFUser getSharedInstance() {
        
        if (sSharedInstance == null) {
            
            sSharedInstance = new PTUser();
            
        }
        
        return sSharedInstance;
        
    }

    @Override
    protected void load() {
        
        // The base load runs first; then each field is read, getting false or 0 when its key has
        // never been written.
        super.load();
        
        SharedPreferences preferences = getSharedPreferences();
    
        mUnlockedHintRemoveSuits = preferences.getBoolean(PTUser.PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY, false);
        mUnlockedHintSpawnWilds = preferences.getBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY, false);
        mUnlockedHintSpawnMultipliers = preferences.getBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY, false);
        mHighScore = preferences.getInt(PTUser.PT_USER_HIGH_SCORE_KEY, 0);
        
    }
    
    @Override
    public void clear() {
        
        // Removes all four keys and resets the fields using one editor, so a single commit stores
        // the cleared state after the base clear.
        super.clear();
        
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        
        editor.remove(PTUser.PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY);
        editor.remove(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY);
        editor.remove(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY);
        editor.remove(PTUser.PT_USER_HIGH_SCORE_KEY);
        
        mUnlockedHintRemoveSuits = false;
        mUnlockedHintSpawnWilds = false;
        mUnlockedHintSpawnMultipliers = false;
        mHighScore = 0;
    
        editor.commit();
    
    }
    
    @Override
    public void updateCreditsFromJson(JSONObject json) {
        
        super.updateCreditsFromJson(json);
        
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        
        // has is checked first so absent keys leave the current values alone. optBoolean yields
        // false for a value it cannot read as a boolean, and optInt yields 0 for a non-number, so
        // such a value resets the flag or the score.
        if (json.has(PTUser.PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY) == true) {
    
            setUnlockedHintRemoveSuits(json.optBoolean(PTUser.PT_USER_UNLOCKED_HINT_REMOVE_SUITS_KEY), editor);
    
        }
    
        if (json.has(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY) == true) {
    
            setUnlockedHintSpawnWilds(json.optBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_WILDS_KEY), editor);
    
        }
    
        if (json.has(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY) == true) {
    
            setUnlockedHintSpawnMultipliers(json.optBoolean(PTUser.PT_USER_UNLOCKED_HINT_SPAWN_MULTIPLIERS_KEY), editor);
    
        }
    
        if (json.has(PTUser.PT_USER_HIGH_SCORE_KEY) == true) {
    
            setHighScore(json.optInt(PTUser.PT_USER_HIGH_SCORE_KEY), editor);
    
        }
        
        // One commit covers every change queued by the four editor setters above.
        editor.commit();
    
    }
    
}
