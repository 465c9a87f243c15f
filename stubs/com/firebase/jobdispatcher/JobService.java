/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry we reach
 * serves: it starts the job's service in its execution window, again each window while the job
 * recurs, until it is cancelled by tag. Only the members the app calls.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private int mStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStartId = startId;
        JobParameters params = new JobParameters();
        if (!onStartJob(params)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** The job's work is over; the next run of a recurring job stays scheduled either way. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(mStartId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
