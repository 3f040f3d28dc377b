/*
 * Stand-in for the card library: the view that shows a card, its header inflated from the header's
 * layout and set up by the header, then a row for each of the card's rows, a tap on a row calling
 * the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        a_2 listCard = (a_2) card;
        i header = listCard.getHeader();
        View headerView = inflater.inflate(header.layoutId, this, false);
        header.a(headerView);
        addView(headerView);
        for (a_2.c row : listCard.getRows()) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            rowView.setOnClickListener(view -> {
                if (row.getOnItemClickListener() != null) {
                    row.getOnItemClickListener().a(row);
                }
            });
            addView(rowView);
        }
    }

    /** Shows another card in place of the one shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
