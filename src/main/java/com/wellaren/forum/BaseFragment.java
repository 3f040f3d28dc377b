package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The forum module's screens. */
public class BaseFragment extends Fragment {
}
