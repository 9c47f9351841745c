/*
 * Runs as a started, unbound service that queues upload lists with a TransferNotifier of the
 * Upload type. Each start command logs, parses a JSON array from the "_" extra and passes it to
 * addPending. onDestroy unregisters the notifier's listener from its type.
 */
package com.melterio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.LogUtil;

import app.offline.TransferNotifier;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadService extends Service {

    public static final String TAG = UploadService.class.getSimpleName();
    public TransferNotifier transferManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on the notifier built in onCreate, and removes its listener through the transfer
        // type when the service ends.
        transferManager.type.unregister(transferManager.listener);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        transferManager = new TransferNotifier(this, TransferNotifier.TransferType.Upload);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(TAG, "starting service");
        if(intent == null){
            LogUtil.log(TAG, "intent is null");
        }
        // A start without the extra does nothing beyond logging. An extra that is not a JSON array
        // is rethrown unchecked, so the start command ends with an exception.
        if(intent != null && intent.getStringExtra("_") != null){
            JSONArray pendingUploads;
            try {
                pendingUploads = new JSONArray(intent.getStringExtra("_"));
                transferManager.addPending(pendingUploads);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
