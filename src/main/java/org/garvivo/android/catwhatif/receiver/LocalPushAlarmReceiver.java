/*
 * Handles the local push alarm. The first alarm shows the one-day notification and marks it done.
 * Later alarms show the five-day notification when fewer than 22 stages are cleared and the app
 * has not been launched for over five days. Every alarm logs the cleared stage and reschedules
 * itself.
 */
package org.garvivo.android.catwhatif.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.catwhatif.NotificationHelper;
import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.common.Analytics;

public class LocalPushAlarmReceiver extends BroadcastReceiver {
    public LocalPushAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final int clearedStage = PrefStore.getInstance().getClearedStage();
        // The done flag is set before the notification is shown, so the one-day push fires at most
        // once.
        if(!PrefStore.getInstance().isOneDayPushDone()){
            PrefStore.getInstance().setOneDayPushDone();
            NotificationHelper.showOneDayNotification(context);
            Analytics.getInstance().logBackgroundEvent("local_push", "1day");
        } else if(clearedStage < 22 ){
            final long lastLaunchTime = PrefStore.getInstance().getLastLaunchTime();
            final long currentTime = System.currentTimeMillis();
            // Five days is 432,000,000 ms. Nothing records that this push was shown, so it repeats
            // on each alarm while the conditions hold.
            if(Math.abs(currentTime - lastLaunchTime) > 1000L * 60 * 60 * 24 * 5){
                //最終起動した時間から一定時間たっていれば鳴る
                NotificationHelper.showFiveDayNotification(context);
                Analytics.getInstance().logBackgroundEvent("local_push", "5day");
            }
        }
        //常計測
        Analytics.getInstance().logBackgroundEvent("clear", "stage :" + clearedStage);

        //alarm再登録
        NotificationHelper.cancelLocalPush(context);
        // Cancelling before scheduling runs after every branch, so the alarm chain continues even
        // when no notification was shown.
        NotificationHelper.scheduleLocalPush(context);
    }
}
