/*
 * Replacement for the crash SDK's report header (no registry here serves it), written from its
 * caller: r() is the header's JSON.
 */
package com.apm.insight.entity;

import org.json.JSONObject;

public final class Header {
    private final JSONObject json;

    public Header(JSONObject json) {
        this.json = json;
    }

    public JSONObject r() {
        return json;
    }
}
