/*
 * One card in a grid: a FrameLayout holding the card image with a hidden selectable mark on top,
 * sized and placed by layoutCard. A flip is a chain of delayed handler messages that swap the
 * image frame by frame and play sounds. The chain ends by showing the bound Card's face and
 * calling onFlipEnd. startFlip and selectCardAfter enter the chain at different steps, and both
 * call onFlipStart first. stopFlip nulls the handler, which stops further steps from being
 * scheduled and makes later flip requests do nothing.
 */
package org.garvivo.android.catwhatif.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.garvivo.android.catwhatif.Card;
import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.SoundManager;

public class CardLayout extends FrameLayout {

    /**
     * Notified when a flip begins, and again when the card face is shown at its end.
     */
    public interface OpenListener {
        void onFlipStart(CardLayout card);

        void onFlipEnd(CardLayout card);
    }

    /**
     * Total inset of the image inside the card, applied by layoutCard.
     */
    private int border = 0;

    private int cardWidth = 0;

    private int cardHeight = 0;

    private int leftMargin = 0;

    private int topMargin = 0;

    private ImageView cardImage = null;

    private ImageView selectMark = null;

    private Card card = null;

    private Handler handler = null;

    private OpenListener flipListener = null;

    /**
     * Parsed with Color.parseColor for every frame except img_card00, 02 and 03, so it must be a
     * valid color string or that call throws IllegalArgumentException.
     */
    private String cardBackgroundColor = "#000000";

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    private void init() {
        this.cardImage = new ImageView(this.getContext());

        this.selectMark = new ImageView(this.getContext());
        this.selectMark.setImageResource(R.drawable.img_selectable_02);
        this.selectMark.setVisibility(View.GONE);

        // Added in this order so the selectable mark draws over the card image.
        this.addView(this.cardImage);
        this.addView(this.selectMark);

        // Flip animation steps; 10-14 play a put sound first, any other value shows the card face
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Full flip: card00 for 200 ms, card01 with the turn sound for 120 ms, card02
                    // and card03 for 40 ms each, then the face through what -1.
                    case 0:
                        setCardInner(R.drawable.img_card00);
                        // Each step schedules the next only while the handler field is set. After
                        // stopFlip nulls it, a step that is already queued still runs, but the
                        // chain stops there.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, 200);
                        }

                        break;

                    case 1:
                        setCardInner(R.drawable.img_card01);
                        SoundManager.getInstance().playTurnSound();
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(2, 120);
                        }

                        break;

                    case 2:
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    case 3:
                        setCardInner(R.drawable.img_card03);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(-1, 40);
                        }

                        break;

                    // Selection path: plays the put sound for the given slot, skips to card02,
                    // then joins the flip at step 3.
                    case 10:
                        SoundManager.getInstance().playPutSoundAt(0);
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    case 11:
                        SoundManager.getInstance().playPutSoundAt(1);
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    case 12:
                        SoundManager.getInstance().playPutSoundAt(2);
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    case 13:
                        SoundManager.getInstance().playPutSoundAt(3);
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    case 14:
                        SoundManager.getInstance().playPutSoundAt(4);
                        setCardInner(R.drawable.img_card02);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(3, 40);
                        }

                        break;

                    default:
                        // Shows card.getImageId() as the face, so setCard must be called before any
                        // flip reaches this step.
                        setCardInner(card.getImageId());
                        if (handler != null) {
                            // Drops any flip start still queued, for example from a second
                            // startFlip call, so the face is not replaced afterwards.
                            handler.removeMessages(0);
                        }
                        if (flipListener != null) {
                            flipListener.onFlipEnd(CardLayout.this);
                        }
                        break;
                }
            }
        };
    }

    private void setCardInner(int resId) {
        // Transparent behind card00, card02 and card03; for any other image the configured color
        // fills the card behind it.
        int color = resId == R.drawable.img_card00
                || resId == R.drawable.img_card02 || resId == R.drawable.img_card03 ? Color.TRANSPARENT : Color.parseColor(this.cardBackgroundColor);
        this.setBackgroundColor(color);
        this.cardImage.setImageResource(resId);
    }

    /**
     * Leaves the slot empty: nothing of the card shows for the rest of the game.
     */
    public void hideCard() {
        this.setVisibility(View.INVISIBLE);
    }

    public void showCardBack() {
        // card01 is not in the transparent set, so the back shows over the configured background
        // color.
        this.setCardInner(R.drawable.img_card01);
    }

    /**
     * cardIndex 0 to 4 posts messages 10 to 14, which picks the put sound. Any other value goes to
     * whichever case matches 10 + cardIndex; 5 gives 15, which jumps straight to the face.
     */
    public void selectCardAfter(long delay, int cardIndex) {
        if (this.handler != null) {
            if (this.flipListener != null) {
                this.flipListener.onFlipStart(this);
            }
            this.handler.sendEmptyMessageDelayed(10 + cardIndex, delay);
        }
    }

    public Card getCard() {
        return this.card;
    }

    /**
     * The put sound plays right away, while the first frame waits for the delay.
     */
    public void startFlip(long delay) {
        if (this.handler != null) {
            if (this.flipListener != null) {
                this.flipListener.onFlipStart(this);
            }
            this.handler.sendEmptyMessageDelayed(0, delay);
            SoundManager.getInstance().playPutSound();
        }
    }

    /**
     * The size, border and margin setters only store values, so call this after them. The
     * RelativeLayout params need a RelativeLayout parent.
     */
    public void layoutCard() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(this.cardWidth, this.cardHeight);
        layout.setMargins(this.leftMargin, this.topMargin, 0, 0);
        this.setLayoutParams(layout);

        // Centring splits the border evenly: a 100x140 card with border 4 leaves a 96x136 image
        // with 2 px on each side.
        LayoutParams layoutP = new LayoutParams(this.cardWidth - this.border, this.cardHeight - this.border, Gravity.CENTER);
        this.cardImage.setLayoutParams(layoutP);

        // The mark uses the image's size and centring, so it covers the card exactly.
        this.selectMark.setLayoutParams(layoutP);
    }

    public void setCardSize(int width, int height) {
        this.cardWidth = width;
        this.cardHeight = height;
    }

    public void resetCard() {
        // With no card set it falls back to card00, which also makes the background transparent.
        this.setCardInner(this.card  != null ? this.card.getImageId() :  R.drawable.img_card00);
    }

    public void stopFlip() {
        if (this.handler != null) {
            // Only queued start messages are removed; later steps already queued still run once.
            this.handler.removeMessages(0);
            this.handler = null;
        }
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCardBackgroundColor(String color) {
        this.cardBackgroundColor = color;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setOpenListener(OpenListener flipListener) {
        this.flipListener = flipListener;
    }

    public void setSelectableMark(boolean set) {
        this.selectMark.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

}
