/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry we reach
 * serves: it starts the job's service in its execution window, again each window while the job
 * recurs, until it is cancelled by tag. Only the members the app calls.
 */
package com.firebase.jobdispatcher;

public final class JobParameters {
}
