/*
 * Response carrying a code, a message and a paid flag; toString turns the whole object back into
 * JSON through Gson.
 */
package com.evralix.lmsq.api.resp;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpUserStatus implements Serializable {
    public String code;
    public String msg;

    /**
     * Filled from the JSON key vip_user; when that key is missing, paid stays false.
     */
    @SerializedName("vip_user")
    public boolean paid;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
