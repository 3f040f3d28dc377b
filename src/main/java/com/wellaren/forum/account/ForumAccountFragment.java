/*
 * Shows a forum module's account screen with two cards and an optional search action in the
 * options menu. One card holds account actions that depend on sign-in state, and the other holds
 * forum links. onActivityCreated hides both cards and starts LoadAccountTask, which loads the
 * module config and signs in with stored credentials when needed. Its post step rebuilds both
 * cards from the module's current state, shows them, invalidates the menu and fades out the
 * progress bar. Each card row carries an action string that its click listener matches to start a
 * forum activity with the module id. Sign-out clears the in-memory user and the stored
 * credentials, then runs ClearAccountTask to sign out through the service.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hot.sports.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the listener for the search view it sets up, so a submitted query opens the search
 * activity for this module.
 */
public final class ForumAccountFragment extends BaseFragment implements
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from the fragment arguments and passed as "ARG_MODULE_ID" to every activity started
     * here and to the service calls for config, sign-in and sign-out.
     */
    protected long moduleId;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Holds the most recent load task. Refresh starts a new one only when this is null or
     * FINISHED, so repeated taps do not stack overlapping loads.
     */
    private LoadAccountTask accountTask;
    protected ApplicationContext appContext;
    /**
     * Looked up once in onActivityCreated. LoadAccountTask fills its config and user, and sign-out
     * sets user back to null. Both cards read it each time they build their header and rows, so
     * they reflect its state at build time.
     */
    private ForumModule forumModule;
    private SearchView searchView;
    /**
     * Stays null until the options menu is built, and is collapsed after a query is submitted.
     */
    protected MenuItem searchItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment would not take part in the options menu, and the refresh
        // and search items would never be built.
        setHasOptionsMenu(true);
        // Every other method reads appContext, so this assignment must happen before the view is
        // created and before any task or menu runs.
        appContext = (ApplicationContext) getActivity()
                .getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // Only the exact value "DARK" picks the dark layout. Any other value falls through to the
        // light one.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the id the caller put in the arguments. If the key is absent, Bundle.getLong
        // returns 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = appContext.forumService.getForumModule(moduleId);

        // Looks the card up through the activity rather than the fragment view. This works because
        // the fragment view is attached to the activity by the time onActivityCreated runs.
        accountCard = (CardViewNative) getActivity().findViewById(
                R.id.card_account);
        // Both cards stay hidden until onPostExecute has built them, so no empty card shows while
        // loading.
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Runs on each activity creation, so a recreated fragment reloads config and sign-in state
        // as needed.
        accountTask = new LoadAccountTask();
        accountTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs again each time the menu is invalidated, for example after each load, so visibility
        // reflects the latest sign-in state.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when guests may search or the user is signed in, and the host is
            // MainActivity. For example, a guest on a forum without guest search sees no search
            // item, and neither does a signed-in user in another host activity.
            if (!(forumModule.isGuestSearchAllowed() || forumModule.isSignedIn())
                    || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

                try {
                    searchView.setIconifiedByDefault(true); // Do iconify the
                                                            // widget; do not
                                                            // expand by default
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the search service is unavailable, the searchable info is skipped, but
                    // the query and close listeners below are still attached.
                    SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    // Guards against a null search service.
                    if (null != searchManager) {
                        SearchableInfo info = searchManager
                                .getSearchableInfo(getActivity()
                                        .getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // When ColorUtils reports white as the contrast color for the action bar
                // background, white icons are used; any other result picks black. Icons are set
                // only in this visible-search branch, so when search is hidden the refresh item
                // keeps the icon from the menu resource.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }

        } catch (Exception ex) {
            // Any failure while configuring the items is logged, and the menu stays as inflated.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // Skips the refresh while a load is still pending or running.
            if (accountTask == null
                    || accountTask.status == BackgroundTask.Status.FINISHED) {
                accountTask = new LoadAccountTask();
                accountTask.execute();
            }

            break;
        }

        // Refresh is handled above but still falls through to the default handling, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload here. Any other request code is left alone.
        if (requestCode == 111) {
            accountTask = new LoadAccountTask();
            accountTask.execute();
        }
    }

    /**
     * Hides the progress bar once its fade-out ends. A plain fade only animates the view, so the
     * bar would reappear at full opacity afterwards unless its visibility were changed.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Loads config and sign-in state off the main thread, then rebuilds both cards. onPreExecute
     * shows the progress bar and onPostExecute fades it out.
     */
    private final class LoadAccountTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {
            // Returns the Boolean from loadAccountData. onPostExecute does not read it, so the
            // cards are built from whatever state the module reached, whether or not loading
            // succeeded.
            return loadAccountData();
        }

        @Override
        protected void onPreExecute() {
            try {
                // If the fragment has no view yet, the resulting exception is logged and the bar
                // is left as it is.
                ProgressBar progressBar = (ProgressBar) getView()
                        .findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Stops when the fragment has been detached during the load, because getString and
            // getActivity below need an attached fragment.
            if (!isAdded()){
                return;
            }

            // A fresh card is built on every load. setCard is used only when the view holds no
            // card yet, and later reloads take the other branch with the new card.
            AccountCard card = new AccountCard(appContext);
            card.A();
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.a(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            // Built the same way as the account card, so the People row can appear once config has
            // loaded.
            ForumLinksCard forumLinksCard = new ForumLinksCard(appContext);
            forumLinksCard.A();
            if (forumCard.getCard() == null) {
                forumCard.setCard(forumLinksCard);
            } else {
                forumCard.a(forumLinksCard);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The search item depends on the config and sign-in state just loaded.
            getActivity().supportInvalidateOptionsMenu();

            try {
                // Skips the fade when the view is gone. Otherwise the listener hides the bar when
                // the animation ends.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView()
                            .findViewById(R.id.progress);
                    Animation mAnimation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.fade_out_fast);
                    mAnimation.setAnimationListener(new HideProgressListener(
                            progressBar));
                    progressBar.startAnimation(mAnimation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Fetches config only when it is missing, and signs in only when there is no user. Stored
         * credentials are copied into the service only when the service has none. For example, a
         * refresh after a successful load finds both config and user set, makes no service calls
         * and returns true. Any exception is logged and yields false.
         */
        private Boolean loadAccountData() {
            try {
                if (forumModule.config == null) {
                    appContext.forumService.loadConfig(moduleId);
                }

                if (forumModule.user == null) {
                    if (!appContext.forumService.hasCredentials()) {
                        // Sign-out stores null for both values, so after signing out these calls
                        // can pass null to setCredentials.
                        String username = appContext.forumCredentials.getUserName(forumModule);
                        String password = appContext.forumCredentials.getPassword(forumModule);
                        appContext.forumService.setCredentials(username, password);
                    }
                    appContext.forumService.signIn(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Passes the module id and the typed query to the search activity.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing closes the search field once the search screen opens. searchItem is set
        // before this listener is attached, so it is not null here.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the search view's default handling. Nothing happens per
        // keystroke.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the search view close in its default way.
        return false;
    }

    /**
     * Card listing the account actions for the current sign-in state. Its header shows the user
     * name and avatar, or a generic title when signed out.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // A signed-in user with a non-empty name sets the title and avatarUrl. Otherwise the
            // title is the generic account string and avatarUrl stays null, which makes the header
            // fall back to the default avatar.
            AccountHeader header = new AccountHeader(m());
            if (forumModule.isSignedIn() && !TextUtils.isEmpty(forumModule.user.userName)) {
                header.a(forumModule.user.userName);
                header.avatarUrl = forumModule.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            // Rebuilds the list on each call, in a fixed order. A guest gets Sign in, plus Sign up
            // when allowed. A signed-in user gets Messages and Conversations when supported, then
            // Profile and Sign out. For example, a signed-in user on a forum that supports
            // messages but not conversations sees Messages, Profile and Sign out.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            if (!forumModule.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_in);
                // The action is the key matched by the click handler in AccountItem;
                // the two must stay in sync.
                item.action = "SIGNIN";
                item.icon = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up needs loaded config whose signUpEnabled is exactly "1". A missing config, a
            // null value or any other string hides it.
            if (!forumModule.isSignedIn() && forumModule.config != null
                    && forumModule.config.signUpEnabled != null
                    && forumModule.config.signUpEnabled.equals("1")) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.icon = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            
            if (forumModule.isSignedIn() && forumModule.supportsMessages()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.icon = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumModule.isSignedIn() && forumModule.supportsConversations()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.icon = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumModule.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.icon = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            
            if (forumModule.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.icon = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public int d() {
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c row, View convertView) {
            TextView tv_label = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView tv_value = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView iv_ico = (ImageView) convertView.findViewById(R.id.icon);

            AccountItem accountItem = (AccountItem) row;
            tv_label.setText(accountItem.label);
            tv_value.setText(accountItem.value);
            iv_ico.setImageResource(accountItem.icon);
            // Tints every icon with the same color at alpha 200 out of 255, regardless of theme.
            iv_ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Header that binds the avatar image and the title into the shared header layout, with the
         * title color chosen by theme.
         */
        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatarIcon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (avatarIcon != null) {
                        try {
                            // An empty or null URL shows the theme's bundled default avatar.
                            // Otherwise the URL is parsed and loaded, and any failure is logged
                            // without stopping the title from being set.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
                                            .a()
                                            .a(ImageRequestBuilder.a(
                                                    com.facebook.common.util.e.a(R.drawable.default_avatar_dark))
                                                    .a());
                                    builder.d_3 = false;
                                    avatarIcon.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
                                            .a(avatarIcon.getController())).c());
                                } else {
                                    com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
                                            .a()
                                            .a(ImageRequestBuilder.a(
                                                    com.facebook.common.util.e.a(R.drawable.default_avatar_light))
                                                    .a());
                                    builder.d_3 = false;
                                    avatarIcon.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
                                            .a(avatarIcon.getController())).c());
                                }
                            } else {
                                com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
                                        .a()
                                        .a(ImageRequestBuilder.a(
                                                Uri.parse(avatarUrl)).a());
                                builder.d_3 = false;
                                avatarIcon.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
                                        .a(avatarIcon.getController())).c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView titleView = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        // The title color follows the same "DARK" theme test as the layouts.
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row carrying a label, an optional value, an icon resource and an action key. The
         * constructor attaches the click listener that dispatches on that key.
         */
        public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int icon;
            public String action;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
                        AccountItem accountItem = (AccountItem) row;

                        // Dispatches on the action key. SETTINGS and PEOPLE have handlers
                        // here, but the shown item builders for this card never produce those
                        // keys.
                        if (accountItem.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext,
                                    ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext,
                                    ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext,
                                    ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("PROFILE")) {
                            // Checks sign-in again at click time, because the user may have signed
                            // out since the card was built. The profile screen gets both the user
                            // name and the user id.
                            if (forumModule.isSignedIn()) {
                                Intent intent = new Intent(appContext,
                                        ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME",
                                        forumModule.user.userName);
                                intent.putExtra("ARG_USER_ID",
                                        forumModule.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (accountItem.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext,
                                    ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // The host activity starts the screen for a result, so the result goes
                            // to the activity's onActivityResult. Sign-up below does the same with
                            // its own request code.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (accountItem.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext,
                                    ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (accountItem.action.equals("SIGNOUT")) {
                            // Asks for confirmation first. Choosing No only dismisses the dialog.
                            AlertDialog.Builder b = new AlertDialog.Builder(
                                    getActivity());
                            b.setIcon(android.R.drawable.ic_dialog_alert);
                            b.setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(
                                            getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    // clear the stored user name
                                                    // and password
                                                    forumModule.user = null;
                                                    // The user object and the stored credentials are
                                                    // cleared on the main thread before the service
                                                    // sign-out runs in the background.
                                                    appContext.forumCredentials.setUserName(forumModule, null);
                                                    appContext.forumCredentials.setPassword(forumModule, null);

                                                    new ClearAccountTask().execute();

                                                    ((MainActivity) getActivity())
                                                            .refreshNavigation();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Card with forum-wide links. Statistics is always present, and People depends on config and
     * sign-in.
     */
    public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumLinksHeader header = new ForumLinksHeader(m());
            header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // People needs the forum config and is shown to guests only when the forum allows it
            if (forumModule.config != null && !forumModule.isMemberListHidden()
                    && ("1".equals(forumModule.config.guestMemberListEnabled) || forumModule.isSignedIn())) {
                // Added only when config has loaded, the member list is not hidden, and either
                // guestMemberListEnabled is exactly "1" or the user is signed in. For example, a
                // guest on a forum with that flag set to "0" sees only Statistics.
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.icon = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            {
                // Added unconditionally, so this card always has at least one row.
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = getString(R.string.statistics);
                item.action = "STATISTICS";
                item.icon = R.drawable.ic_view_list_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public int d() {
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c row, View convertView) {
            TextView tv_label = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView tv_value = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView iv_ico = (ImageView) convertView.findViewById(R.id.icon);

            ForumLinkItem linkItem = (ForumLinkItem) row;
            tv_label.setText(linkItem.label);
            tv_value.setText(linkItem.value);
            iv_ico.setImageResource(linkItem.icon);
            iv_ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Same shape as AccountItem. Its listener handles only the STATISTICS and PEOPLE keys.
         */
        public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int icon;
            public String action;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
                        ForumLinkItem linkItem = (ForumLinkItem) row;

                        // Action keys here must match the action values set in ForumLinksCard item
                        // building.
                        if (linkItem.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext,
                                    ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (linkItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Same layout as the account header. The icon view is hidden whenever avatarUrl is empty,
         * and ForumLinksCard never sets avatarUrl.
         */
        public final class ForumLinksHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatarIcon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (avatarIcon != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            avatarIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
                                        .a()
                                        .a(ImageRequestBuilder.a(
                                                Uri.parse(avatarUrl)).a());
                                builder.d_3 = false;
                                avatarIcon.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
                                        .a(avatarIcon.getController())).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView titleView = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Signs out of the module through the service in the background and clears the user name and
     * password the service holds. The sign-out result goes into cleared.
     */
    private final class ClearAccountTask extends BackgroundTask {
        private boolean cleared;

        @Override
        protected Object doInBackground() {
            // Runs after the sign-out dialog has already cleared forumModule.user and the stored
            // credentials.
            cleared = appContext.forumService.signOut(moduleId);
            appContext.forumService.userName = null;
            appContext.forumService.password = null;
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Returns early when the fragment is detached. Nothing else runs after the
                // sign-out.
                if (!isAdded())
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
