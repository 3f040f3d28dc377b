package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the forum statistics; the account screen opens it. */
public class ForumStatisticsActivity extends AppCompatActivity {
}
