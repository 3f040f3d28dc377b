package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the member list; the account screen opens it. */
public class ForumPeopleActivity extends AppCompatActivity {
}
