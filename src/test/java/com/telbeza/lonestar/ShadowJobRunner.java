/*
 * Runs work enqueued for a JobIntentService the way a device's scheduler would. Each enqueue posts
 * to the main looper, which builds and creates the service. It then runs onHandleWork on a new
 * thread and posts onDestroy back to the main looper afterwards. Nothing runs until the main
 * looper is idled, so enqueue answers before the work has started.
 */
package com.telbeza.lonestar;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * Does the job scheduler's part, which Robolectric only records: work enqueued for a
 * JobIntentService runs as on a device, the service created on the main thread and its
 * onHandleWork run on a worker thread.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The intent is read here, on the caller's thread, and captured for both the main-looper
        // and worker lambdas.
        Intent intent = work.getIntent();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The service class is resolved from the job's component name; a missing class is
                // turned into the AssertionError below.
                JobIntentService service = (JobIntentService) Robolectric
                        .buildService(Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class), intent)
                        .create().get();
                // onHandleWork is protected in JobIntentService, so it is looked up on the base
                // class and opened; invoke still dispatches to the subclass's override.
                Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                new Thread(() -> {
                    try {
                        handle.invoke(service, intent);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown by onHandleWork arrives wrapped in
                        // InvocationTargetException, so it is printed and the thread still goes on
                        // to destroy the service.
                        e.printStackTrace();
                    }
                    // onDestroy runs on the main thread, and only after the work has returned or
                    // failed.
                    new Handler(Looper.getMainLooper()).post(service::onDestroy);
                }).start();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return JobScheduler.RESULT_SUCCESS;
    }
}
