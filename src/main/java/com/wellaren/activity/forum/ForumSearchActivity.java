package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the search results; the account screen opens it. */
public class ForumSearchActivity extends AppCompatActivity {
}
