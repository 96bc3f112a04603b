/*
 * Receives broadcasts without acting on them, since both the constructor and onReceive are empty.
 */
package org.garvivo.android.catwhatif.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    public BootCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
