/*
 * Checks the forum account screen end to end under Robolectric. Each test starts the forum server
 * on a free port, or leaves none listening, may store credentials, opens MainActivity through
 * AccountScreen and asserts the rows of the account and forum cards, the action-bar items, the
 * theme colours and the screens that rows open. Server data is varied through key changes such as
 * config.guestMemberListEnabled=0, and the server is stopped after each test so its port is freed.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hot.sports.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh screen.
     */
    private final AccountScreen screen = new AccountScreen();

    @After
    public void stopServer() {
        // A test that only calls noServer leaves server null.
        if (screen.server != null) {
            screen.server.stop();
        }
    }

    @Test
    public void guestSeesAccountAndForumCardsInTheTheme() throws Exception {
        screen.startServer(0);
        screen.open();
        assertEquals(asList("Account", "Sign in", "Sign up"), screen.card(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), screen.card(R.id.card_forum));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.progress).getVisibility());
        // With the theme from the settings the test expects the light title colour, light default
        // avatar and row text 0xFF212121.
        assertTheme(R.color.theme_light_title, R.drawable.default_avatar_light, 0xFF212121);

        // Changing the shared metadata and opening again builds a new activity that reads the dark
        // theme.
        screen.app.metadata.theme.PrimaryBgColor = "DARK";
        screen.open();
        assertTheme(R.color.theme_dark_title, R.drawable.default_avatar_dark, 0xFFEEEEEE);
    }

    @Test
    public void storedCredentialsSignInOnLoad() throws Exception {
        screen.startServer(0);
        screen.storeCredentials("alice", "wonderland");
        screen.open();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                screen.card(R.id.card_account));
        // The test expects the signed-in user's avatar at /files/avatar.png under the module URL.
        assertEquals(screen.module.url + "/files/avatar.png", avatar().getController().uri.toString());
    }

    @Test
    public void wrongPasswordOrNoServerLeavesGuestRows() throws Exception {
        // With guests barred from the member list the People row goes, and the refused password
        // leaves the guest rows.
        screen.startServer(0, "config.guestMemberListEnabled=0");
        screen.storeCredentials("alice", "rabbit");
        screen.open();
        assertEquals(asList("Account", "Sign in", "Sign up"), screen.card(R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), screen.card(R.id.card_forum));

        // Clearing the loaded config makes the next open fetch it again; with nothing listening it
        // stays null, and the test expects Sign up to disappear and People to stay hidden.
        screen.module.config = null;
        screen.noServer();
        screen.open();
        assertEquals(asList("Account", "Sign in"), screen.card(R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), screen.card(R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        screen.startServer(0);
        screen.open();
        // The shadow records the activity's startActivityForResult calls.
        ShadowActivity activity = shadowOf(screen.activity);
        screen.tap("Sign in");
        assertOpened(ForumSignInActivity.class, activity.peekNextStartedActivityForResult().intent);
        // Sign in is started for result with request code 3, Sign up below with 7.
        assertEquals(3, activity.getNextStartedActivityForResult().requestCode);
        screen.tap("Sign up");
        assertOpened(ForumSignUpActivity.class, activity.peekNextStartedActivityForResult().intent);
        assertEquals(7, activity.getNextStartedActivityForResult().requestCode);

        screen.storeCredentials("alice", "wonderland");
        // Opening again after storing credentials signs alice in, so the member rows appear.
        screen.open();
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class,
                ForumProfileActivity.class, ForumPeopleActivity.class, ForumStatisticsActivity.class};
        String[] rows = {"Messages", "Conversations", "Profile", "People", "Statistics"};
        for (int i = 0; i < rows.length; i++) {
            screen.tap(rows[i]);
            // These rows start their screens through the application, not for result, so they are
            // read from the application's shadow.
            Intent intent = shadowOf(screen.app).getNextStartedActivity();
            assertOpened(screens[i], intent);
            if (screens[i] == ForumProfileActivity.class) {
                assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
                // The test expects alice's user id 42 from the server's sign-in reply.
                assertEquals(42L, intent.getLongExtra("ARG_USER_ID", 0));
            }
        }
    }

    @Test
    public void signOutAsksThenForgetsTheUser() throws Exception {
        screen.startServer(0);
        screen.storeCredentials("alice", "wonderland");
        screen.open();
        screen.tap("Sign out");
        // No keeps the user signed in on both the screen and the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.settle();
        assertEquals("alice", screen.card(R.id.card_account).get(0));
        assertEquals(asList("alice"), asList(screen.server.signedInUsers().toArray()));

        screen.tap("Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of the forum?", shadowOf(dialog).getMessage().toString());
        // Yes signs out on the server, clears the stored credentials and the service's copies, and
        // brings back the guest rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.settle();
        assertEquals(asList("Account", "Sign in", "Sign up"), screen.card(R.id.card_account));
        assertTrue(screen.server.signedInUsers().isEmpty());
        assertNull(screen.app.forumCredentials.getUserName(screen.module));
        assertNull(screen.app.forumCredentials.getPassword(screen.module));
        assertNull(screen.app.forumService.userName);
        assertNull(screen.app.forumService.password);
    }

    @Test
    public void refreshLoadsWhatIsMissingAndIgnoresTapsWhileLoading() throws Exception {
        // Opening with nothing listening leaves the config unloaded, so only Sign in shows.
        int port = screen.noServer();
        screen.open();
        assertEquals(asList("Account", "Sign in"), screen.card(R.id.card_account));

        // The server takes the same port, so the module URL stays the same.
        screen.startServer(port);
        screen.storeCredentials("alice", "wonderland");
        // Refresh starts a background load that also signs in with the credentials stored since
        // opening.
        screen.activity.findViewById(R.id.menu_refresh).performClick();
        Object loading = accountTask();
        // A second tap while loading keeps the same task instead of starting another.
        screen.activity.findViewById(R.id.menu_refresh).performClick();
        assertSame(loading, accountTask());
        screen.settle();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                screen.card(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), screen.card(R.id.card_forum));
        // Once the config loads, search shows for the signed-in member.
        assertTrue(screen.menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void searchShowsForGuestsWhenAllowedAndSubmitsTheQuery() throws Exception {
        screen.startServer(0);
        screen.open();
        // The default server data bars guest search, so the item is hidden.
        assertFalse(screen.menu().findItem(R.id.menu_search).isVisible());

        screen.server.stop();
        screen.startServer(0, "config.guestSearchEnabled=1");
        // Clearing the config makes the next open load the new guestSearchEnabled value.
        screen.module.config = null;
        screen.open();
        MenuItem search = screen.menu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The test expects white icons on the action-bar colour from the settings, and black ones
        // on the light #FFEB3B below.
        assertIcons(R.drawable.ic_search_white_24dp, R.drawable.ic_refresh_white_24dp);

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("offside", true);
        Intent intent = shadowOf(screen.app).getNextStartedActivity();
        assertOpened(ForumSearchActivity.class, intent);
        assertEquals("offside", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());

        screen.app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        screen.open();
        assertIcons(R.drawable.ic_search_black_24dp, R.drawable.ic_refresh_black_24dp);
    }

    @Test
    public void resultCode111ReloadsTheCards() throws Exception {
        screen.startServer(0);
        screen.open();
        screen.storeCredentials("alice", "wonderland");
        // Request code 111 with RESULT_OK makes the fragment reload the cards, picking up
        // credentials stored after opening.
        screen.fragment().onActivityResult(111, Activity.RESULT_OK, null);
        screen.settle();
        assertEquals("alice", screen.card(R.id.card_account).get(0));
    }

    private SimpleDraweeView avatar() {
        return (SimpleDraweeView) screen.activity.findViewById(R.id.card_account)
                .findViewById(R.id.card_header_ico);
    }

    /** The header's title colour and default avatar, and the text colour of the dark or light rows. */
    private void assertTheme(int titleColor, int avatar, int rowColor) {
        View card = screen.activity.findViewById(R.id.card_account);
        TextView title = (TextView) card.findViewById(R.id.card_header_title);
        assertEquals(screen.app.getResources().getColor(titleColor), title.getCurrentTextColor());
        // Default avatars are given as res:/ URIs holding the drawable's resource id.
        assertEquals(Uri.parse("res:/" + avatar), avatar().getController().uri);
        assertEquals(rowColor, ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    private void assertIcons(int search, int refresh) {
        assertEquals(search, shadowOf(screen.menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(refresh, shadowOf(screen.menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    private void assertOpened(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // Every opened screen carries the module id; -1 means the extra is absent.
        assertEquals(screen.module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
    }

    private Object accountTask() throws ReflectiveOperationException {
        // accountTask is a private field of the fragment, so it is read by reflection; renaming it
        // breaks this test.
        Field task = ForumAccountFragment.class.getDeclaredField("accountTask");
        task.setAccessible(true);
        return task.get(screen.fragment());
    }
}
