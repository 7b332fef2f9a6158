/*
 * A periodic job that starts KeepAliveService again when it is found not running. A start command
 * schedules the job, unless a job has already run in this process, which the static
 * mKeepAliveJobService records. Each run replaces a job with a foreign id by the one from
 * getJobInfo and marks the static reference. It then searches the running-service list for
 * KeepAliveService by class name and starts it if the service is absent. Finally it reports the
 * work as finished at once.
 */
package com.mimelor.lolly.keepalive;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimelor.lolly.util.LogUtils;

import java.util.List;

/**
 * function: 定时JobService
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveJobService extends JobService {

    /**
     * Set by the first onStartJob and never cleared in this class. After that, start commands in
     * the same process skip scheduling.
     */
    private static volatile Service mKeepAliveJobService = null;

    /**
     * Id that every job from getJobInfo carries. onStartJob uses it to tell its own job from any
     * other job delivered to this service.
     */
    private int kJobId = 11111;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("KeepAliveJobService", "jobService启动:" + mKeepAliveJobService);

        if(mKeepAliveJobService == null) {
            scheduleJob(getJobInfo());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtils.i("KeepAliveJobService", "执行了onStartJob方法:" + params.getJobId());
        // A job with another id is cancelled and the standard job is scheduled in its place, so
        // the kJobId job is the one that keeps recurring.
        if(params.getJobId() != kJobId) {
            cancelScheduleJob(params.getJobId());
            scheduleJob(getJobInfo());
        }
        mKeepAliveJobService = this;

        boolean isKeepAliveServiceWork = isServiceWork(this, "com.mimelor.lolly.keepalive.KeepAliveService");
        if( !isKeepAliveServiceWork ) {
            startService(new Intent(this, KeepAliveService.class));
            LogUtils.i("KeepAliveJobService", "启动KeepAliveService");
        }
        // Returning false tells the scheduler the work is already done, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtils.i("KeepAliveJobService", "执行了onStopJob方法");
        // Returning false means a stopped run is not retried on its own; the periodic schedule
        // still applies.
        return false;
    }

    private void scheduleJob(JobInfo jobInfo) {
        LogUtils.i("KeepAliveJobService", "调度job");
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with an id already in use replaces the earlier job that has the same id.
        jobScheduler.schedule(jobInfo);
    }

    private void cancelScheduleJob(int jobId) {
        LogUtils.i("KeepAliveJobService", "取消任务：" + jobId);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }

    /**
     * Builds the recurring job with no network, charging or idle requirement. The job is marked to
     * persist across reboots.
     */
    private JobInfo getJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(kJobId,
                new ComponentName(this, KeepAliveJobService.class));

        //设置网络条件
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        //设备重启之后是否继续执行
        builder.setPersisted(true);
        //是否正在充电
        builder.setRequiresCharging(false);
        //是否在空闲中
        builder.setRequiresDeviceIdle(false);

        //循环定时
        builder.setPeriodic(1 * 1000);

        return builder.build();
    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @param mContext
     * @param serviceName 是包名+服务的类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    private boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares at most the first 100 running services by class name against the full name
        // passed in.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() > 0) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        } else {
            return false;
        }
    }
}
