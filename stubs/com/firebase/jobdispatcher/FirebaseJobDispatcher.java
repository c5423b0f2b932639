// Stand-in for Firebase JobDispatcher: it needs Google Play services; this only keeps the scheduled jobs in a list and never runs them.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final List<Job> jobs = new ArrayList<>();

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        synchronized (jobs) {
            jobs.removeIf(j -> Objects.equals(j.getTag(), job.getTag()));
            jobs.add(job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }
}
