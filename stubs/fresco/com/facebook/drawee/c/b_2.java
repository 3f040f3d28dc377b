/*
 * Stand-in for the image library: the builder of a view's controller. c() builds it, or keeps the
 * old controller given to a(old) when that one already shows the same image.
 */
package com.facebook.drawee.c;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class b_2 {
    /** A flag of the library's builders; nothing in this stand-in reads it. */
    public boolean d_3;
    protected Uri uri;
    private SimpleDraweeView.Controller oldController;

    public b_2 a(SimpleDraweeView.Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    public SimpleDraweeView.Controller c() {
        if (oldController != null && oldController.uri.equals(uri)) {
            return oldController;
        }
        return new SimpleDraweeView.Controller(uri);
    }
}
