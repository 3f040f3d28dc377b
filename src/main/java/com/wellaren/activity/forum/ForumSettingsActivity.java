package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the forum settings; the account screen opens it. */
public class ForumSettingsActivity extends AppCompatActivity {
}
