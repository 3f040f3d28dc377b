/*
 * Stand-in for the card library: a card's header, drawn from its layout, with a title A. The
 * card's view inflates the layout and hands it to a(View) to be filled.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void a(String title) {
        A = title;
    }

    public void a(View view) {
    }
}
