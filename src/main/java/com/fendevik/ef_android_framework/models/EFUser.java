package com.fendevik.ef_android_framework.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendevik.ef_android_framework.EFApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * User model
 */
public class EFUser {
    /** Shared instance singleton */
    protected static EFUser sSharedInstance;

    /** Shared prefs name */
    private static final String EF_USER_PREFS_NAME = "EFUserPrefs";
    /** Shared pref key for the last flag key */
    public static final String EF_USER_LAST_FLAG_KEY = "last_flag_key";
    /** Shared pref key for music */
    public static final String EF_USER_MUSIC_KEY = "music";
    /** Shared pref key for sound effects */
    public static final String EF_USER_SOUND_EFFECTS_KEY = "sound_effects";
    /** Shared pref key for tutorial */
    public static final String EF_USER_TUTORIAL_KEY = "tutorial";
    /** Shared pref key for token */
    public static final String EF_USER_TOKEN_KEY = "token";
    /** Shared pref key for name */
    public static final String EF_USER_NAME_KEY = "name";
    /** Shared pref key for pic */
    public static final String EF_USER_PIC_KEY = "pic";
    /** Shared pref key for username */
    public static final String EF_USER_USERNAME_KEY = "username";
    /** Shared pref key for email */
    public static final String EF_USER_EMAIL_KEY = "email";
    /** Shared pref key for credits */
    public static final String EF_USER_CREDITS_KEY = "credits";
    /** Shared pref key for hints */
    public static final String EF_USER_HINTS_KEY = "hints";
    /** Shared pref key for unlocked product IDs */
    public static final String EF_USER_UNLOCKED_PRODUCT_IDS_KEY = "unlocked_ids";
    /** Shared pref key for allowing random */
    public static final String EF_USER_ALLOW_RANDOM_KEY = "allow_random";
    /** Shared pref key for device token */
    public static final String EF_USER_DEVICE_TOKEN_KEY = "device_token";
    /** Shared pref key for guest mode */
    public static final String EF_USER_GUEST_KEY = "guest";
    /** Shared pref key for the last energy count */
    public static final String EF_USER_LAST_ENERGY_KEY = "last_energy";
    /** Shared pref key for the date/time the last energy was received */
    public static final String EF_USER_LAST_ENERGY_AT_KEY = "last_energy_at";
    /** Shared pref key for the user's current time */
    public static final String EF_USER_CURRENT_TIME_KEY = "current_time";
    /** Shared pref key for the user's time offset */
    public static final String EF_USER_TIME_OFFSET_KEY = "time_offset";

    /** Last flag key/identifier */
    private String mLastFlagKey;
    /** Setting: play background music? */
    private boolean mMusic;
    /** Setting: play sound effects? */
    private boolean mSoundEffects;
    /** Setting: display tutorial? */
    private boolean mTutorial;
    /** User auth token */
    private String mToken;
    /** User full name */
    private String mName;
    /** User username */
    private String mUsername;
    /** User picture */
    private String mPic;
    /** User email address */
    private String mEmail;
    /** The number of credits this user has */
    private int mCredits;
    /** The number of hints this user has */
    private int mHints;
    /** A list of unlocked products */
    private HashMap<String, Boolean> mUnlockedProductIds;
    /** Device token */
    private String mDeviceToken;
    /** Is this a guest account? */
    private boolean mGuest;
    /** Should we allow random matching? */
    private boolean mAllowRandom;
    /** The amount of energy this user has the last time it was loaded from the server */
    private int mLastEnergy;
    /** The time this user received their last energy */
    private long mLastEnergyAt;
    /** The server's time the last time this user fetched or updated their info */
    private long mCurrentTime;
    /** Time offset between the server's clock and the device clock */
    private long mTimeOffset;

    /**
     * Constructor (you should not use this; use the shared instance method)
     */
    protected EFUser() {
        // Reads every stored field once, when the single instance is created. After that the
        // setters update both the fields and the prefs, so the fields act as the in-memory copy of
        // the prefs file.
        this.load();
    }

    /**
     * Get the shared instance of this class
     * @return A shared instance
     */
    public static synchronized EFUser getSharedInstance() {
        // Created lazily on the first call, under the class lock, so concurrent first calls get
        // the same object. The constructor reads prefs through EFApplication.getContext(), so the
        // first call must come after that context is available.
        if (EFUser.sSharedInstance == null) {
            EFUser.sSharedInstance = new EFUser();
        }

        return EFUser.sSharedInstance;
    }

