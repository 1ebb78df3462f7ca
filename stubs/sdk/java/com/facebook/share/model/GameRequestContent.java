/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. The content of an app request, which GameRequestDialog shows. See README. */
package com.facebook.share.model;

import java.util.ArrayList;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;
    private final ArrayList<String> suggestions;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        to = builder.to;
        suggestions = builder.suggestions;
    }

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getTo() { return to; }
    public ArrayList<String> getSuggestions() { return suggestions; }

    public static class Builder {
        private String title;
        private String message;
        private String to;
        private ArrayList<String> suggestions;

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setTo(String to) { this.to = to; return this; }
        public Builder setSuggestions(ArrayList<String> suggestions) { this.suggestions = suggestions; return this; }
        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
