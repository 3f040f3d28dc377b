/* Stand-in for the image library: the controller builder that takes the image request. */
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2 {
    public d a(Uri request) {
        uri = request;
        return this;
    }
}
