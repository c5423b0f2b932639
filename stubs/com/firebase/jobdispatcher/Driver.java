// Stand-in for Firebase JobDispatcher's driver: what hands a job to the system to run.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
