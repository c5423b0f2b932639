/*
 * Job run when a data message arrives; it only logs, and returning false from both callbacks tells
 * the dispatcher the work is already finished and need not be rescheduled when stopped.
 */
package um.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * fcm任务服务类
 */
public class CustomJobService extends JobService {

    private static final String TAG = "SurfVPN";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
