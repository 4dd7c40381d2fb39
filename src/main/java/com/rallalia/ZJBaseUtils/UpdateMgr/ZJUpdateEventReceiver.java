/*
 * Launches the activity class named by getMainActivityName in a new task when a boot-completed or
 * package-replaced broadcast arrives. The class is looked up with Class.forName before the action
 * is checked, so while that lookup fails, every broadcast is ignored. Subclasses can override
 * getMainActivityName to name a different class.
 */
package com.rallalia.ZJBaseUtils.UpdateMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ZJUpdateEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction().toString();
        String mainActivity = getMainActivityName();
        Class clz = null;
        try {
            clz = Class.forName(mainActivity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent mainIntent = new Intent(context, clz);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Intent mainIntent = new Intent(context, clz);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }

    /**
     * The result is passed to Class.forName, so it has to be a class name the app's class loader
     * can resolve.
     */
    public String getMainActivityName() {
        return "MainActivity";
    }

}
