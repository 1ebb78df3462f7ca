/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. See README. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
