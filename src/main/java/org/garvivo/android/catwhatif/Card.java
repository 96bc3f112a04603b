package org.garvivo.android.catwhatif;

public class Card {
	private int value;
	private int imageId;
	private int suit;
	private int rank;
	
	public Card(int imageId, int suit, int rank) {
		this.imageId = imageId;
		this.suit = suit;
		this.rank = rank;
		// Rank 1 gets value 14 so it sorts above 13 in HandEvaluator. Every other rank keeps its
		// own number.
		if(rank == 1) {
			this.value = 14;
		}
		else {
			this.value = rank;
		}
	}
	
	public int getSuit() {
		return suit;
	}
	
	public int getRank() {
		return rank;
	}
	
	public int getImageId() {
		return imageId;
	}
	
	public int getValue() {
		return value;
	}
}
