/*
 * Base for screens without stage state. onResume starts one fixed loop track unless a loop is
 * already playing. onPause stops it unless playMusic was cleared. It also scales the map or level
 * background to a given width, binds a text ad to two views, and opens the how-to and level-select
 * screens with the shared transition.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.TextAd;

public class HomeBaseActivity extends Activity {
    /**
     * Cleared to keep the loop running through onPause; onResume sets it back to true.
     */
    private boolean playMusic = true;

    protected void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
    }

    /**
     * Height follows the image's aspect ratio as h * width / w, multiplied before dividing. The
     * ImageBack view must be inside a LinearLayout for these params.
     */
    protected void setMapBackgroundWidth(int width) {
        Drawable back = getResources().getDrawable(R.drawable.img_map_back);
        int w = back.getIntrinsicWidth();
        int h = back.getIntrinsicHeight();

        ImageView backView = findViewById(R.id.ImageBack);
        LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(width, h * width / w);
        backView.setLayoutParams(backParam);
        backView.setImageDrawable(back);
    }

    /**
     * Same scaling as setMapBackgroundWidth, applied to the level image instead.
     */
    protected void setLevelBackgroundWidth(int width) {
        Drawable back = getResources().getDrawable(R.drawable.img_stage_level);
        int w = back.getIntrinsicWidth();
        int h = back.getIntrinsicHeight();

        ImageView backView = findViewById(R.id.ImageBack);
        LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(width, h * width / w);
        backView.setLayoutParams(backParam);
        backView.setImageDrawable(back);
    }

    /**
     * Pads the content down by inset, the height that getTopInset reports the window draws under.
     */
    protected void applyTopInset(int inset) {
        View content = findViewById(android.R.id.content);
        content.setPadding(content.getPaddingLeft(), inset, content.getPaddingRight(), content.getPaddingBottom());
    }

    protected void showAd()
    {
        TextAd textAd = new TextAd();
        // Looks up both ad views in the current layout, so it only finds them after setContentView
        // has run.
        textAd.bind(this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd));
    }

    protected void openFirstHowTo() {
        Intent intent = new Intent(this.getApplicationContext(), HomeHowToActivity.class);
        // Only this method sets the flag; openHowTo sends no extra, so the how-to screen falls
        // back to whatever default it reads.
        intent.putExtra("extra_first_how_to", true);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void openHowTo() {
        Intent intent = new Intent(this.getApplicationContext(), HomeHowToActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void openLevelSelect() {
        Intent intent = new Intent(this.getApplicationContext(), HomeLevelActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The volume keys control the music stream on these screens.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        if (this.playMusic) {
            SoundManager.getInstance().stopLoop();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        this.setPlayMusic(true);
        // A loop that is already playing is not restarted, so music carried over from the previous
        // screen continues.
        if (!SoundManager.getInstance().isLoopPlaying()) {
            SoundManager.getInstance().playLoop(getApplicationContext(), R.raw.game_maoudamashii_5_castle01, true);
        }
        super.onResume();
    }

}
