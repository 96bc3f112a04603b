/*
 * Shows the how-to screen with a back button and a privacy-policy link. When it is opened with
 * extra_first_how_to set, the back button gets a start image and the hardware Back key does
 * nothing, so the button is the only way out. Otherwise both the button and the key close the
 * screen with the same transition and music off.
 */
package org.garvivo.android.catwhatif.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BannerAd;

public class HomeHowToActivity extends HomeBaseActivity
{
    private boolean firstRun = false;

    private void setupLayout()
    {
        setContentView(R.layout.activity_how_to);
        applyTopInset(AppUtils.getTopInset(this));

        Intent intent = getIntent();
        // Kept in a field because dispatchKeyEvent checks it later; it is false when the extra is
        // absent.
        firstRun = intent.getBooleanExtra("extra_first_how_to", false);

        ImageButton backButton = findViewById(R.id.ButtonBack);
        backButton.setBackgroundResource(firstRun ? R.drawable.btn_start_how_to_selector : R.drawable.btn_back_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setPlayMusic(false);
                finish();
                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            }
        });

        // privacy policy
        View privacyPolicy = findViewById(R.id.LayoutPrivacyPolicy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // If no app can handle the view intent, startActivity throws
                // ActivityNotFoundException, which is caught and only logged, so the screen stays
                // open.
                try {
                    Uri uri = Uri.parse("https://maker-privacy.example/privacy/policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setupLayout();

        final BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadDefaultBanner();

        super.onCreate(savedInstanceState);
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // On the first run the Back key-down is still consumed, so it neither finishes the screen
        // nor reaches the default handler.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(!firstRun) {
                finish();
                setPlayMusic(false);
                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
