/*
 * Schedules a periodic JobScheduler job that runs JobHbService, and does so only when no job with
 * the same id is already pending. checkJobSchedule is the entry point. It returns early on devices
 * below Lollipop, asks isPending whether AppConfig.JOB_ID is already queued, and only then builds
 * the JobInfo with createJobInfo and hands it to the system scheduler.
 */
package com.obribex.tvsche.common

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.obribex.tvsche.component.service.JobHbService
import com.obribex.tvsche.global.AppConfig

object ComJob {

    /**
     * The id AppConfig.JOB_ID must match the id checkJobSchedule passes to isPending, or the guard
     * below never finds the job.
     */
    private fun createJobInfo(context: Context): JobInfo {
        val jsname = ComponentName(context, JobHbService::class.java)
        // Hourly heartbeat job that survives reboots and needs any network
        return JobInfo.Builder(AppConfig.JOB_ID, jsname)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(AppConfig.HEARTBEAT_JOBSCHEDULE_ITV.toLong())
            .build()
    }

    fun checkJobSchedule(context: Context) {

        // JobScheduler exists only from API 21, so older devices get no heartbeat job at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        // Calling schedule again with the same id would replace the pending job, so an already
        // queued job is left untouched.
        if (isPending(context, AppConfig.JOB_ID)) {
            return
        }

        val task = createJobInfo(context)

        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.schedule(task)
    }


    fun isPending(context: Context, serviceId: Int): Boolean {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // This is a linear scan over this app's pending jobs; an empty list gives false.
        for (info in jobScheduler.allPendingJobs) {
            if (serviceId == info.id) {
                return true
            }
        }
        return false
    }

}
