package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of a member's profile; the account screen opens it. */
public class ForumProfileActivity extends AppCompatActivity {
}
