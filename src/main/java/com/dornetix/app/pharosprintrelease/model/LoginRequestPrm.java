package com.dornetix.app.pharosprintrelease.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* Reusable model for parsing Json data into java class */
public class LoginRequestPrm {

    public String cardId;
    public String userId;
    public String password;
    public String email;
    /**
     * The constructor never fills extInfo, so it stays null after parsing.
     */
    public Map<String, String> extInfo;

    /**
     * Construct a new login request parameter object from the JSON object
     * When constructed dynamically the values may not exists, in which case we set them to null
     *
     * @param jsonObj
     */
    public LoginRequestPrm(final JSONObject jsonObj) {
        try {
            // getString throws when the key is missing, so each field has its own try; one absent
            // key leaves the other fields intact.
            cardId = jsonObj.getString("cardId");
        } catch (JSONException e) {
            cardId = null;
        }
        try {
            userId = jsonObj.getString("userId");
        } catch (JSONException e) {
            userId = null;
        }
        try {
            password = jsonObj.getString("password");
        } catch (JSONException e) {
            password = null;
        }
        try {
            email = jsonObj.getString("email");
        } catch (JSONException e) {
            email = null;
        }
    }
}
