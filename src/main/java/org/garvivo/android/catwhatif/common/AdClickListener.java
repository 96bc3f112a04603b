/*
 * Handles a tap on a text ad by opening the target named in the ad's fields, then optionally
 * closing the host activity. The ViewBinder supplies the shared state: the TextAd whose adData
 * holds the type in field 0 and the target in field 3, the activity used to start intents, and the
 * finish flag.
 */
package org.garvivo.android.catwhatif.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class AdClickListener implements View.OnClickListener {
    final ViewBinder binder;

    AdClickListener(final ViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        // The type field selects one branch: "app" opens a store page, "url" hands the target to
        // AppUtils.launchApp, and "line" opens a sticker page. Any other type opens nothing but
        // still reaches the finish check below.
        if(TextUtils.equals(binder.textAd.adData[0], "app")){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String referrerCode = AppUtils.getReferrer(binder.activity.getApplicationContext());
                intent.setData(Uri.parse("market://details?id=" + binder.textAd.adData[3] + "&referrer=textad_" + referrerCode));
                binder.activity.startActivity(intent);
            } catch (Exception ex) {
            }
        } else if(TextUtils.equals(binder.textAd.adData[0], "url")){
            AppUtils.launchApp(binder.activity.getApplicationContext(), binder.textAd.adData[3]);
        } else if(TextUtils.equals(binder.textAd.adData[0], "line")){
            String packageId = binder.textAd.adData[3];
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The app scheme is tried first; if starting it throws, the catch retries with the
                // equivalent http page for the same package id.
                intent.setData(Uri.parse("line://shop/detail/" + packageId));
                binder.activity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("http://line.me/S/sticker/" + packageId));
                binder.activity.startActivity(intent);
            }
        }

        // Checked after every branch, so the activity also closes when the ad type matched nothing
        // or the launch failed.
        if(binder.finishOnClick) {
            binder.activity.finish();
        }
    }
}
