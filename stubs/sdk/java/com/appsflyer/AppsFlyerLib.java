/* Stand-in for the AppsFlyer SDK, an ad/attribution service that is not rebuilt here: it keeps
 * what it was given so that runs and tests can read it. See README. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Each logged event: its name and its values, in order. */
    public final List<String> eventNames = new ArrayList<String>();
    public final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();
    private String customerUserId;

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    /**
     * Only appends to these lists and sends nothing, where the AppsFlyer SDK reports the event to
     * its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        this.eventNames.add(eventName);
        this.eventValues.add(eventValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues));
    }

    public void setCustomerUserId(String id) { customerUserId = id; }

    public String getCustomerUserId() { return customerUserId; }
}
