package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the conversations; the account screen opens it. */
public class ForumConversationActivity extends AppCompatActivity {
}
