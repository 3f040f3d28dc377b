/* Stand-in for the image library (it can't be had under the names the account screen calls): its URIs. */
package com.facebook.common.util;

import android.net.Uri;

public class e {
    /** The URI of a bundled drawable, res:/ID. */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
