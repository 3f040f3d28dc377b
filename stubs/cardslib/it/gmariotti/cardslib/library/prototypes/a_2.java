/*
 * Stand-in for the card library: a card with a header and a list of rows. A() sets it up from the
 * header a(), the setup b() and the rows c(); the card's view inflates each row from d() and binds it
 * with a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    public void A() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c> getRows() {
        return rows;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract int d();

    public abstract View a(c row, View convertView);

    /** A row of the list. */
    public interface c {
        d getOnItemClickListener();
    }

    /** Told when a row is tapped. */
    public interface d {
        void a(c row);
    }

    /** A row that belongs to a card and calls its listener when tapped. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 parent) {
        }

        public void a(d listener) {
            this.listener = listener;
        }

        @Override
        public d getOnItemClickListener() {
            return listener;
        }
    }
}
