/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls (none: the game reads the current AccessToken). See README. */
package com.facebook.login;

/**
 * Holds no token, unlike the Facebook SDK's LoginResult with getAccessToken.
 */
public class LoginResult {
    LoginResult() {}
}
