package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.entity.Metadata;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.service.ForumCredentials;
import com.wellaren.service.ForumService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app: its settings (assets/settings.properties), the forum service for the forum module they
 * list, and the credentials stored for it.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public ForumService forumService;
    public ForumCredentials forumCredentials;

    @Override
    public void onCreate() {
        super.onCreate();

        // An unreadable settings file stops the app at start, since every screen needs the
        // metadata.
        Properties settings = new Properties();
        try (InputStream in = getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("assets/settings.properties can't be read", ex);
        }
        // Metadata comes first because the forum module's id is read from it.
        metadata = new Metadata(settings);

        ForumModule forumModule = new ForumModule();
        forumModule.id = metadata.forumModuleId;
        forumModule.url = settings.getProperty("forum.url");
        // The service holds this one module, under metadata.forumModuleId. Screens find it there
        // by that id, and share its config and user.
        forumService = new ForumService(forumModule);
        // Stored credentials are kept per module id, in this app's private preferences.
        forumCredentials = new ForumCredentials(this);
    }

    /** Screens started from the application, outside an activity, need a task of their own. */
    @Override
    public void startActivity(Intent intent) {
        // Tests read these starts from the application, not from the activity, as with the rows
        // shown to a signed-in user.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
