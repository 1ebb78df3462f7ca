/* Stand-in for the Flurry Analytics SDK, an analytics service that is not rebuilt here: it keeps
 * what it was given so that runs and tests can read it. See README. */
package com.flurry.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Each logged event: its name and its parameters, in order. */
    public static final List<String> eventNames = new ArrayList<String>();
    public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

    private FlurryAgent() {}

    /**
     * Only appends to these lists, where Flurry sends the event to its servers.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        eventNames.add(eventId);
        eventParams.add(parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters));
    }
}
