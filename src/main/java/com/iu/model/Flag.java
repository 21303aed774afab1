/*
 * Holds one flag type, an id and a display name, filled from the "flag_type_id" and "flag_type"
 * keys. Absent keys become empty strings because optString is used.
 */
package com.iu.model;

import org.json.JSONObject;

public class Flag {
    String FlagId;
    String FlagName;

    public String getFlagId() {
        return FlagId;
    }

    public void setFlagId(String flagId) {
        FlagId = flagId;
    }

    public String getFlagName() {
        return FlagName;
    }

    public void setFlagName(String flagName) {
        FlagName = flagName;
    }

    public Flag() {
    }

    public Flag initWithJsonObject(JSONObject js) {
        this.setFlagId(js.optString("flag_type_id"));
        this.setFlagName(js.optString("flag_type"));
        return this;
    }
}
