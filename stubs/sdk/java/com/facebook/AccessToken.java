/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. The login result makes the current token (see LoginManager). See README. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    /**
     * Only sets the field, where the Facebook SDK also caches the token.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
    public String getToken() { return token; }
    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
