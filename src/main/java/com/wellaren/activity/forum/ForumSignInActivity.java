package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the sign-in; the account screen opens it. */
public class ForumSignInActivity extends AppCompatActivity {
}
