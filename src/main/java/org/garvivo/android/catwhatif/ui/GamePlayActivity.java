/*
 * Runs one round of a matching card game. Five face-up slots are dealt from a 52-card deck by
 * random draws, and a tapped slot card may become the center card only if it shares suit or rank
 * with the current center card. After each play the slot is refilled by a random draw and flipped.
 * When the flip ends, a listener checks the five slot cards for a poker hand bonus and re-marks
 * which slots can be played, and it ends the round when none can. Score, bonus points and the 4 x
 * 13 grid of unplayed cards stay on screen. At the end, chained dialogs add rank points and bonus
 * to stored experience, save the cleared stage and high score, and animate an experience gauge
 * before openResult is called.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.catwhatif.Card;
import org.garvivo.android.catwhatif.HandEvaluator;
import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ResourceIds;
import org.garvivo.android.catwhatif.ScoreUtils;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BackgroundRunner;
import org.garvivo.android.catwhatif.common.BannerAd;
import org.garvivo.android.catwhatif.common.ContentDialog;
import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.view.CardLayout;
import org.garvivo.android.catwhatif.view.CardPlayLayout;
import org.garvivo.android.catwhatif.view.ScoreLayout;

public class GamePlayActivity extends BaseActivity 
{
    /**
     * Layout ids of the five playable slots; index i here is also the slot's tag and its position
     * in cardLayouts.
     */
    private final static int[] cardIds = {R.id.Card01, R.id.Card02, R.id.Card03, R.id.Card04, R.id.Card05};
    /**
     * Card images indexed [suit][rank]: rows spade, heart, clover, diamond (suit 0-3), columns
     * index 0-12 (rank 1-13, ace first). createDeck takes both indexes from here.
     */
    private final static int[][] cardImages = {{R.drawable.img_card_spade01, R.drawable.img_card_spade02, R.drawable.img_card_spade03, 
        R.drawable.img_card_spade04, R.drawable.img_card_spade05, R.drawable.img_card_spade06,
        R.drawable.img_card_spade07, R.drawable.img_card_spade08, R.drawable.img_card_spade09,
        R.drawable.img_card_spade10, R.drawable.img_card_spade11, R.drawable.img_card_spade12,
        R.drawable.img_card_spade13},
        {R.drawable.img_card_heart01, R.drawable.img_card_heart02, R.drawable.img_card_heart03, 
        R.drawable.img_card_heart04, R.drawable.img_card_heart05, R.drawable.img_card_heart06,
        R.drawable.img_card_heart07, R.drawable.img_card_heart08, R.drawable.img_card_heart09,
        R.drawable.img_card_heart10, R.drawable.img_card_heart11, R.drawable.img_card_heart12,
        R.drawable.img_card_heart13},
        {R.drawable.img_card_clover01, R.drawable.img_card_clover02, R.drawable.img_card_clover03, 
        R.drawable.img_card_clover04, R.drawable.img_card_clover05, R.drawable.img_card_clover06,
        R.drawable.img_card_clover07, R.drawable.img_card_clover08, R.drawable.img_card_clover09,
        R.drawable.img_card_clover10, R.drawable.img_card_clover11, R.drawable.img_card_clover12,
        R.drawable.img_card_clover13},
        {R.drawable.img_card_diamond01, R.drawable.img_card_diamond02, R.drawable.img_card_diamond03, 
        R.drawable.img_card_diamond04, R.drawable.img_card_diamond05, R.drawable.img_card_diamond06,
        R.drawable.img_card_diamond07, R.drawable.img_card_diamond08, R.drawable.img_card_diamond09,
        R.drawable.img_card_diamond10, R.drawable.img_card_diamond11, R.drawable.img_card_diamond12,
        R.drawable.img_card_diamond13 } };	
    
    /**
     * Indexed directly by getStage(), so entries 1 to 22 belong to stages 1 to 22 and index 0 is
     * not a stage. Must stay the same length as textColors.
     */
    private final static String[] backgroundColors 
        = { "", "#330000", "#333333", "#333300", "#996633", "#ff9900", "#9900cc",
        "#993300", "#ff0000", "#ffff00", "#0099ff", "#663300", "#330000", "#cc3333", "#333399",
        "#cc9966", "#660099", "#339966", "#993333", "#cccc00", "#330000", "#cc0066", "#999900" };
    /**
     * Color of the bonus text for each stage, indexed by getStage() like backgroundColors; index 0
     * is unused.
     */
    private final static String[] textColors 
        = { "", "#000000", "#000000", "#000000", "#000000", "#FFFFFF", "#FFFFFF", "#000000",
        "#000000", "#FFFFFF", "#000000", "#000000", "#000000",
        "#FFFFFF", "#000000", "#000000", "#FFFFFF", "#000000",
        "#FFFFFF", "#FFFFFF", "#000000", "#000000", "#000000"};

	
    private CardPlayLayout cardPlayLayout;
    private ScoreLayout scoreLayout;
	/**
	 * The five slots, filled from cardIds in layoutCards; every loop in this class assumes exactly
	 * five entries are present.
	 */
	private CardLayout cardLayouts[] = new CardLayout[5];

	/**
	 * Cards not yet dealt; drawCard removes from it, so a card is never on the table twice in one
	 * round.
	 */
	private List<Card> deck = new ArrayList<Card>();

	/**
	 * Time in ms of the last accepted tap; starting at 0 lets the first tap through.
	 */
	private long lastTapTime = 0;
    /**
     * Bonus points from poker hands, summed by showBonusDialog during the round and added to
     * experience in showResultDialog.
     */
    private int bonusScore = 0;
    /**
     * Off until the delayed start in onCreate and off again once endGame runs, so taps before
     * dealing or after the round are ignored.
     */
    private boolean inputEnabled = false;
        
    /**
     * Drives the gauge animation; created in animateIndicator and referenced from its own
     * handleMessage to queue the next step.
     */
    private Handler handler = null;
    
    /**
     * Set on each slot for its dealing flip. When that flip ends it marks the slot playable and
     * swaps in FlipEndListener, so only later flips trigger bonus checks and end-of-round tests.
     */
    private class FlipStartListener implements CardLayout.OpenListener
    {
    	@Override
    	public void onFlipEnd(CardLayout cardLayout) 
    	{
    		cardLayout.setSelectableMark(true);

    		cardLayout.setOpenListener(new FlipEndListener());
    	}

		@Override
        public void onFlipStart(CardLayout cardLayout) 
        {
        }    	
    }
    
    /**
     * Runs after a refilled slot finishes flipping. The new five-card hand is checked for a bonus
     * first, then every slot is re-marked against the center card, and the round ends if no slot
     * matches.
     */
    private class FlipEndListener implements CardLayout.OpenListener
    {
    	@Override
        public void onFlipEnd(CardLayout cardLayout) 
        {
    		checkHandBonus();	
    		
        	boolean bSelect = markSelectableCards();
            if(!bSelect) 
            {
            	//カードがめくれなくなったら終了
            	endGame();
            }    		
        }

        @Override
        public void onFlipStart(CardLayout cardLayout) 
        {
        }    	    	
    }
    
    /**
     * Plays a tapped slot card. Taps are dropped while input is off or within 350 ms of the last
     * accepted tap. With an empty center any card is accepted; otherwise the card must match by
     * suit or rank. A played card scores one point, leaves the grid, becomes the center card, and
     * its slot is refilled from the deck.
     */
    private class CardClickListener implements View.OnClickListener 
    {
        @Override
        public void onClick(View v) 
        {
        	if(!inputEnabled)
        		return;
        	
            if(!isTapAllowed())
            	return;
           
            // This listener is attached only to the slot views in layoutCards, so the view is one
            // of the CardLayout slots.
            CardLayout target = (CardLayout)v;

            Card current = cardPlayLayout.getCard();
            Card select = target.getCard();
            
            // An empty center means the first play of the round, which skips the match test.
            if(current != null)
            {
                if(!isMatch(current, select)) 
                {
                    //ミス
                    return;
                }
            }

            //一致した場合はスコア加算
            scoreLayout.incrementScore();
            // Exact equality fires the goal sound and effect once, at the moment the score reaches
            // the level id; later points do not repeat it.
            if(scoreLayout.getScore() == getLevelId()) 
            {
                SoundManager.getInstance().playOneShot(getApplicationContext(), R.raw.magic_status_cure1);
                //目標のスコアに達した場合
            	scoreLayout.playEffect();
            }
            
            //枠を消す
            hideSlotMark(select);
            
            // The center now shows the played card, and later match tests compare against it.
            cardPlayLayout.setCard(select);
            cardPlayLayout.resetCard();
            cardPlayLayout.playEffect();
            
            //次のカードを作成
            Card next = drawCard();
            
            // With the deck empty the slot is emptied for good; its null card never matches, so
            // the remaining slots decide whether play continues.
            if(next == null) 
            {
                //カードが見つからなかったら消す
            	target.setCard(null);
            	target.hideCard();

                //それ以上めくれるカードがない
                boolean canDraw = markSelectableCards();
                if(!canDraw)
                	endGame();            
            } 
            else 
            {
                // A fresh card replaces the slot's card before flipping; when the flip ends,
                // FlipEndListener re-marks all slots, including this one.
                target.setCard(next);
                target.startFlip(0);
            }
            
            // Clears this slot's playable mark while its new card flips, so it is not shown as
            // playable before FlipEndListener decides.
            target.setSelectableMark(false);
        }
    }


    /**
     * Opens the score table dialog when the score display is tapped; its OK button only closes it.
     */
    private class ScoreClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) 
        {
            //ダイアログ表示
            final ContentDialog dialog = new ContentDialog(GamePlayActivity.this);
            View content = LayoutInflater.from(GamePlayActivity.this).inflate(R.layout.dialog_score_table, null);
            dialog.setContent(content);
            
            View okButton = content.findViewById(R.id.ButtonOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) 
                {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    
    /**
     * Maps a hand code from HandEvaluator to its image and points: codes 1 and 2 give 10, 3 gives
     * 15, 4 gives 20 and 5 gives 30. Any other code returns before a dialog is shown or points are
     * added. Example: code 3 with a current bonus of 10 raises it to 25 and refreshes the text.
     */
    private void showBonusDialog(int yaku)
    {
        int bonus = 0;
        int resourceId = 0;

        final ContentDialog dialog = new ContentDialog(GamePlayActivity.this);
        View content = LayoutInflater.from(GamePlayActivity.this).inflate(R.layout.dialog_bounus, null);
        
        View okButton = content.findViewById(R.id.ButtonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });        

        //数によって賞賛
        ImageView iv = content.findViewById(R.id.ImageBouns);
        switch(yaku)
        {
        	case 1:
        	{
        		resourceId = R.drawable.img_bonus_flash;
        		bonus = 10;
        		break;
        	}
        	case 2:
        	{
        		resourceId = R.drawable.img_bonus_fullhouse;
        		bonus = 10;
        		break;
        	}
        	case 3:
        	{
        		resourceId = R.drawable.img_bonus_fourofakind;
        		bonus = 15;
        		break;
        	}
        	case 4:
        	{
        		resourceId = R.drawable.img_bonus_straightflush;
        		bonus = 20;
        		break;
        	}
        	case 5:
        	{
        		resourceId = R.drawable.img_bonus_royalstraightflush;
        		bonus = 30;
        		break;
        	}        	
        	default:
        	{
        		return;
        	}        	
        }
        iv.setImageResource(resourceId);
  
        // The dialog can only be closed with its OK button.
        dialog.setCancelable(false);
        dialog.setContent(content);
        dialog.show();
        
        bonusScore += bonus;
        updateBonusText();
    }
    
    /**
     * Debounces taps to one per 350 ms. Example: after an accepted tap at 1000 ms, a tap at 1200
     * ms is rejected without moving lastTapTime, and one at 1400 ms is accepted. Math.abs also
     * rejects taps within 350 ms if the clock moves backwards.
     */
    private boolean isTapAllowed()
    {
        long now = System.currentTimeMillis();
        if(Math.abs(now - lastTapTime) < 350)
        {
            return false;
        }
        else
        {
            lastTapTime = now;
            return true;
        }
    }
    
    /**
     * Match rule: same suit or same rank, and false if either card is missing. Example: a heart 7
     * (suit 1, rank 7) in the center matches any heart or any 7.
     */
    private boolean isMatch(Card current, Card select)
    {
    	if(current == null)
    		return false;
    	if(select == null)
    		return false;
    	
        int currentSuit = current.getSuit();
        int selectSuit = select.getSuit();

        int currentRank = current.getRank();
        int selectRank = select.getRank();

        return currentSuit == selectSuit || currentRank == selectRank;
    }
    
    /**
     * Reads the cards now in all five slots and shows the bonus dialog when HandEvaluator returns
     * a nonzero code; a slot emptied after the deck ran out contributes null.
     */
    private void checkHandBonus()
    {
		//ボーナスカウント
        Card[] cards = new Card[5];
        for(int i = 0; i < 5; i++) 
        {
        	cards[i] = cardLayouts[i].getCard();
        }
        int yaku = HandEvaluator.evaluate(cards);
        if(yaku != 0) 
        {
            //ボーナス賞賛
            showBonusDialog(yaku);
        }    	
    }
    
    /**
     * Marks every slot that matches the center card and returns whether any did; a false result is
     * what ends the round. With no center card every slot is marked and true is returned.
     */
    private boolean markSelectableCards()
    {
    	Card current = cardPlayLayout.getCard();
        if(current == null) 
        {
            //カード種類なければすべてOK
        	for(int i = 0; i < 5; i++) 
        	{
        		cardLayouts[i].setSelectableMark(true);
        	}            
            return true;
        }

        //マークを付ける
        boolean selectable = false;   
        for(int i = 0; i < 5; i++) 
        {
            if(isMatch(current, cardLayouts[i].getCard()))
            {
                //カードめくれるようになった
            	cardLayouts[i].setSelectableMark(true);
            	selectable = true;
            } 
            else 
            {
                //めくれないのは
            	cardLayouts[i].setSelectableMark(false);
            }
        }            
        
        return selectable;
    }

    /**
     * Removes one card at a random index from the remaining deck and returns it, or null once all
     * 52 cards have been drawn.
     */
    private Card drawCard() 
    {
        int size = deck.size();
        if(size <= 0)
            return null;

        //トランプの山のうち、ランダムに一枚を抽出
        int index = AppUtils.getRandomInt(size, -1);
        return deck.remove(index);
    }
    
    /**
     * Order matters: the center card is cleared and the deck rebuilt before dealing. Each slot
     * gets FlipStartListener before selectCardAfter so the first open goes to it. Five cards are dealt,
     * leaving 47 in the deck.
     */
    private void startGame()
    {
    	cardPlayLayout.setCard(null);
    	cardPlayLayout.resetCard();

    	createDeck();
    	    	
        showAllSlotMarks();		//枠をすべて表示
        scoreLayout.setScore(0);
        
        for(int i = 0; i < 5; i++) 
        {
            Card card = drawCard();
            
            //反転させるリスナーをセット
            cardLayouts[i].setOpenListener(new FlipStartListener());
            
            cardLayouts[i].resetCard();
            cardLayouts[i].setSelectableMark(false);
            	
            //画像セット
            cardLayouts[i].setCard(card);
            cardLayouts[i].selectCardAfter(300 * i, i);
        }
        
        // Checks the dealt hand right away, since the cards are already set on the slots; later
        // hands are checked by FlipEndListener.
        checkHandBonus();
    }
    
    /**
     * Fresh 4 x 13 = 52 card deck. Each card keeps suit index i and rank j + 1 (ace 1 to king 13,
     * as Card and HandEvaluator count), which hideSlotMark uses to find its grid cell.
     */
    private void createDeck()
    {
    	// A new list replaces any earlier deck, so leftover cards are dropped.
    	deck = new ArrayList<Card>();
    	
        //カードオブジェクトを作成
        for(int i = 0; i < 4; i++) 
        {
            for(int j = 0; j < 13; j++) 
            {
                deck.add(new Card(cardImages[i][j], i, j + 1));
            }
        }    	
    }

    /**
     * Child 0 of each suit row is not a rank cell; ranks 1-13 sit at children 1-13, matching
     * hideSlotMark.
     */
    private void showAllSlotMarks() 
    {
        LinearLayout layoutSpades = findViewById(R.id.LayoutSpades);
        LinearLayout layoutHeart = findViewById(R.id.LayoutHeart);
        LinearLayout layoutClover = findViewById(R.id.LayoutClover);
        LinearLayout layoutDiamonds = findViewById(R.id.LayoutDiamonds);

        for(int i = 0; i < 13; i++) 
        {
            ImageView spadeCell = (ImageView)layoutSpades.getChildAt(i + 1);
            spadeCell.setVisibility(View.VISIBLE);

            ImageView heartCell = (ImageView)layoutHeart.getChildAt(i + 1);
            heartCell.setVisibility(View.VISIBLE);

            ImageView cloverCell = (ImageView)layoutClover.getChildAt(i + 1);
            cloverCell.setVisibility(View.VISIBLE);

            ImageView diamondCell = (ImageView)layoutDiamonds.getChildAt(i + 1);
            diamondCell.setVisibility(View.VISIBLE);
        }
    }    
    
    /**
     * Disables taps before showing the dialog so no card can be played behind it; closing that
     * dialog leads to the result dialog.
     */
    private void endGame()
    {
        inputEnabled = false;
        showNoMoreDialog();
    }
    
    /**
     * Hides the grid cell of a played card so the grid shows only unplayed cards. Suits 0 to 2
     * pick their rows and any other suit falls to the diamond row; rank r is child r, so heart 12
     * hides child 12 of the heart row.
     */
    private void hideSlotMark(Card card)
    {
        if(card == null)
            return;

        int suit = card.getSuit();
        int rank = card.getRank();

        LinearLayout layout = null;
        
        switch(suit) 
        {
	        case 0: 
	        {
	        	layout = findViewById(R.id.LayoutSpades);
	        	break;
	        }
	        case 1: 
	        {
	        	layout = findViewById(R.id.LayoutHeart);
	    		break;
	        }
	        case 2: 
	        {
	        	layout = findViewById(R.id.LayoutClover);
	    		break;
	        }
	        default: 
	        {
	        	layout = findViewById(R.id.LayoutDiamonds);
	    		break;
	        }
        }

        // Ranks 1-13 are children 1-13; the row's first child is not a rank cell.
        ImageView iv = (ImageView)layout.getChildAt(rank);
        iv.setVisibility(View.INVISIBLE);        
    }
    
    /**
     * Writes the running bonus in the stage's text color; called at setup and after each bonus.
     */
    private void updateBonusText()
    {
        TextView tv = findViewById(R.id.TextBouns);
        tv.setTextColor(Color.parseColor(textColors[getStage()]));
        tv.setText(String.format(getString(R.string.bouns_pt), bonusScore));
    }
    
    /**
     * Sizes and places the slots, center card and score display from the screen width. Cards keep
     * their image size when three of them plus four 15 dp margins fit, and the spare width is then
     * spread over four equal margins; otherwise the margin stays 15 dp and the cards shrink to
     * fill three columns. Slots use column i % 3, and the score display takes the third column's
     * left margin.
     */
    private void layoutCards(int screenWidth)
    {
    	//カード リスナー設定 
        for(int i = 0; i < 5; i++) 
        {
        	cardLayouts[i] = findViewById(cardIds[i]);
        	cardLayouts[i].setTag(i);
        	cardLayouts[i].setCardBackgroundColor(backgroundColors[getStage()]);
        	cardLayouts[i].setOnClickListener(new CardClickListener());
        }

        //幅設定
        int border = AppUtils.dpToPx(getApplicationContext(), 3);
        int margin = AppUtils.dpToPx(getApplicationContext(), 15);

        Resources r = getResources();
        Drawable d = r.getDrawable(R.drawable.img_card01);

        int cardWidth = d.getIntrinsicWidth();
        int cardHeight = d.getIntrinsicHeight();
        
        float scale = 1.0f;
        // The 3 dp border is added on top of the image size in both branches.
        int width = cardWidth + border;
        int height = cardHeight + border;
        
        if(screenWidth > width * 3 + margin * 4)
        {
        	//オリジナル
        	
        	int center = width * 3;
        	// Example at 1 px per dp with a 100 px wide image: width is 103, a 400 px screen
        	// exceeds 309 + 60, so margin becomes (400 - 309) / 4 = 22 px after truncation.
        	margin = ((int)((screenWidth - center) / 4.0f));
        }
        else
        {
            //縮小
            width = (int)((screenWidth - margin * 4) / 3.0f);
            // Example at 1 px per dp: a 300 px screen gives width (300 - 60) / 3 = 80 and scale 77
            // / 100 = 0.77; height is scaled the same way, keeping the card's aspect ratio, and
            // the scale is passed on to the score display.
            scale = (width - border) / (float)cardWidth;
            height = (int)(cardHeight * scale) + border;
        }
        
        //位置指定
        for(int i = 0; i < 5; i++) 
        {
        	int wi = i % 3;
        	cardLayouts[i].setBorder(border);
        	// Left edge of column wi is one margin plus wi times (width + margin). With margin 22
        	// and width 103, columns start at 22, 147 and 272.
        	cardLayouts[i].setLeftMargin(margin + wi * width + margin * wi);
        	cardLayouts[i].setCardSize(width, height);
        	cardLayouts[i].layoutCard();
        	cardLayouts[i].resetCard();
        }
        
        //中央表示のカード
        int bigBorder = AppUtils.dpToPx(getApplicationContext(), 20);
        int bigMargin = AppUtils.dpToPx(getApplicationContext(), 10);
        cardPlayLayout = findViewById(R.id.CardPlay);
        cardPlayLayout.setBorder(bigBorder);
        cardPlayLayout.setLeftMargin(bigMargin);
        cardPlayLayout.setTopMargin(bigMargin);
        
        float bigScale = 0.9f;
        // The center card is 90% of a slot card in each direction.
        cardPlayLayout.setCardSize((int)(width * bigScale), (int)(height * bigScale));
        cardPlayLayout.layoutCard();
        cardPlayLayout.resetCard();
        
        scoreLayout = findViewById(R.id.ScoreLayout);
        scoreLayout.setSize(width, height);
        scoreLayout.setScale(scale);
        scoreLayout.setLeftMargin(margin + width * 2 + margin * 2);
        scoreLayout.applyLayout();
        scoreLayout.setScore(0);
        // The level id is the target score shown here and tested in the click listener and the
        // result dialog.
        scoreLayout.setNorm(getLevelId());
        
        scoreLayout.setOnClickListener(new ScoreClickListener());
    }
    
    /**
     * Must run before startGame: it inflates the layout and fills cardLayouts, cardPlayLayout and
     * scoreLayout, which the rest of the class uses.
     */
    private void setupScreen()
    {
        setContentView(R.layout.activity_whatif_play);
        
        int screenWidth = AppUtils.getScreenWidth(this);
        // setBackgroundWidth runs before layoutCards, and both receive the same measured width.
        setBackgroundWidth(screenWidth);
        layoutCards(screenWidth);
        
        updateBonusText();        
    }
    
    /**
     * Confirms leaving the round. Yes finishes the activity without saving score or experience; no
     * just closes the dialog.
     */
    private void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.play_exit_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //終了
            	SoundManager.getInstance().playOneShot(getApplicationContext(), R.raw.shrink1);

                finish();
                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();         
    }
    
    /**
     * Can be closed only by its button, which opens the result dialog and then closes this one.
     */
    private void showNoMoreDialog() 
    {
        final ContentDialog dialog = new ContentDialog(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_no_more, null);
        dialog.setContent(content);
        dialog.setCancelable(false);

        View closeButton = content.findViewById(R.id.ButtonNoMore);
        closeButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                //もう選べるカードがないダイアログを閉じたら
                //ゲーム結果ダイアログを表示
                showResultDialog();
                dialog.cancel();
            }
        });

        dialog.show();
    }    
    
    /**
     * Computes the rank from the final score and its points, shows the experience change and
     * animates the gauge. The OK button stays hidden until the animation finishes, and pressing it
     * saves cleared stage, experience and high score, then finishes and calls openResult.
     */
    private void showResultDialog() 
    {
    	int realScore = scoreLayout.getScore();
    	int rank = ScoreUtils.getRankForCount(realScore);
        int rankPoints = ScoreUtils.getPointsForRank(rank);
        
        PrefStore prefStore = PrefStore.getInstance();
        
        //経験値加算
        int savedExp = prefStore.getExperience();
        // Total experience after this round, fixed before the dialog so the text, gauge and saved
        // value agree; the OK handler stores it.
        final int afterXp = savedExp + rankPoints + bonusScore;        	


        final ContentDialog dialog = new ContentDialog(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_result, null);
        dialog.setContent(content);
        dialog.setCancelable(false);

        final ImageButton okButton = content.findViewById(R.id.ButtonOk);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	final int score = scoreLayout.getScore();
            	int norm = getLevelId();
            	boolean clear = false;
            	// A clear needs a score of at least the level id, while the effect in the click
            	// listener fires only on equality.
            	if(score >= norm)
            	{
            	    //クリア済みステージ保存
                    PrefStore prefs = PrefStore.getInstance();
                    int savedStageNo = prefs.getClearedStage();
                    // Only a higher stage number replaces the stored cleared stage, so replaying
                    // an earlier stage never lowers it.
                    if(getStage() > savedStageNo)
                    {
                    	//番号を保存
                        PrefStore.getInstance().setClearedStage(getStage());
                    }
                    
                    clear = true;
            	}
                
                //経験値保存
                PrefStore.getInstance().setExperience(afterXp);
                
                // A level up means the experience level before and after this round differ.
                boolean levelUp = ScoreUtils.getLevelForScore(savedExp) != ScoreUtils.getLevelForScore(afterXp);
                
                //ハイスコア保存
                if(score > PrefStore.getInstance().getHighScore())
                {
                    PrefStore.getInstance().setHighScore(score);
                }
                
                // Keeps the stage loop playing into the result screen.
            	setPlayMusic(false);

                dialog.cancel();
                finish();
                
                openResult(clear, levelUp, score);
            }
        });
        
        //レベルに対するランクを表示
        if(rank == 0)
        {
        	ImageView iv = content.findViewById(R.id.ImageScore);
        	iv.setVisibility(View.GONE);
        }
        else
        {
            ImageView iv = content.findViewById(R.id.ImageScore);
            iv.setImageResource(ScoreUtils.scoreImages[rank - 1]);
        }
        
        //xp加算
        TextView scoreTextView = content.findViewById(R.id.TextScore);
        StringBuilder sb = new StringBuilder();
        // Example: saved 120, 20 rank points and a bonus of 10 show "Ex : 120 → 150【+20
        // BONUS+10】"; with no rank points the breakdown is left out even when there is a bonus.
        sb.append("Ex : " + savedExp + " → " + afterXp);
        
        if(rankPoints > 0)
        {
            sb.append("【+" + rankPoints);
            if(bonusScore > 0)
            {
                sb.append(" BONUS+" + bonusScore);
            }
            sb.append("】");
        }
        scoreTextView.setText(sb.toString());

        //ゲージの位置を算出          
        int expLevel = ScoreUtils.getLevelForScore(savedExp);
        
        // At or past the last level there is no next limit, so the gauge is hidden and OK shows at
        // once.
        boolean fullCrown = expLevel >= ResourceIds.ids.length;
        
        if(!fullCrown)
        {
            // The gauge spans the current level's experience range, from the previous level's
            // limit (0 at level 1) up to scoreLimits[expLevel - 1].
            int imagePad = 0;
            if(expLevel != 1)
            imagePad = ScoreUtils.scoreLimits[expLevel - 2];
            
            int nextLimit = ScoreUtils.scoreLimits[expLevel - 1];
            
            int diff = nextLimit - imagePad;
            
            int afterDiff = afterXp - imagePad;

            int maxWidth = AppUtils.dpToPx(getApplicationContext(), 180);
            // Multiplying before dividing keeps integer precision. Example with a 100 to 300
            // range, 180 px at 1 px per dp, saved 150 and after 250: diff is 200, start 50 * 180 /
            // 200 = 45, end 150 * 180 / 200 = 135; an after value at or past 300 fills the full
            // 180.
            int startMargin = (savedExp - imagePad) * maxWidth / diff;
            int endMargin = 0;
            if(afterDiff < diff)
            {
                endMargin = maxWidth * afterDiff / diff;
            }
            else
            {
                endMargin = maxWidth;
            }
            
            final ImageView iv = content.findViewById(R.id.ImageIndicator);
            animateIndicator(iv, startMargin, endMargin, new Runnable() {
                @Override
                public void run() {
                    okButton.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
        	View layout = content.findViewById(R.id.LayoutIndicator);
        	layout.setVisibility(View.GONE);
        	
        	okButton.setVisibility(View.VISIBLE);
        }
        
        dialog.show();                
    }

    /**
     * New layout params set the width and let the height wrap content; the parent must be a
     * RelativeLayout for these params to apply.
     */
    private void setIndicatorWidth(ImageView iv, int width)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(params);
    }
    
    /**
     * Grows the gauge from startWidth to endWidth in 40 steps. The first step is sent after 500 ms
     * and each later one 30 ms after the previous, with msg.what counting the step. Example: 45 to
     * 135 gives a step of 2.25, so widths go 47, 49 and so on until step 40 reaches 135 about 1.67
     * s after the call, and then onFinished runs. When start equals end the first message finishes
     * at once.
     */
    private void animateIndicator(final ImageView iv, final int startWidth, final int endWidth, final Runnable onFinished)
    {
        setIndicatorWidth(iv, startWidth);
        
        final float step = (endWidth - startWidth) / 40.0f;
        
        handler = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) 
            {
                super.handleMessage(msg);
                
                int width = startWidth + (int)(msg.what * step);

                if(width >= endWidth) 
                {
                    //位置指定
                    setIndicatorWidth(iv, endWidth);
                    
                    handler.removeMessages(0);
                    
                    if (onFinished != null) 
                    {
                        onFinished.run();
                    }
                } 
                else 
                {
                    setIndicatorWidth(iv, width);
                    handler.sendEmptyMessageDelayed(msg.what + 1, 30);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, 500);
    }    
    
    /**
     * The back key press is consumed and asks for confirmation; other keys and the back key's
     * release go on to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
            {
            	//戻るキー処理
                showExitDialog();
                
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Screen setup comes first so the views exist; the round starts 700 ms later, with input
     * enabled just before dealing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //縮小判定含む
        setupScreen();

        BannerAd bannerAd = new BannerAd(this);
    	bannerAd.loadDefaultBanner();        
        
        BackgroundRunner.postDelayed(new BackgroundRunner.DelayedTask() 
        {
            @Override
            public void run() 
            {
            	inputEnabled = true;
                startGame();
            }
        }, 700);
    }

    /**
     * Stops any running flip on the five slots before the activity goes away.
     */
    @Override
    protected void onDestroy() 
    {
        for(int i = 0; i < 5; i++) 
        {
        	cardLayouts[i].stopFlip();
        }
        
        super.onDestroy();
    }    
}
