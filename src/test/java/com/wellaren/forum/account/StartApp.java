/*
 * Runs the account screen as a scripted session, printing its state rather than asserting it.
 * System properties choose whether a server runs, the theme, the stored credentials and a list of
 * actions; the screen is printed after opening and after each action. Actions are separated by
 * semicolons, each a name and an optional value after a colon, for example tap:Sign
 * in;answer:Yes;refresh;search:offside;result:111.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hot.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: MainActivity under Robolectric, its host here, against the forum server stand-in
 * started at the settings' URL (or one already running there), and prints the screen after each
 * action. See the README for the command and its options.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final AccountScreen screen = new AccountScreen();

    @Test
    public void start() throws Exception {
        // server=off points the module at a free port with nothing listening.
        if ("off".equals(System.getProperty("server"))) {
            screen.noServer();
        } else {
            try {
                // The server starts on the port of the settings' URL, so the app's address stays
                // as configured.
                screen.startServer(Uri.parse(screen.module.url).getPort());
            } catch (BindException ex) {
                // If that port is taken, whatever listens there is used, and it is neither stopped
                // nor asked who is signed in.
                screen.server = null;
            }
        }
        // The theme property overrides PrimaryBgColor; without it the settings' value stays.
        screen.app.metadata.theme.PrimaryBgColor = System.getProperty("theme",
                screen.app.metadata.theme.PrimaryBgColor);
        if (System.getProperty("user") != null) {
            // An unset password property stores null, which removes any stored password.
            screen.storeCredentials(System.getProperty("user"), System.getProperty("password"));
        }
        screen.open();
        print();
        // An empty actions property splits into one empty string, which matches no name and is
        // skipped.
        for (String action : System.getProperty("actions", "").split(";")) {
            // The limit 2 keeps later colons in the value, so search:a:b searches for "a:b".
            String[] nameAndValue = action.split(":", 2);
            if (nameAndValue[0].equals("tap")) {
                screen.tap(nameAndValue[1]);
            } else if (nameAndValue[0].equals("answer")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(nameAndValue[1].equals("Yes")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (nameAndValue[0].equals("refresh")) {
                screen.activity.findViewById(R.id.menu_refresh).performClick();
            } else if (nameAndValue[0].equals("search")) {
                MenuItem search = screen.menu().findItem(R.id.menu_search);
                search.expandActionView();
                ((SearchView) search.getActionView()).setQuery(nameAndValue[1], true);
            } else if (nameAndValue[0].equals("result")) {
                screen.fragment().onActivityResult(Integer.parseInt(nameAndValue[1]), Activity.RESULT_OK, null);
            } else {
                // Unknown names are skipped without printing or settling.
                continue;
            }
            System.out.println("> " + action);
            // Waiting for background work first lets the print show the action's outcome.
            screen.settle();
            print();
        }
        if (screen.server != null) {
            screen.server.stop();
        }
    }

    private void print() {
        List<String> actionBar = new ArrayList<String>();
        Menu menu = screen.menu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                actionBar.add(menu.getItem(i).getTitle().toString());
            }
        }
        System.out.println("Forum server: " + screen.module.url + (screen.server == null ? ""
                : ", signed in there: " + screen.server.signedInUsers()));
        System.out.println("Action bar: " + actionBar);
        System.out.println("Account card: " + screen.card(R.id.card_account) + ", avatar "
                + ((SimpleDraweeView) screen.activity.findViewById(R.id.card_header_ico)).getController().uri);
        System.out.println("Forum card: " + screen.card(R.id.card_forum));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is still returned after it is dismissed, so only one that is showing
        // is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage() + " [Yes] [No]");
        }
        // Each getNextStartedActivity call consumes one started intent, so each is printed once.
        for (Intent opened; (opened = shadowOf(screen.app).getNextStartedActivity()) != null; ) {
            // Reading keySet unpacks the extras so the Bundle's toString lists their values.
            opened.getExtras().keySet();
            System.out.println("Opened: " + opened.getComponent().getShortClassName() + " " + opened.getExtras());
        }
    }
}
