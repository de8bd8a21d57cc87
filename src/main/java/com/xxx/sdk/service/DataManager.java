/*
 * Lazily created singleton with two kinds of state. The current user and coin count live only in
 * memory and are lost with the process. The account list lives on disk as one JSON array string
 * through StoreUtils, and every change reads the whole array, rebuilds it and writes it back
 * through saveUsers.
 */
package com.xxx.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user and coin count of this run, and the saved accounts, kept newest first as
 * JSON under Constants.SKEY_USER.
 */
public class DataManager {
    private static DataManager instance;

    /**
     * Held only in memory; the methods here neither read it from nor write it to the saved list.
     */
    private SimpleUser currLoginedUser;
    private long coinNum;

    /**
     * Created on first use, without any locking.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public SimpleUser getCurrLoginedUser() {
        return currLoginedUser;
    }

    public void setCurrLoginedUser(SimpleUser user) {
        this.currLoginedUser = user;
    }

    /**
     * Builds the user already marked selected, but only in memory; addLoginedUser must also be
     * called to save it.
     */
    public void setCurrLoginedUser(String id, String typeName, String username, String password, String token) {
        this.currLoginedUser = new SimpleUser(id, typeName, username, password, token, true);
    }

    /**
     * Saves the account first in the list, in place of an earlier entry with the same id. A
     * selected account is the only one selected.
     */
    public void addLoginedUser(Context context, String id, String typeName, String username, String password,
                               String token, boolean currSelected) {
        // The new account goes first; e.g. saved [A(selected), B] plus C selected gives
        // [C(selected), A, B], and plus B unselected gives [B, A(selected)].
        List<SimpleUser> users = new ArrayList<SimpleUser>();
        users.add(new SimpleUser(id, typeName, username, password, token, currSelected));
        for (SimpleUser u : getAllLoginedUsersWithoutSdk(context)) {
            // Skipping the entry with the same id drops the old copy, so re-adding an account
            // moves it to the front with its new details.
            if (!TextUtils.equals(u.getId(), id)) {
                // A selected new entry clears every old flag; an unselected one leaves them as
                // they were.
                users.add(new SimpleUser(u.getId(), u.getTypeName(), u.getUsername(), u.getPassword(), u.getToken(),
                        u.isCurrSelected() && !currSelected));
            }
        }
        saveUsers(context, users);
    }

    /**
     * The selected saved account, else the newest one; null when none is saved.
     */
    public SimpleUser getLastLoginedUser(Context context) {
        List<SimpleUser> users = getAllLoginedUsersWithoutSdk(context);
        // The first selected entry wins when more than one is marked.
        for (SimpleUser u : users) {
            if (u.isCurrSelected()) {
                return u;
            }
        }
        // With no selected entry, the first in the list, the one most recently added, is used.
        return users.isEmpty() ? null : users.get(0);
    }

    public List<SimpleUser> getAllLoginedUsersWithoutSdk(Context context) {
        List<SimpleUser> users = new ArrayList<SimpleUser>();
        // An empty or missing value means no accounts, not an error.
        String saved = StoreUtils.getString(context, Constants.SKEY_USER);
        if (TextUtils.isEmpty(saved)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // optString and optBoolean fill missing fields with empty text and false, so an
                // entry without "selected" reads as unselected.
                users.add(new SimpleUser(json.optString("id"), json.optString("typeName"),
                        json.optString("username"), json.optString("password"), json.optString("token"),
                        json.optBoolean("selected")));
            }
        } catch (JSONException e) {
            // A parse failure keeps the entries read before it and drops the rest; e.g. a
            // non-object at index 2 keeps indexes 0 and 1.
            Log.e("XSDK", "saved users unreadable", e);
        }
        return users;
    }

    public void removeLoginedUser(Context context, SimpleUser user) {
        List<SimpleUser> users = getAllLoginedUsersWithoutSdk(context);
        // Walking backwards keeps indexes valid while every entry with that id is removed; an id
        // not in the list still rewrites the store unchanged.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(users.get(i).getId(), user.getId())) {
                users.remove(i);
            }
        }
        saveUsers(context, users);
    }

    private void saveUsers(Context context, List<SimpleUser> users) {
        JSONArray array = new JSONArray();
        try {
            for (SimpleUser u : users) {
                JSONObject json = new JSONObject();
                // put with a null value drops the key, and optString reads it back as empty text,
                // so a null field returns as "".
                json.put("id", u.getId());
                json.put("typeName", u.getTypeName());
                json.put("username", u.getUsername());
                json.put("password", u.getPassword());
                json.put("token", u.getToken());
                json.put("selected", u.isCurrSelected());
                array.put(json);
            }
        } catch (JSONException e) {
            // On failure the entries already in the array are still written below, replacing the
            // whole stored list.
            Log.e("XSDK", "save users failed", e);
        }
        // The whole list replaces the stored string on each save.
        StoreUtils.putString(context, Constants.SKEY_USER, array.toString());
    }

    public long getCoinNum() {
        return coinNum;
    }

    /**
     * Kept in memory only.
     */
    public void setCoinNum(long coinNum) {
        this.coinNum = coinNum;
    }
}
