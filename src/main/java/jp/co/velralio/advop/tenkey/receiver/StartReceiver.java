/*
 * Starts TenKeyService whenever a broadcast reaches this receiver; onReceive does not examine the
 * intent's action.
 */
package jp.co.velralio.advop.tenkey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.tenkey.TenKeyService;
import jp.co.velralio.advop.tenkey.util.Constant;

public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Constant.LOG_TAG, "rcv BOOT_COMPLETED");
        // An explicit intent naming the service class within this context's package.
        Intent startIntent = new Intent(context, TenKeyService.class);
        context.startService(startIntent);
    }
}
