/*
 * Takes a list of Runnables and a timeout at construction. Callers choose between execute, which
 * spreads the tasks over a new pool and waits up to timeoutMs, and runOnMainThread, which runs
 * them one at a time on the main looper with a ThreadBlocker that is rearmed for each task. Both
 * always return true, so the result says nothing about the outcome.
 */
package com.yy.small.pluginmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs a fixed list of tasks, either on a thread pool or one at a time on the main thread.
 * The second argument and the name are not used.
 */
public class InstallThread {
    /**
     * Created anew by each runOnMainThread call, and shared by postTask and the Runnable it posts.
     */
    private ThreadBlocker latch;
    private final List<Runnable> tasks;
    private final long timeoutMs;

    public InstallThread(List<Runnable> tasks, Object unused, long timeoutMs, Context context, String name) {
        this.tasks = tasks;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Runs the tasks in parallel and returns when all are done or the time is up.
     */
    public boolean execute() {
        return runOnThreadPool();
    }

    public boolean runOnThreadPool() {
        // At most 4 tasks run at once.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (Runnable task : this.tasks) {
            pool.execute(task);
        }
        // shutdown lets the queued tasks finish but accepts no new ones, so the pool's threads end
        // after the last task.
        pool.shutdown();
        try {
            // Waits up to timeoutMs for all tasks to finish. Returns true even after a timeout or an
            // interrupt.
            pool.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tasks run in list order, and each one is waited for up to 60 s before the next is posted.
     */
    public boolean runOnMainThread(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        this.latch = new ThreadBlocker(60000L);
        for (Runnable task : this.tasks) {
            postTask(handler, task);
        }
        return true;
    }

    // Off the main thread, posts the task to the main looper and blocks until it has run.
    private void postTask(Handler handler, final Runnable task) {
        // On the main thread the task runs inline. Blocking there would stop the posted task from
        // ever running.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Rearm the shared blocker for this task before posting it.
            this.latch.reset();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Reached only if task.run returns normally.
                    InstallThread.this.latch.unblock();
                }
            });
            // Blocks the calling thread until the posted Runnable calls unblock, which keeps the
            // tasks strictly one after another.
            this.latch.block();
            return;
        }
        task.run();
    }
}
