/*
 * Carries one text-ad binding through BackgroundRunner. prepare refreshes the ad on the worker
 * thread and always returns true, so applyResult always runs on the main thread. applyResult sets
 * the image, the text for the current language, and a click listener. The held views and finish
 * flag are also read by AdClickListener.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;

class ViewBinder implements BackgroundRunner.BackgroundTask {
    final TextAd textAd;
    final Activity activity;
    final ImageView imageView;
    final TextView textView;
    final boolean finishOnClick;

    ViewBinder(TextAd textAd, final Activity activity, final ImageView imageView, final TextView textView, final boolean finishOnClick) {
        this.textAd = textAd;
        this.activity = activity;
        this.imageView = imageView;
        this.textView = textView;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public boolean prepare() {
        textAd.refresh(activity.getApplicationContext());
        return true;
    }

    @Override
    public void applyResult() {
        // A null image covers both a default ad and a failed download or cache read.
        if(textAd.adImage == null){
            imageView.setImageResource(R.drawable.img_icon_charging_default);
        } else {
            imageView.setImageBitmap(textAd.adImage);
        }
        String text = "";
        // Field 1 holds the Japanese text and field 2 the English text. The text is wrapped in <u>
        // tags and parsed as HTML, so any markup inside the ad text is interpreted too.
        if(AppUtils.isJapanese()){
            text = textAd.adData[1];
        } else {
            text = textAd.adData[2];
        }
        textView.setText(Html.fromHtml("<u>" + text + "</u>"));

        textView.setOnClickListener(new AdClickListener(this));
    }
}