    /**
     * Getter: Last flag key/identifier
     * @return the last flag key
     */
    public String getLastFlagKey() {
        return this.mLastFlagKey;
    }

    /**
     * Setter: Last flag key/identifier
     * @param lastFlagKey The last flag key
     */
    public void setLastFlagKey(String lastFlagKey) {
        // Skipping an unchanged value avoids opening an editor and committing to disk. A null
        // current value always counts as a change, so setting null over null still writes.
        if (this.mLastFlagKey == null || !this.mLastFlagKey.equals(lastFlagKey)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            // Delegates to the batch version, which repeats the check because callers may reach it
            // directly with a shared editor.
            this.setLastFlagKey(lastFlagKey, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Last flag key/identifier (batch version; commit manually when finished)
     * @param lastFlagKey The last flag key
     * @param editor The shared prefs editor
     */
    public void setLastFlagKey(String lastFlagKey, SharedPreferences.Editor editor) {
        // Batch setters only stage the value, and nothing reaches storage until the caller commits
        // the editor. A null argument over a non-null value is staged as null, which
        // SharedPreferences treats as removing the key.
        if (this.mLastFlagKey == null || !this.mLastFlagKey.equals(lastFlagKey)) {
            // Set the property
            this.mLastFlagKey = lastFlagKey;

            // Save
            editor.putString(EFUser.EF_USER_LAST_FLAG_KEY, this.mLastFlagKey);
        }
    }

    /**
     * Getter: Should we play background music?
     * @return Whether background music should be played
     */
    public boolean getMusic() {
        return this.mMusic;
    }

    /**
     * Setter: Should we play background music?
     * @param music Whether to play music
     */
    public void setMusic(boolean music) {
        // Primitive settings compare with != so that repeating the current value never triggers a
        // commit.
        if (this.mMusic != music) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setMusic(music, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Should we play background music? (batch version; commit manually when finished)
     * @param music Whether to play music
     * @param editor The shared prefs editor
     */
    public void setMusic(boolean music, SharedPreferences.Editor editor) {
        if (this.mMusic != music) {
            // Set the property
            this.mMusic = music;

            // Save
            editor.putBoolean(EFUser.EF_USER_MUSIC_KEY, this.mMusic);
        }
    }

    /**
     * Getter: Should we play sound effects?
     * @return Whether sound effects should be played
     */
    public boolean getSoundEffects() {
        return this.mSoundEffects;
    }

    /**
     * Setter: Should we play sound effects?
     * @param soundEffects Whether to play sound effects
     */
    public void setSoundEffects(boolean soundEffects) {
        if (this.mSoundEffects != soundEffects) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setSoundEffects(soundEffects, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Should we play sound effects? (batch version; commit manually when finished)
     * @param soundEffects Whether to play sound effects
     * @param editor The shared prefs editor
     */
    public void setSoundEffects(boolean soundEffects, SharedPreferences.Editor editor) {
        if (this.mSoundEffects != soundEffects) {
            // Set the property
            this.mSoundEffects = soundEffects;

            // Save
            editor.putBoolean(EFUser.EF_USER_SOUND_EFFECTS_KEY, this.mSoundEffects);
        }
    }

    /**
     * Getter: Should we display the tutorial?
     * @return Whether to display the tutorial
     */
    public boolean getTutorial() {
        return this.mTutorial;
    }

    /**
     * Setter: Should we display the tutorial?
     * @param tutorial Whether to display the tutorial
     */
    public void setTutorial(boolean tutorial) {
        if (this.mTutorial != tutorial) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setTutorial(tutorial, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Should we display the tutorial? (batch version; commit manually when finished)
     * @param tutorial Whether to display the tutorial
     * @param editor The shared prefs editor
     */
    public void setTutorial(boolean tutorial, SharedPreferences.Editor editor) {
        if (this.mTutorial != tutorial) {
            // Set the property
            this.mTutorial = tutorial;

            // Save
            editor.putBoolean(EFUser.EF_USER_TUTORIAL_KEY, this.mTutorial);
        }
    }

    /**
     * Getter: User auth token
     * @return The auth token
     */
    public String getToken() {
        return this.mToken;
    }

    /**
     * Setter: User auth token
     * @param token The auth token
     */
    public void setToken(String token) {
        if (this.mToken == null || !this.mToken.equals(token)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setToken(token, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: User auth token (batch version; commit manually when finished)
     * @param token The auth token
     * @param editor The shared prefs editor
     */
    public void setToken(String token, SharedPreferences.Editor editor) {
        if (this.mToken == null || !this.mToken.equals(token)) {
            // Set the property
            this.mToken = token;

            // Save
            editor.putString(EFUser.EF_USER_TOKEN_KEY, this.mToken);
        }
    }

    /**
     * Getter: User full name
     * @return The full name
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Setter: User full name
     * @param name The full name
     */
    public void setName(String name) {
        if (this.mName == null || !this.mName.equals(name)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setName(name, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: User full name (batch version; commit manually when finished)
     * @param name The full name
     * @param editor The shared prefs editor
     */
    public void setName(String name, SharedPreferences.Editor editor) {
        if (this.mName == null || !this.mName.equals(name)) {
            // Set the property
            this.mName = name;

            // Save
            editor.putString(EFUser.EF_USER_NAME_KEY, this.mName);
        }
    }

    /**
     * Getter: User picture
     * @return The picture
     */
    public String getPic() {
        return this.mPic;
    }

    /**
     * Setter: User picture
     * @param pic The picture
     */
    public void setPic(String pic) {
        if (this.mPic == null || !this.mPic.equals(pic)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setPic(pic, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: User picture (batch version; commit manually when finished)
     * @param pic The picture
     * @param editor The shared prefs editor
     */
    public void setPic(String pic, SharedPreferences.Editor editor) {
        if (this.mPic == null || !this.mPic.equals(pic)) {
            // Set the property
            this.mPic = pic;

            // Save
            editor.putString(EFUser.EF_USER_PIC_KEY, this.mPic);
        }
    }

    /**
     * Getter: User username
     * @return The username
     */
    public String getUsername() {
        return this.mUsername;
    }

    /**
     * Setter: User username
     * @param username The username
     */
    public void setUsername(String username) {
        if (this.mUsername == null || !this.mUsername.equals(username)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setUsername(username, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: User username (batch version; commit manually when finished)
     * @param username The username
     * @param editor The shared prefs editor
     */
    public void setUsername(String username, SharedPreferences.Editor editor) {
        if (this.mUsername == null || !this.mUsername.equals(username)) {
            // Set the property
            this.mUsername = username;

            // Save
            editor.putString(EFUser.EF_USER_USERNAME_KEY, this.mUsername);
        }
    }

    /**
     * Getter: User email address
     * @return The email address
     */
    public String getEmail() {
        return this.mEmail;
    }

    /**
     * Setter: User email address
     * @param email The email address
     */
    public void setEmail(String email) {
        if (this.mEmail == null || !this.mEmail.equals(email)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setEmail(email, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: User email address (batch version; commit manually when finished)
     * @param email The email address
     * @param editor The shared prefs editor
     */
    public void setEmail(String email, SharedPreferences.Editor editor) {
        if (this.mEmail == null || !this.mEmail.equals(email)) {
            // Set the property
            this.mEmail = email;

            // Save
            editor.putString(EFUser.EF_USER_EMAIL_KEY, this.mEmail);
        }
    }

    /**
     * Getter: The number of credits this user has
     * @return The number of credits this user has
     */
    public int getCredits() {
        return this.mCredits;
    }

    /**
     * Setter: The number of credits this user has
     * @param credits The number of credits this user has
     */
    public void setCredits(int credits) {
        if (this.mCredits != credits) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setCredits(credits, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: The number of credits this user has (batch version; commit manually when finished)
     * @param credits The number of credits this user has
     * @param editor The shared prefs editor
     */
    public void setCredits(int credits, SharedPreferences.Editor editor) {
        if (this.mCredits != credits) {
            // Set the property
            this.mCredits = credits;

            // Save
            editor.putInt(EFUser.EF_USER_CREDITS_KEY, this.mCredits);
        }
    }

    /**
     * Getter: The number of hints this user has
     * @return The number of hints this user has
     */
    public int getHints() {
        return this.mHints;
    }

    /**
     * Setter: The number of hints this user has
     * @param hints The number of hints this user has
     */
    public void setHints(int hints) {
        if (this.mHints != hints) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setHints(hints, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: The number of hints this user has (batch version; commit manually when finished)
     * @param hints The number of hints this user has
     * @param editor The shared prefs editor
     */
    public void setHints(int hints, SharedPreferences.Editor editor) {
        if (this.mHints != hints) {
            // Set the property
            this.mHints = hints;

            // Save
            editor.putInt(EFUser.EF_USER_HINTS_KEY, this.mHints);
        }
    }

    /**
     * Getter: A list of unlocked products
     * @return A list of unlocked products
     */
    public HashMap<String, Boolean> getUnlockedProductIds() {
        return this.mUnlockedProductIds;
    }

    /**
     * Setter: A list of unlocked products
     * @param unlockedProductIds A list of unlocked products
     */
    public void setUnlockedProductIds(HashMap<String, Boolean> unlockedProductIds) {
        // HashMap.equals compares contents, so a map with the same entries as the stored one is
        // not rewritten.
        if (this.mUnlockedProductIds == null || !this.mUnlockedProductIds.equals(unlockedProductIds)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setUnlockedProductIds(unlockedProductIds, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: A list of unlocked products (batch version; commit manually when finished)
     * @param unlockedProductIds A list of unlocked products
     * @param editor The shared prefs editor
     */
    public void setUnlockedProductIds(HashMap<String, Boolean> unlockedProductIds, SharedPreferences.Editor editor) {
        // The argument must be non-null. The field then holds the caller's own map, not a copy, so
        // later changes the caller makes to that map show up here without being saved.
        if (this.mUnlockedProductIds == null || !this.mUnlockedProductIds.equals(unlockedProductIds)) {
            // Set the property
            this.mUnlockedProductIds = unlockedProductIds;

            // Save
            // Go through each ID in the list
            int index = 0;
            // Only true entries are stored, under keys unlocked_ids0, unlocked_ids1 and so on. The
            // index advances only on a write, so there are no gaps. For example, {a:true, b:false,
            // c:true} is stored as unlocked_ids0=a and unlocked_ids1=c, with HashMap iteration
            // order deciding which id gets which index. load() stops at the first missing index,
            // so the numbering must stay contiguous from 0.
            for (Map.Entry<String, Boolean> entry : this.mUnlockedProductIds.entrySet()) {
                // Get the ID
                String productId = entry.getKey();
                // Every value must be non-null, since booleanValue() below throws on a null entry.
                Boolean isUnlocked = entry.getValue();

                // If this ID is unlocked, add it to the list with the shared prefs
                if (isUnlocked.booleanValue()) {
                    // Save
                    editor.putString(EFUser.EF_USER_UNLOCKED_PRODUCT_IDS_KEY + Integer.toString(index), productId);

                    // Increment the index
                    ++index;
                }
            }
        }
    }

    /**
     * Getter: Device token
     * @return Device token
     */
    public String getDeviceToken() {
        return this.mDeviceToken;
    }

    /**
     * Setter: Device token
     * @param deviceToken Device token
     */
    public void setDeviceToken(String deviceToken) {
        if (this.mDeviceToken == null || !this.mDeviceToken.equals(deviceToken)) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setDeviceToken(deviceToken, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Device token (batch version; commit manually when finished)
     * @param deviceToken Device token
     * @param editor The shared prefs editor
     */
    public void setDeviceToken(String deviceToken, SharedPreferences.Editor editor) {
        if (this.mDeviceToken == null || !this.mDeviceToken.equals(deviceToken)) {
            // Set the property
            this.mDeviceToken = deviceToken;

            // Save
            editor.putString(EFUser.EF_USER_DEVICE_TOKEN_KEY, this.mDeviceToken);
        }
    }

    /**
     * Getter: Is this a guest account?
     * @return Whether this is a guest account
     */
    public boolean getGuest() {
        return this.mGuest;
    }

    /**
     * Setter: Is this a guest account?
     * @param guest Whether this is a guest account
     */
    public void setGuest(boolean guest) {
        if (this.mGuest != guest) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setGuest(guest, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Is this a guest account? (batch version; commit manually when finished)
     * @param guest Whether this is a guest account
     * @param editor The shared prefs editor
     */
    public void setGuest(boolean guest, SharedPreferences.Editor editor) {
        if (this.mGuest != guest) {
            // Set the property
            this.mGuest = guest;

            // Save
            editor.putBoolean(EFUser.EF_USER_GUEST_KEY, this.mGuest);
        }
    }

    /**
     * Getter: Should we allow random matching?
     * @return Whether random matching is allowed
     */
    public boolean getAllowRandom() {
        return this.mAllowRandom;
    }

    /**
     * Setter: Should we allow random matching?
     * @param allowRandom Whether random matching is allowed
     */
    public void setAllowRandom(boolean allowRandom) {
        if (this.mAllowRandom != allowRandom) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setAllowRandom(allowRandom, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Should we allow random matching? (batch version; commit manually when finished)
     * @param allowRandom Whether random matching is allowed
     * @param editor The shared prefs editor
     */
    public void setAllowRandom(boolean allowRandom, SharedPreferences.Editor editor) {
        if (this.mAllowRandom != allowRandom) {
            // Set the property
            this.mAllowRandom = allowRandom;

            // Save
            editor.putBoolean(EFUser.EF_USER_ALLOW_RANDOM_KEY, this.mAllowRandom);
        }
    }

    /**
     * Getter: The amount of energy this user has the last time it was loaded from the server
     * @return The amount of energy
     */
    public int getLastEnergy() {
        return this.mLastEnergy;
    }

    /**
     * Setter: The amount of energy this user has the last time it was loaded from the server
     * @param lastEnergy The amount of energy
     */
    public void setLastEnergy(int lastEnergy) {
        if (this.mLastEnergy != lastEnergy) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setLastEnergy(lastEnergy, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: The amount of energy this user has the last time it was loaded from the server (batch version; commit manually when finished)
     * @param lastEnergy The amount of energy
     * @param editor The shared prefs editor
     */
    public void setLastEnergy(int lastEnergy, SharedPreferences.Editor editor) {
        if (this.mLastEnergy != lastEnergy) {
            // Set the property
            this.mLastEnergy = lastEnergy;

            // Save
            editor.putInt(EFUser.EF_USER_LAST_ENERGY_KEY, this.mLastEnergy);
        }
    }

    /**
     * Getter: The time this user received their last energy
     * @return The time this user received their last energy
     */
    public long getLastEnergyAt() {
        return this.mLastEnergyAt;
    }

    /**
     * Setter: The time this user received their last energy
     * @param lastEnergyAt The time this user received their last energy
     */
    public void setLastEnergyAt(long lastEnergyAt) {
        if (this.mLastEnergyAt != lastEnergyAt) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setLastEnergyAt(lastEnergyAt, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: The time this user received their last energy (batch version; commit manually when finished)
     * @param lastEnergyAt The time this user received their last energy
     * @param editor The shared prefs editor
     */
    public void setLastEnergyAt(long lastEnergyAt, SharedPreferences.Editor editor) {
        if (this.mLastEnergyAt != lastEnergyAt) {
            // Set the property
            this.mLastEnergyAt = lastEnergyAt;

            // Save
            editor.putLong(EFUser.EF_USER_LAST_ENERGY_AT_KEY, this.mLastEnergyAt);
        }
    }

    /**
     * Getter: The server's time the last time this user fetched or updated their info
     * @return The server's time the last time this user fetched or updated their info
     */
    public long getCurrentTime() {
        return this.mCurrentTime;
    }

    /**
     * Setter: The server's time the last time this user fetched or updated their info
     * @param currentTime The server's time the last time this user fetched or updated their info
     */
    public void setCurrentTime(long currentTime) {
        if (this.mCurrentTime != currentTime) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setCurrentTime(currentTime, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: The server's time the last time this user fetched or updated their info (batch version; commit manually when finished)
     * @param currentTime The server's time the last time this user fetched or updated their info
     * @param editor The shared prefs editor
     */
    public void setCurrentTime(long currentTime, SharedPreferences.Editor editor) {
        // When the server time changes, the offset is recomputed from the device clock at the same
        // moment and staged on the same editor, so both land in one commit. Date.getTime() is in
        // milliseconds, so the offset is meaningful only if currentTime is too. Example: a server
        // time of 1,000,500 and a device time of 1,000,000 give an offset of 500, and device time
        // plus the offset approximates server time.
        if (this.mCurrentTime != currentTime) {
            // Set the property
            this.mCurrentTime = currentTime;

            // Save
            editor.putLong(EFUser.EF_USER_CURRENT_TIME_KEY, this.mCurrentTime);

            // We need to save the time offset from Android's clock with the server's clock
            this.setTimeOffset(this.mCurrentTime - new Date().getTime(), editor);
        }
    }

    /**
     * Getter: Time offset
     * @return The offset of the client's internal clock and this user's time
     */
    public long getTimeOffset() {
        return this.mTimeOffset;
    }

    /**
     * Setter: Time offset
     * @param timeOffset The offset of the client's internal clock and this user's time
     */
    public void setTimeOffset(long timeOffset) {
        if (this.mTimeOffset != timeOffset) {
            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            this.setTimeOffset(timeOffset, editor);

            // Save
            editor.commit();
        }
    }

    /**
     * Setter: Time offset (batch version; commit manually when finished)
     * @param timeOffset The offset of the client's internal clock and this user's time
     * @param editor The shared prefs editor
     */
    public void setTimeOffset(long timeOffset, SharedPreferences.Editor editor) {
        // A value set directly here is replaced the next time setCurrentTime receives a different
        // server time.
        if (this.mTimeOffset != timeOffset) {
            // Set the property
            this.mTimeOffset = timeOffset;

            // Save
            editor.putLong(EFUser.EF_USER_TIME_OFFSET_KEY, this.mTimeOffset);
        }
    }

    /**
     * Load user preferences into the shared instance
     */
    protected void load() {
        // Get the shared prefs
        SharedPreferences prefs = this.getSharedPreferences();

        // Load the preferences
        this.mLastFlagKey = prefs.getString(EFUser.EF_USER_LAST_FLAG_KEY, null);
        // Defaults for a fresh install are: music, sound effects and tutorial on, allow random on,
        // guest off, strings null and counters 0.
        this.mMusic = prefs.getBoolean(EFUser.EF_USER_MUSIC_KEY, true);
        this.mSoundEffects = prefs.getBoolean(EFUser.EF_USER_SOUND_EFFECTS_KEY, true);
        this.mTutorial = prefs.getBoolean(EFUser.EF_USER_TUTORIAL_KEY, true);
        this.mToken = prefs.getString(EFUser.EF_USER_TOKEN_KEY, null);
        this.mName = prefs.getString(EFUser.EF_USER_NAME_KEY, null);
        this.mPic = prefs.getString(EFUser.EF_USER_PIC_KEY, null);
        this.mUsername = prefs.getString(EFUser.EF_USER_USERNAME_KEY, null);
        this.mEmail = prefs.getString(EFUser.EF_USER_EMAIL_KEY, null);
        this.mCredits = prefs.getInt(EFUser.EF_USER_CREDITS_KEY, 0);
        this.mHints = prefs.getInt(EFUser.EF_USER_HINTS_KEY, 0);
        // Always a fresh, non-null map, so didUnlockProductId and the setters never see null after
        // a load.
        this.mUnlockedProductIds = new HashMap<String, Boolean>();

        // Try to load in the unlocked product IDs
        int index = 0;
        String productId = null;
        // Reads unlocked_ids0, unlocked_ids1 and so on until the first missing key, so an id
        // stored past a gap is never read. Every loaded id is marked true, because only unlocked
        // ids are stored.
        do {
            // Try to load in the product ID
            productId = prefs.getString(EFUser.EF_USER_UNLOCKED_PRODUCT_IDS_KEY + Integer.toString(index), null);

            // If we have a valid product ID, add it to the list
            if (productId != null) {
                this.mUnlockedProductIds.put(productId, true);

                // Increment the index
                ++index;
            }
        } while (productId != null);

        this.mDeviceToken = prefs.getString(EFUser.EF_USER_DEVICE_TOKEN_KEY, null);
        this.mGuest = prefs.getBoolean(EFUser.EF_USER_GUEST_KEY, false);
        this.mAllowRandom = prefs.getBoolean(EFUser.EF_USER_ALLOW_RANDOM_KEY, true);
        this.mLastEnergy = prefs.getInt(EFUser.EF_USER_LAST_ENERGY_KEY, 0);
        this.mLastEnergyAt = prefs.getLong(EFUser.EF_USER_LAST_ENERGY_AT_KEY, 0);
        this.mCurrentTime = prefs.getLong(EFUser.EF_USER_CURRENT_TIME_KEY, 0);
        this.mTimeOffset = prefs.getLong(EFUser.EF_USER_TIME_OFFSET_KEY, 0);
    }

    /**
     * Clears user info (usually for logging out)
     */
    public void clear() {
        // Get the editor
        SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

        // Clear shared prefs
        editor.remove(EFUser.EF_USER_TOKEN_KEY);
        // Only account data is removed. Music, sound effects, tutorial, last flag key, device
        // token and the once-only event flags stay in the prefs and keep their in-memory values.
        editor.remove(EFUser.EF_USER_NAME_KEY);
        editor.remove(EFUser.EF_USER_PIC_KEY);
        editor.remove(EFUser.EF_USER_USERNAME_KEY);
        editor.remove(EFUser.EF_USER_EMAIL_KEY);
        editor.remove(EFUser.EF_USER_CREDITS_KEY);
        editor.remove(EFUser.EF_USER_HINTS_KEY);
        editor.remove(EFUser.EF_USER_UNLOCKED_PRODUCT_IDS_KEY);
        editor.remove(EFUser.EF_USER_GUEST_KEY);
        editor.remove(EFUser.EF_USER_ALLOW_RANDOM_KEY);
        editor.remove(EFUser.EF_USER_LAST_ENERGY_KEY);
        editor.remove(EFUser.EF_USER_LAST_ENERGY_AT_KEY);
        editor.remove(EFUser.EF_USER_CURRENT_TIME_KEY);
        editor.remove(EFUser.EF_USER_TIME_OFFSET_KEY);

        // Reset the properties
        this.mToken = null;
        // Fields are reset alongside the removals so the instance matches the prefs without a
        // reload. Nothing is written to disk until the commit at the end.
        this.mName = null;
        this.mPic = null;
        this.mUsername = null;
        this.mEmail = null;
        this.mCredits = 0;
        this.mHints = 0;
        this.mGuest = false;
        this.mAllowRandom = true;
        this.mLastEnergy = 0;
        this.mLastEnergyAt = 0;
        this.mCurrentTime = 0;
        this.mTimeOffset = 0;

        // Save
        editor.commit();
    }

    /**
     * Getter: Shared prefs instance
     * @return The shared prefs instance
     */
    protected SharedPreferences getSharedPreferences() {
        // Get the app context
        Context app = EFApplication.getContext();

        // Get the shared prefs
        SharedPreferences prefs = app.getSharedPreferences(EFUser.EF_USER_PREFS_NAME, Context.MODE_PRIVATE);

        // Every call uses the same named file in private mode. Android returns one
        // SharedPreferences object per name within a process, so all editors write to the same
        // store.
        return prefs;
    }

    /**
     * Getter: Shared prefs editor
     * @return The shared prefs editor
     */
    protected SharedPreferences.Editor getSharedPreferencesEditor() {
        // Prepare the prefs editor
        SharedPreferences prefs = this.getSharedPreferences();
        // Each call returns a new editor, and its staged changes are not applied unless commit()
        // is called. commit() writes synchronously on the calling thread.
        SharedPreferences.Editor editor = prefs.edit();

        return editor;
    }

    /**
     * Update this user model with new info
     * @param jsonData New info in JSON format
     */
    public void updateInfoFromJson(JSONObject jsonData) {
        // Get the editor
        SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

        // Set values
        if (jsonData.has(EFUser.EF_USER_TOKEN_KEY)) {
            // Only keys present in the payload are applied, and absent ones keep their current
            // value.
            String token = jsonData.optString(EFUser.EF_USER_TOKEN_KEY, null);
            // org.json turns a JSON null into the text "null" here, so that text is skipped to
            // keep the stored value rather than saving the word.
            if (token != null && !token.equals("null")) {
                this.setToken(token, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_NAME_KEY)) {
            String name = jsonData.optString(EFUser.EF_USER_NAME_KEY, null);
            if (name != null && !name.equals("null")) {
                this.setName(name, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_PIC_KEY)) {
            String pic = jsonData.optString(EFUser.EF_USER_PIC_KEY, null);
            if (pic != null && !pic.equals("null")) {
                this.setPic(pic, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_USERNAME_KEY)) {
            String username = jsonData.optString(EFUser.EF_USER_USERNAME_KEY, null);
            if (username != null && !username.equals("null")) {
                this.setUsername(username, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_EMAIL_KEY)) {
            String email = jsonData.optString(EFUser.EF_USER_EMAIL_KEY, null);
            if (email != null && !email.equals("null")) {
                this.setEmail(email, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_GUEST_KEY)) {
            // optBoolean gives false for a value that is neither a boolean nor the text "true", so
            // such a payload clears the flag.
            this.setGuest(jsonData.optBoolean(EFUser.EF_USER_GUEST_KEY), editor);
        }

        if (jsonData.has(EFUser.EF_USER_ALLOW_RANDOM_KEY)) {
            this.setAllowRandom(jsonData.optBoolean(EFUser.EF_USER_ALLOW_RANDOM_KEY), editor);
        }

        // Commit
        editor.commit();
    }

    /**
     * Update this user model with new credits info
     * @param jsonData New credits info in JSON format
     */
    public void updateCreditsFromJson(JSONObject jsonData) {
        // Get the editor
        SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

        // Set values
        if (jsonData.has(EFUser.EF_USER_CREDITS_KEY)) {
            // optInt yields 0 when the value is not numeric, so a malformed count is stored as 0.
            this.setCredits(jsonData.optInt(EFUser.EF_USER_CREDITS_KEY), editor);
        }

        if (jsonData.has(EFUser.EF_USER_HINTS_KEY)) {
            this.setHints(jsonData.optInt(EFUser.EF_USER_HINTS_KEY), editor);
        }

        if (jsonData.has(EFUser.EF_USER_UNLOCKED_PRODUCT_IDS_KEY)) {
            // optJSONObject returns null when the value is not a JSON object, and in that case the
            // stored unlocked list is left unchanged.
            JSONObject unlockedProductIds = jsonData.optJSONObject(EFUser.EF_USER_UNLOCKED_PRODUCT_IDS_KEY);
            if (unlockedProductIds != null) {
                HashMap<String, Boolean> unlockedProductIdsMap = new HashMap<String, Boolean>();

                // Go through the unlocked product IDs
                Iterator<String> keys = unlockedProductIds.keys();
                while (keys.hasNext()) {
                    // Get the key and value
                    String key = keys.next();
                    // Values that are not booleans become false, and the setter therefore does not
                    // store them.
                    boolean value = unlockedProductIds.optBoolean(key);

                    unlockedProductIdsMap.put(key, value);
                }

                // The payload replaces the whole unlocked list rather than merging into it.
                this.setUnlockedProductIds(unlockedProductIdsMap, editor);
            }
        }

        if (jsonData.has(EFUser.EF_USER_LAST_ENERGY_KEY)) {
            this.setLastEnergy(jsonData.optInt(EFUser.EF_USER_LAST_ENERGY_KEY), editor);
        }

        if (jsonData.has(EFUser.EF_USER_LAST_ENERGY_AT_KEY)) {
            this.setLastEnergyAt(jsonData.optLong(EFUser.EF_USER_LAST_ENERGY_AT_KEY), editor);
        }

        if (jsonData.has(EFUser.EF_USER_CURRENT_TIME_KEY)) {
            // setCurrentTime also stages the recomputed time offset, so this one commit stores
            // both.
            this.setCurrentTime(jsonData.optLong(EFUser.EF_USER_CURRENT_TIME_KEY), editor);
        }

        // Commit
        editor.commit();
    }

    /**
     * Checks if this user has unlocked the specified product ID
     * @param productId The product ID
     * @return Whether or not the user has unlocked this product
     */
    public boolean didUnlockProductId(String productId) {
        boolean unlocked = false;

        // Only an entry whose value is true counts. A missing id, a false value or a null value
        // all give false.
        if (this.mUnlockedProductIds != null) {
            // Get the item from the list
            Boolean unlockedObj = this.mUnlockedProductIds.get(productId);

            if (unlockedObj != null && unlockedObj.booleanValue()) {
                // The item was found in the list and is unlocked, return true
                unlocked = true;
            }
        }

        return unlocked;
    }

    /**
     * Energy delay
     * @return The delay to get a new energy
     */
    protected long energyDelay() {
        // These are fixed values in this class. They are protected, so a subclass can replace
        // them.
        return 600L;
    }

    /**
     * Max energy
     * @return The max energy this user can have
     */
    protected int maxEnergy() {
        return 5;
    }

    /**
     * Energy fractions
     * @return The energy fractions (0 by default)
     */
    protected long energyFractions() {
        return 0L;
    }

    /**
     * Getter: Energy
     * @return This user's current energy (0 by default)
     */
    public int energy() {
        // Returns 0 here regardless of the stored energy fields. The method is public and
        // non-final, so a subclass can override it.
        return 0;
    }

    /**
     * Time until more energy is generated
     * @return The time until more energy (0 by default)
     */
    public long moreEnergyIn() {
        return 0L;
    }

    /**
     * Flurry log only once per per-instance log
     * @param flurryPref The per-instance log flag
     * @param logger A function that when run will perform the actual Flurry log
     */
    public void flurryLogOnce(String flurryPref, Runnable logger) {
        // Have we logged this event for this install before?
        // If we haven't, log the event!
        if (!this.getSharedPreferences().getBoolean(flurryPref, false)) {
            // The logger runs before the flag is written, so if it throws, no flag is saved and
            // the next call runs it again. The flag lives in the same prefs file, but clear() does
            // not remove it unless it equals one of the keys clear() names, so it survives logout.
            logger.run();

            // Get the editor
            SharedPreferences.Editor editor = this.getSharedPreferencesEditor();

            // Mark this event
            editor.putBoolean(flurryPref, true);

            // Commit
            editor.commit();
        }
    }
}
