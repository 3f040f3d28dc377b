/*
 * Drives MainActivity's account screen in Robolectric tests. It starts the forum server with
 * chosen data and points the app's forum module at it, stores credentials, opens the activity and
 * waits for its work, then reads the cards' labels and taps rows by label. The app and module
 * fields belong to the running app, so a changed module.url or stored credentials take effect on
 * the next open. Callers start a server, or call noServer, and store credentials before open;
 * settle follows each action whose work goes to the background.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hot.sports.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

import forumserver.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** MainActivity's account screen under Robolectric, against the forum server stand-in. */
final class AccountScreen {
    /**
     * The same application object the activity gets, so its settings, service and credentials are
     * shared with the screen being tested.
     */
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    final ForumModule module = app.forumService.getForumModule(app.metadata.forumModuleId);
    ForumServer server;
    MainActivity activity;

    /** Starts the stand-in with its data file's data, changed by "key=value" pairs. */
    void startServer(int port, String... changes) throws IOException {
        Properties data = ForumServer.load(ForumServer.DATA_FILE);
        for (String change : changes) {
            // Each change overrides one data key: "config.guestSearchEnabled=1" sets
            // config.guestSearchEnabled to 1.
            data.setProperty(change.split("=")[0], change.split("=")[1]);
        }
        server = new ForumServer(data, ForumServer.DATA_FILE.getParent());
        // The forum module now calls the returned URL, so the next open or refresh reaches this
        // server.
        module.url = server.start(port);
    }

    /** Points the module at a port nobody listens on, and returns it. */
    int noServer() throws IOException {
        // Binding port 0 takes a free port and closing the socket frees it, so connections to it
        // are refused; the port is returned so a server can start there later.
        try (ServerSocket socket = new ServerSocket(0)) {
            module.url = "http://localhost:" + socket.getLocalPort();
            return socket.getLocalPort();
        }
    }

    void storeCredentials(String userName, String password) {
        app.forumCredentials.setUserName(module, userName);
        app.forumCredentials.setPassword(module, password);
    }

    AccountScreen open() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return this;
    }

    /** Runs what the main thread has queued, then waits for the background tasks and their results. */
    void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // BackgroundTask's single shared thread runs tasks in start order, so this empty task
        // finishes only after every task queued before it.
        BackgroundTask last = new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        last.execute();
        // At most 1000 rounds of 10 ms, about 10 seconds; each round idles the main looper so the
        // posted onPostExecute runs and sets FINISHED.
        for (int i = 0; i < 1000 && last.status != BackgroundTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs whatever the earlier results posted in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ForumAccountFragment fragment() {
        return (ForumAccountFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** The card's header title, then its rows' labels. */
    List<String> card(int id) {
        List<String> texts = new ArrayList<String>();
        ViewGroup card = (ViewGroup) activity.findViewById(id);
        texts.add(text(card.getChildAt(0), R.id.card_header_title));
        // Children after the header are rows, each with one label.
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(text(card.getChildAt(i), R.id.row_label));
        }
        return texts;
    }

    void tap(String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_account);
        // A label not on the account card is looked up on the forum card.
        if (!card(R.id.card_account).contains(label)) {
            card = (ViewGroup) activity.findViewById(R.id.card_forum);
        }
        // card() puts the header title first, so a label's index in that list is also its row's
        // child index.
        card.getChildAt(card(card.getId()).indexOf(label)).performClick();
        // Runs what the click queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Menu menu() {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
