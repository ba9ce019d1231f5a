/*
 * Gives the screen queue a factory that turns a type name and its JSON into the matching summary,
 * game or scoreboard screen.
 */
package com.fendevik.pokerthis.models;

import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFScreenQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class PTScreenQueue extends EFScreenQueue {

    public PTScreenQueue() {}

    public PTScreenQueue(JSONArray data) {
        super(data);
    }

    @Override
    protected EFScreen screenOfTypeFromJson(String type, JSONObject data) {
        return(
            type.equals("summary") ? new PTSummaryScreen(data) :
            type.equals("game") ? new PTGameScreen(data) :
            type.equals("scoreboard") ? new PTScoreboardScreen(data) :
            null
        );
    }

}
