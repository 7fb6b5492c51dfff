/*
 * Turns a JSON object into a flat set of public fields describing a pull-print session, then lets
 * callers check the required fields with IsValid and export the values as a map with ToObjectMap.
 * A missing or mistyped key leaves its field null, or false for Profile, instead of throwing.
 */
package com.dornetix.app.pharosprintrelease.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reusable model for parsing Json data into java class
 */
public class PullPrintStartData {

    public PullPrintStartData(final JSONObject jsonBlob) {
        // When constructed dynamically the values may not exists, in which case we set them to null
        try {
            this.InternalEndPoint = jsonBlob.getString("InternalEndPoint");
        } catch (JSONException e) {
            this.InternalEndPoint = null;
        }
        try {
            this.Profile = jsonBlob.getBoolean("Profile");
        } catch (JSONException e) {
            this.Profile = false;
        }
        try {
            this.DeviceId = jsonBlob.getString("DeviceId");
        } catch (JSONException e) {
            this.DeviceId = null;
        }
        try {
            this.Token = jsonBlob.getString("Token");
        } catch (JSONException e) {
            this.Token = null;
        }
        // UserData is parsed only when the key holds a nested JSON object, and LoginRequestPrm
        // then nulls any of its own missing keys; any other value leaves UserData null.
        try {
            this.UserData = new LoginRequestPrm(jsonBlob.getJSONObject("UserData"));
        } catch (JSONException e) {
            this.UserData = null;
        }
        try {
            this.Ui = jsonBlob.getString("Ui");
        } catch (JSONException e) {
            this.Ui = null;
        }
        try {
            this.Vendor = jsonBlob.getString("Vendor");
        } catch (JSONException e) {
            this.Vendor = null;
        }
    }

    // REQUIRED
    public String InternalEndPoint;
    public boolean Profile;
    public String DeviceId;
    public String Token;

    // OPTIONAL
    public LoginRequestPrm UserData;
    public String Ui;
    public String Vendor;

    /**
     * Profile is not checked because it always has a value, false by default; Ui, Vendor and
     * UserData may stay null on a valid object.
     */
    public boolean IsValid() {
        return InternalEndPoint != null &&
                DeviceId != null &&
                Token != null;
    }

    public Map<Object, Object> ToObjectMap() {
        final Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("InternalEndPoint", InternalEndPoint);
        // Profile is stored as the text "true" or "false". UserData is left out of the map, and
        // missing fields are still added as entries with null values.
        map.put("Profile", String.valueOf(Profile));
        map.put("DeviceId", DeviceId);
        map.put("Token", Token);
        map.put("Ui", Ui);
        map.put("Vendor", Vendor);
        return map;
    }
}
