package com.wellaren.entity.forum;

/** A forum on its server: the config the server sent and the user it signed in. */
public class ForumModule {
    public long id;
    public String url;
    /** Null until the config is loaded from the server. */
    public Config config;
    /** Null while nobody is signed in. */
    public User user;

    /**
     * This is set by ForumService.signIn, and a refused or skipped sign-in leaves it as it was.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    /**
     * Each flag is off until the config is loaded, and off when the server left that key out.
     */
    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMemberListHidden() {
        return config != null && "1".equals(config.memberListHidden);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    /** The forum's settings as the server sends them: "1" is on. */
    public static class Config {
        /**
         * Any value other than "1", null included, counts as off.
         */
        public String signUpEnabled;
        public String guestMemberListEnabled;
        public String guestSearchEnabled;
        public String memberListHidden;
        public String messagesEnabled;
        public String conversationsEnabled;
    }

    public static class User {
        public String userName;
        public long userId;
        public String avatarUrl;
    }
}
