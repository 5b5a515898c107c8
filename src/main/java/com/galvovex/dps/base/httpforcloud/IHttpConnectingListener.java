/*
 * Callback interface whose single method hands a JSONObject result back to its implementer.
 */
package com.galvovex.dps.base.httpforcloud;

import org.json.JSONObject;

public interface IHttpConnectingListener {
    public void returnData(JSONObject json);
}
