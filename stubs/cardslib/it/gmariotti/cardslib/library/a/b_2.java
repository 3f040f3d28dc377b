/*
 * Stand-in for the card library (it can't be had under the names the account screen calls): its
 * card, which keeps the context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }

    /** A flag of the library's that the cards clear in their setup; nothing in this stand-in reads it. */
    public void a(boolean flag) {
    }
}
