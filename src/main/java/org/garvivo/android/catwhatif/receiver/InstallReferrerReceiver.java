/*
 * Takes the install referrer from the broadcast's "referrer" extra, URL-encodes it, and saves it
 * in PrefStore. It also reports the referrer to Analytics as a background event and as a user
 * property. Nothing is saved or reported when the extra is missing or empty.
 */
package org.garvivo.android.catwhatif.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.common.Analytics;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }

        String referrer = "";
        Bundle extras = intent.getExtras();
        if(extras != null) {
            referrer = extras.getString("referrer");
            if(referrer != null) {
                try {
                    // For example, "utm_source=a&b" becomes "utm_source%3Da%26b". If UTF-8
                    // encoding fails, the fixed marker "urlencode_error" is stored instead.
                    referrer = URLEncoder.encode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException encodingException) {
                    referrer = "urlencode_error";
                }
            }
        }
        // The referrer is null when the extra is absent; isEmpty treats null and "" alike, so both
        // cases are skipped.
        if(!TextUtils.isEmpty(referrer)){
            PrefStore.getInstance().setInstallReferrer(referrer);
            Analytics.getInstance().logBackgroundEvent("install_referrer", referrer);
            Analytics.getInstance().setUserProperty("install_referrer", referrer);
        }
    }
}
