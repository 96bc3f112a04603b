/*
 * A card in the play area: a FrameLayout showing a card image, with a CardEffectImageView overlay.
 * The overlay stays hidden until playEffect runs and hides itself again through its end listener.
 * Size, border and margins are stored by the setters and applied together by layoutCard. resetCard
 * shows the bound Card's image, or img_card_init when no card is bound.
 */
package org.garvivo.android.catwhatif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.garvivo.android.catwhatif.Card;
import org.garvivo.android.catwhatif.R;

public class CardPlayLayout extends FrameLayout {
    private int border = 0;

    private int cardWidth = 0;

    private int cardHeight = 0;

    private int leftMargin = 0;

    private int topMargin = 0;

    private ImageView cardImage = null;

    private CardEffectImageView effectView = null;

    private Card card = null;

    public CardPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    private void init() {
        this.cardImage = new ImageView(this.getContext());
        this.addView(this.cardImage);

        // Added after the image so the effect draws over it.
        this.effectView = new CardEffectImageView(this.getContext());
        this.effectView.setVisibility(View.GONE);
        this.effectView.setOnEffectListener(new CardEffectImageView.EffectListener() {
            @Override
            public void onEffectEnd() {
                effectView.setVisibility(View.GONE);
            }
        });
        this.addView(this.effectView);
    }

    private void setCardInner(int resId) {
        this.cardImage.setImageResource(resId);
    }

    /**
     * Call this after the setters. The outer params need a RelativeLayout parent, and the image
     * and overlay share one centred size reduced by the border: 120x160 with border 6 gives
     * 114x154.
     */
    public void layoutCard() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(this.cardWidth, this.cardHeight);
        layout.setMargins(this.leftMargin, this.topMargin, 0, 0);
        this.setLayoutParams(layout);

        LayoutParams layoutP = new LayoutParams(this.cardWidth - this.border, this.cardHeight - this.border, Gravity.CENTER);
        this.cardImage.setLayoutParams(layoutP);
        if (this.effectView != null) {
            this.effectView.setLayoutParams(layoutP);
        }
    }

    public void setCardSize(int width, int height) {
        this.cardWidth = width;
        this.cardHeight = height;
    }

    public void resetCard() {
        this.setCardInner(this.card != null ? this.card.getImageId() : R.drawable.img_card_init);
    }

    /**
     * Makes the overlay visible before starting it; the end listener set in init hides it again.
     */
    public void playEffect() {
        if (this.effectView != null) {
            this.effectView.setVisibility(View.VISIBLE);
            this.effectView.start();
        }
    }

    public Card getCard() {
        return this.card;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

}
