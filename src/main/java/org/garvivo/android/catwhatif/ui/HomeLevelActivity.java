/*
 * Shows the level list: the current experience and twelve badges. Each level already reached shows
 * its own image and the rest show the img_lv_00 image. Back, by button or key, closes the screen
 * with music off and the same transition.
 */
package org.garvivo.android.catwhatif.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ResourceIds;
import org.garvivo.android.catwhatif.ScoreUtils;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BannerAd;
import org.garvivo.android.catwhatif.common.PrefStore;

public class HomeLevelActivity extends HomeBaseActivity
{
    private static final int[] levelImageIds = new int[] {
            R.id.ImageLv01, R.id.ImageLv02, R.id.ImageLv03, R.id.ImageLv04,
            R.id.ImageLv05, R.id.ImageLv06, R.id.ImageLv07, R.id.ImageLv08,
            R.id.ImageLv09, R.id.ImageLv10, R.id.ImageLv11, R.id.ImageLv12,
    };

    private void setupLevels()
    {
        setContentView(R.layout.activity_level);
        applyTopInset(AppUtils.getTopInset(this));

        View backButton = findViewById(R.id.ButtonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setPlayMusic(false);
                finish();
                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            }
        });

        int score = PrefStore.getInstance().getExperience();
        ((TextView)findViewById(R.id.TextEx)).setText("Ex : " + score);

        // Badges are unlocked by comparing their index with the level from the stored score. At
        // level 3, indices 0 to 2 get ResourceIds.ids[0] to ids[2], and the other nine keep
        // img_lv_00.
        int currentLevel = ScoreUtils.getLevelForScore(score);
        for(int i = 0, l = levelImageIds.length; i < l; i++) {
            int imgResId = R.drawable.img_lv_00;
            if(currentLevel > i) {
                imgResId = ResourceIds.ids[i];
            }
            ((ImageView)findViewById(levelImageIds[i])).setImageResource(imgResId);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setupLevels();

        final BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadDefaultBanner();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is consumed; it closes the screen just as the back button does.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            setPlayMusic(false);
            overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
