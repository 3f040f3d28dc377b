package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the sign-up; the account screen opens it. */
public class ForumSignUpActivity extends AppCompatActivity {
}
