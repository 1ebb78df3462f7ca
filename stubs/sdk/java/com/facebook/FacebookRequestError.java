/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. Made from the reply's error object, or from an HTTP error (see GraphRequest). See README. */
package com.facebook;

public class FacebookRequestError {
    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() { return message; }
    @Override public String toString() { return "{FacebookRequestError: code: " + code + ", message: " + message + "}"; }
}
