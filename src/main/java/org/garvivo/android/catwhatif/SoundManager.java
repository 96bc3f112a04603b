/*
 * Holds process-wide MediaPlayer slots. One effect player and five card players are preloaded by
 * loadCardSounds, and one loop player and one one-shot player are created on demand. Preloaded
 * players are restarted on each play. The loop and one-shot slots release their previous player
 * before creating a new one, so each holds at most one sound. Only getInstance is synchronized.
 */
package org.garvivo.android.catwhatif;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundManager {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static SoundManager instance = new SoundManager();
	
	private MediaPlayer effectPlayer;
	private MediaPlayer loopPlayer;
	private MediaPlayer oneShotPlayer;
	private MediaPlayer[] cardPlayers = new MediaPlayer[5];
	
	protected SoundManager() {
		
	}
	
	public static synchronized SoundManager getInstance() {
		return instance;
	}
	
	public void loadCardSounds(Context context) {
		if(effectPlayer != null) {
			effectPlayer.stop();
			effectPlayer = null;
		}
		// MediaPlayer.create returns a prepared player or null on failure, and the play methods
		// skip null slots.
		effectPlayer = MediaPlayer.create(context, R.raw.card_turn_over1);
		
		for(int i = 0; i < 5; i ++) {
			if(cardPlayers[i] != null) {
				cardPlayers[i].stop();
				cardPlayers[i] = null;
			}
			// Five players for the same sound let up to five put sounds overlap.
			cardPlayers[i] = MediaPlayer.create(context, R.raw.card_put1);
		}
	}

	public boolean isLoopPlaying() {
		if(loopPlayer == null) {
			return false;
		}
		return loopPlayer.isPlaying(); 
	}
	
	public void playTurnSound() {
		if(effectPlayer != null) {
			effectPlayer.start();
		}
	}
	
	public void playOneShot(Context context, int resId) {
		if(oneShotPlayer != null) {
			if(oneShotPlayer.isPlaying()) {
				oneShotPlayer.stop();
			}
			oneShotPlayer.release();
			oneShotPlayer = null;
		}
		// This player is released only by the next call or by releaseAll, not when it finishes.
		oneShotPlayer = MediaPlayer.create(context, resId);
		oneShotPlayer.start();
	}
	
	public void playLoop(Context context, int resId, boolean loop) {
		if(loopPlayer != null) {
			if(loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
		loopPlayer = MediaPlayer.create(context, resId);
		// With loop false the sound plays once, and isLoopPlaying stays true only while it is
		// playing.
		loopPlayer.setLooping(loop);
		loopPlayer.start();		
	}
	
	public void playPutSound() {
		if(cardPlayers[0] != null) {
			cardPlayers[0].start();
		}
	}
	
	public void playPutSoundAt(int index) {
		// The index must be 0–4; any other value throws ArrayIndexOutOfBoundsException.
		if(cardPlayers[index] != null) {
			cardPlayers[index].start();
		}		
	}
	
	public void stopLoop() {
		if(loopPlayer != null) {
			if(loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}
	
	/**
	 * Releases and nulls every player. After this, isLoopPlaying is false and turn and put sounds
	 * stay silent until loadCardSounds runs again.
	 */
	public void releaseAll() {
		if(effectPlayer != null) {
			if(effectPlayer.isPlaying()) {
				effectPlayer.stop();
			}
			effectPlayer.release();
			effectPlayer = null;
		}
		for(int i = 0; i < 5; i ++) {
			if(cardPlayers[i] != null) {
				if(cardPlayers[i].isPlaying()) {
					cardPlayers[i].stop();
				}
				cardPlayers[i].release();
				cardPlayers[i] = null;
			}
		}
		
		if(loopPlayer != null) {
			if(loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
		
		if(oneShotPlayer != null) {
			if(oneShotPlayer.isPlaying()) {
				oneShotPlayer.stop();
			}
			oneShotPlayer.release();
			oneShotPlayer = null;
		}
	}
}
