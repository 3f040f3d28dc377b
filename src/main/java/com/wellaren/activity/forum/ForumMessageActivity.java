package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the messages; the account screen opens it. */
public class ForumMessageActivity extends AppCompatActivity {
}
