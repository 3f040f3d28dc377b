package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** Shows the account screen of the forum module that the settings list. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager restores the account screen after a recreation. So only a first
        // start adds one, and a second copy isn't stacked over it.
        super.onCreate(savedInstanceState);

        ApplicationContext appContext = (ApplicationContext) getApplication();
        // Color.parseColor throws IllegalArgumentException on a colour it can't read, so the
        // activity fails to open.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the account screen anew, as the user's sign-in state now has it. */
    public void refreshNavigation() {
        Bundle arguments = new Bundle();
        // The module id goes in the arguments, so it is still there after the fragment is
        // recreated.
        arguments.putLong("ARG_MODULE_ID",
                ((ApplicationContext) getApplication()).metadata.forumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // Replace rather than add, so each refresh swaps out the previous account screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();
    }
}
