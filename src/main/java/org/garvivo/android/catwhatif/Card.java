package org.garvivo.android.catwhatif;

public class Card {
	private int value;
	private int suit;
	private int rank;
	private int type;
	
	public Card(int suit, int rank, int type) {
		this.suit = suit;
		this.rank = rank;
		this.type = type;
		// Type 1 gets value 14 so it sorts above 13 in HandEvaluator. Every other type keeps its
		// own number.
		if(type == 1) {
			this.value = 14;
		}
		else {
			this.value = type;
		}
	}
	
	public int getSuit() {
		return rank;
	}
	
	public int getRank() {
		return type;
	}
	
	public int getType() {
		return suit;
	}
	
	public int getValue() {
		return value;
	}
}
