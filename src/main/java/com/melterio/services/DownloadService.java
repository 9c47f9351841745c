/*
 * Runs as a started, unbound Android service that hands download lists to a TransferNotifier.
 * onCreate builds the notifier for the Download type. Each start command parses a JSON array from
 * the "_" extra and queues it with addPending, and onDestroy unregisters the notifier's listener
 * from its type.
 */
package com.melterio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.offline.TransferNotifier;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadService extends Service {

    public TransferNotifier transferManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        transferManager.type.unregister(transferManager.listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        transferManager = new TransferNotifier(this, TransferNotifier.TransferType.Download);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a start without the extra, skips parsing and only falls through to the
        // default return value.
        if(intent != null && intent.getStringExtra("_") != null ){
            JSONArray pendingDownloads;
            try {
                pendingDownloads = new JSONArray(intent.getStringExtra("_"));
                transferManager.addPending(pendingDownloads);
            } catch (JSONException e) {
                // An extra that is not a valid JSON array is rethrown unchecked instead of being
                // ignored.
                throw new RuntimeException(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
