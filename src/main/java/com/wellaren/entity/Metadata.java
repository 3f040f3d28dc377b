package com.wellaren.entity;

import java.util.Properties;

/** The app's settings: its theme and the forum module it shows. */
public class Metadata {
    /**
     * The theme is final, but its fields aren't, and the tests change them before reopening a
     * screen.
     */
    public final Theme theme = new Theme();
    public long forumModuleId;

    public Metadata(Properties settings) {
        theme.PrimaryBgColor = settings.getProperty("theme.PrimaryBgColor");
        theme.ActionBarBgColor = settings.getProperty("theme.ActionBarBgColor");
        // A missing or non-numeric forum.moduleId throws NumberFormatException, so the app doesn't
        // start.
        forumModuleId = Long.parseLong(settings.getProperty("forum.moduleId"));
    }

    public static class Theme {
        /** "DARK" for the dark screens, any other value for the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
