/*
 * Shows a title screen with one of seven background images picked at random. A tap anywhere on the
 * image closes it and opens HomeActivity.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.AppUtils;

public class OpeningActivity extends Activity
{
    private static final int[] backgroundIds = new int[] {
            R.drawable.img_title_01, R.drawable.img_title_02, R.drawable.img_title_03, R.drawable.img_title_04,
            R.drawable.img_title_05, R.drawable.img_title_06, R.drawable.img_title_07
    };

    private void setupBackground()
    {
        setContentView(R.layout.activity_opening);

        // The value from getRandomInt, with the array length as its first argument, is used
        // directly as an index into backgroundIds.
        int backgroundId = backgroundIds[AppUtils.getRandomInt(backgroundIds.length, -1)];

        ImageView backgroundImage = findViewById(R.id.ImageBack);
        backgroundImage.setBackgroundResource(backgroundId);
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Finishing before HomeActivity starts takes the title screen off the back stack,
                // so Back on the home screen does not return to it.
                finish();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setupBackground();

        super.onCreate(savedInstanceState);
    }

    protected void onStart()
    {
        super.onStart();
    }
}
