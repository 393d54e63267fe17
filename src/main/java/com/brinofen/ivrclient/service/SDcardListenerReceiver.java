/*
 * Turns storage mount and unmount broadcasts into a Message for the given Handler whose Bundle has
 * boolean "sdcard": true for mounted or scanner start/finish, false for removed or eject.
 */
package com.brinofen.ivrclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SDcardListenerReceiver extends BroadcastReceiver {

    public Handler handler;

    public SDcardListenerReceiver(Handler handler) {
        this.handler = handler;
    }

    // 监听存储卡挂载、移除广播，并通知界面存储卡是否可用

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        Bundle data = new Bundle();
        // Any other action leaves the Bundle empty, yet it is still sent; a reader calling
        // getBoolean("sdcard") then gets the default false.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            data.putBoolean("sdcard", true);
        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            data.putBoolean("sdcard", false);
        }
        // With a null handler the broadcast is dropped.
        if (handler != null) {
            Message msg = new Message();
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

}
