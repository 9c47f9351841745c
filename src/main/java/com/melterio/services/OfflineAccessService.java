/*
 * Runs the periodic job that scheduleUpdateJob in the offline settings screen sets up. It reads
 * the keys that screen loads into lowBatteryEnabled and batteryThreshold, and otherwise passes the
 * job parameters to an OfflineSyncTask on AppExecutors.main.
 */
package com.melterio.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.BatteryManager;

import app.offline.OfflineSyncTask;

import app.concurrent.AppExecutors;
import app.prefs.FilePrefs;

public class OfflineAccessService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        FilePrefs prefs = FilePrefs.instance;
        boolean lowBatteryEnabled = prefs.getBoolean("________", false);
        if(lowBatteryEnabled){
            BatteryManager battery = (BatteryManager)getSystemService(BATTERY_SERVICE);
            // Example: with the default threshold of 10, a battery at 8% returns false, which
            // tells JobScheduler that no work is running for this run.
            if(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) < prefs.getInt("_______", 10)){
                return false;
            }
        }
        AppExecutors.main.execute(new OfflineSyncTask(OfflineAccessService.this, params));
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule a run that was stopped early.
        return false;
    }
}
