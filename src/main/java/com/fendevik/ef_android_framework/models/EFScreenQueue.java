package com.fendevik.ef_android_framework.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>EFScreenQueue</code> class represents a queue of screens
 * parsed from JSON data.
 */
public abstract class EFScreenQueue {

    /**
     * Only reads and writes of this reference are synchronized; the queue's own list is not.
     */
    private static EFScreenQueue sActiveInstance;

    protected ArrayList<EFScreen> mScreens;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------

    public EFScreenQueue() {
        super();

        this.mScreens = new ArrayList<EFScreen>();
    }

    /**
     * Entries are parsed one at a time. A malformed entry, or one the subclass maps to null, is
     * dropped while the rest still load, so the queue can be shorter than the array.
     */
    public EFScreenQueue(JSONArray jsonData) {
        super();

        int len = jsonData.length();
        this.mScreens = new ArrayList<EFScreen>(len);

        for (int i = 0; i < len; i++) {
            try {
                JSONObject jsonScreen = jsonData.getJSONObject(i);

                // This runs during superclass construction, so subclass field initializers have
                // not run yet when the override is called.
                EFScreen screen = screenOfTypeFromJson(
                        jsonScreen.getString("screen"), jsonScreen);

                if (screen != null) {
                    this.mScreens.add(screen);
                }
            }
            catch (JSONException jsonException) {
                Log.e(getClass().getName(), "Error parsing JSON data.", jsonException);
            }
        }
    }

    //--------------------------------------------------------------
    // Static Getters/Setters
    //--------------------------------------------------------------

    public synchronized static void setActiveInstance(EFScreenQueue queue) {
        sActiveInstance = queue;
    }

    public synchronized static EFScreenQueue getActiveInstance() {
        return sActiveInstance;
    }

    //--------------------------------------------------------------
    // Getters/Setters
    //--------------------------------------------------------------

    public ArrayList<EFScreen> getScreens() {
        // Returns the live list, so changes made through it change the queue.
        return this.mScreens;
    }

    public void setScreens(ArrayList<EFScreen> screens) {
        // nextScreen, pop and push all dereference this list, so it must not be null.
        this.mScreens = screens;
    }

    //--------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------

    public EFScreen nextScreen() {
        // Index 0 is the front of the queue.
        return (this.mScreens.size() > 0 ? this.mScreens.get(0) : null);
    }

    public EFScreen pop() {
        EFScreen screen = null;

        if (this.mScreens.size() > 0) {
            screen = this.mScreens.get(0);
            this.mScreens.remove(0);
        }

        return screen;
    }

    public void push(EFScreen screen) {
        // Inserting at index 0 makes this screen the next one returned by nextScreen and pop.
        this.mScreens.add(0, screen);
    }

    //--------------------------------------------------------------
    // Protected/Private Methods
    //--------------------------------------------------------------

    /**
     * Each app needs to implement this method to take a screen type string
     * and create a concrete subclass of <code>EFScreen</code>.
     * @param screen The identifying string from the JSON data.
     * @param jsonData The JSON data.
     * @return The created screen, or null to skip this entry.
     */
    protected abstract EFScreen screenOfTypeFromJson(String screen,
                                                     JSONObject jsonData);
}
