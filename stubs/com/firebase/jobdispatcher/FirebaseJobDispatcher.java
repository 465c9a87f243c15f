/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry we reach
 * serves: it starts the job's service in its execution window, again each window while the job
 * recurs, until it is cancelled by tag. Only the members the app calls.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

    /** Scheduled jobs of the process by tag, shared by every dispatcher as the system's scheduler is. */
    private static final Map<String, Runnable> sScheduled = new HashMap<>();

    private final Context mContext;

    public FirebaseJobDispatcher(Driver driver) {
        mContext = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Keeps a job already scheduled under the tag unless the new one replaces it. */
    public void mustSchedule(Job job) {
        if (sScheduled.containsKey(job.tag) && !job.replaceCurrent) {
            return;
        }
        cancel(job.tag);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (sScheduled.get(job.tag) != this) {
                    return;
                }
                mContext.startService(new Intent(mContext, job.service));
                if (job.recurring) {
                    new Handler(Looper.getMainLooper()).postDelayed(this, job.trigger.windowEnd * 1000L);
                } else {
                    sScheduled.remove(job.tag);
                }
            }
        };
        sScheduled.put(job.tag, run);
        new Handler(Looper.getMainLooper()).postDelayed(run, job.trigger.windowStart * 1000L);
    }

    public int cancel(String tag) {
        sScheduled.remove(tag);
        return 0;
    }
}
