/*
 * Sends a POST through NetworkConnector.doPost and copes with slow or failed replies before the
 * caller parses the text. postAPI tries the call up to twice when a call takes over 9999 ms, then
 * retries replies equal to "neterror". Per-instance retry fields are reset at the start of each
 * call.
 */
package com.galvovex.dps.http;

import com.galvovex.dps.utils.LogTag;

import java.util.Iterator;
import java.util.Map;

public class HttpBaseAPI {

    private static final String TAG = "BaseAPI";
    /**
     * Counts the "neterror" retries in the current call; postAPI resets it to 0 on entry.
     */
    private int retryCount = 0;
    private boolean stopRetry = false;

    public String postAPI(String posetUrl, Map<String, String> params) {
        stopRetry = false;
        retryCount = 0;
        // sb only feeds the log line: the URL plus "&key" for each key that is non-blank and has a
        // non-null value. The real request uses posetUrl and params unchanged.
        StringBuffer sb = new StringBuffer();
        String response = null;
        sb.append(posetUrl);
        if (params != null && !params.equals("")) {
            Iterator<String> it = params.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);
                if (key != null && key.trim().length() != 0 && value != null) {
                    sb.append("&" + key);
                }
            }

        }

        // Timing guard: a first call taking 12000 ms is discarded and repeated. If the repeat also
        // exceeds 9999 ms, null is returned. A call within the limit ends the loop with its
        // response.
        for (int i = 0; i < 2; i++) {
            LogTag.v(TAG, "poseUrl:" + sb.toString());

            long a = System.currentTimeMillis();
            response = NetworkConnector.doPost(posetUrl, params);

            long b = System.currentTimeMillis();
            if (b - a > 9999) {
                if (i == 0)
                    continue;
                else
                    return null;
            } else
                break;
        }
        // A "neterror" reply is retried after a 5 s wait; if the second retry also fails, null
        // is returned.
        while ("neterror".equals(response) && !stopRetry) {
            retryCount++;
            try {
                // Each retry waits 5000 ms, so two failed retries cost about 10 s on top of the
                // calls.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can see it, and reports the call as
                // failed with null.
                Thread.currentThread().interrupt();
                return null;
            }

            response = NetworkConnector.doPost(posetUrl, params);

            if (!response.equals("neterror")) {
                // Any reply other than "neterror" ends the retry loop with that reply.
                stopRetry = true;
            }

            if (retryCount >= 2 && "neterror".equals(response)) {
                stopRetry = true;
                response = null;
                return response;
            }
        }
        LogTag.v(TAG, "response:" + response);

        return response;
    }


}
