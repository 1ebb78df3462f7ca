/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. See README. */
package com.facebook;

/**
 * The Facebook SDK's enum also has DELETE.
 */
public enum HttpMethod { GET, POST }
