/*
 * Scores a hand made of src[0] to src[4], so src needs at least five entries. The cards are copied
 * and sorted by value, then tested for flush and straight, then four equal values, then a full
 * house. It returns 5 for a royal straight flush, 4 for a straight flush, 3 for four of a kind, 2
 * for a full house, 1 for a flush and 0 for everything else.
 */
package org.garvivo.android.catwhatif;

public class HandEvaluator {
	public static int evaluate(Card[] src) {
		Card[] cards = new Card[5];
		
		// 5枚揃っているか確認
		int i = 0;
		for(i = 0; i < 5; i ++) {
			Card card = src[i];
			if(card == null) {
				// Any null among the first five ends the evaluation at once, so a partly dealt
				// hand scores 0.
				return 0;
			}
			cards[i] = card;
		}
		
		// バブルソート
		for(int k = 0; k < 5 - 1; k ++) {
			// The sort is ascending by value, so rank 1 (value 14) ends up last. Equal values
			// become adjacent, which the later pair and run checks rely on.
			for(int j = 1; j < 5 - k; j ++) {
				if(cards[j - 1].getValue() > cards[j].getValue()) {
					Card temp = cards[j - 1];
					cards[j - 1] = cards[j];
					cards[j] = temp;
				}
			}
		}
		
		// フラッシュ判定
		boolean flush = false;
		int suit = cards[0].getSuit();
		if((suit == cards[1].getSuit()) && 
				(suit == cards[2].getSuit()) && 
				(suit == cards[3].getSuit()) && 
				(suit == cards[4].getSuit())) {
			flush = true;
		}
		// ストレート判定
		boolean straight = false;
		// Requires five consecutive values. With rank 1 valued 14, 10-11-12-13-14 passes but
		// 2-3-4-5-14 does not.
		for(i = 1; i < 5; i ++) {
			int before = cards[i - 1].getValue();
			if(cards[i].getValue() == before + 1) {
				straight = true;
			}
			else {
				straight = false;
				break;
			}
		}
		
		// ロイヤルストレートフラッシュ判定
		boolean royalStraightFlush = false;
		boolean straightFlush = false;
		if(straight && flush) {
			// A straight whose lowest value exceeds 9 is 10 to 14. It counts as royal only in suit
			// 0; the same run in any other suit returns 4.
			if((cards[0].getValue() > 9) && (cards[0].getSuit() == 0)) {
				royalStraightFlush = true;
			}
			else {
				straightFlush = true;
			}
		}
		
		// 処理中断
		if (royalStraightFlush) {
			return 5;
		}
		else if (straightFlush) {
			return 4;
		}
		else if (flush) {
			// A plain straight has five distinct values, so it fails every later check and returns
			// 0.
			return 1;
		}
		
		// フォーカード判定
		if((cards[0].getValue() == cards[1].getValue()) && 
				(cards[0].getValue() == cards[2].getValue()) && 
				(cards[0].getValue() == cards[3].getValue())) {
			// After sorting, four equal values can only sit at positions 0–3 or 1–4, the two cases
			// tested here.
			return 3;
		}
		else if((cards[1].getValue() == cards[2].getValue()) && 
				(cards[1].getValue() == cards[3].getValue()) && 
				(cards[1].getValue() == cards[4].getValue())) {
			return 3;
		}
		
		// フルハウス判定
		int threeCardValue = 0;
		boolean threeCard = false;
		boolean pair = false;
		for(i = 2; i < 5; i ++) {
			if((cards[i - 2].getValue() == cards[i - 1].getValue()) && 
					(cards[i - 1].getValue() == cards[i].getValue())) {
				// For 5,5,5,9,9 the window at i=2 matches and records 5.
				threeCardValue = cards[i].getValue();
				threeCard = true;
			}
		}
		// This pass needs an adjacent equal pair whose value differs from the triple. For
		// 5,5,5,9,9 the pair 9,9 sets pair, but 5,5,5,8,9 leaves it false and scores 0.
		for(i = 1; i < 5; i ++) {
			if(cards[i - 1].getValue() == cards[i].getValue()) {
				if(cards[i].getValue() != threeCardValue) {
					pair = true;
				}
			}
		}
		if(threeCard && pair) {
			return 2;
		}
		
		// One pair, two pairs and three of a kind without a second pair all end here.
		return 0;
	}
}
