/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. See README. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
