/*
 * Runs a subclass's doInBackground off the main thread and delivers progress and the result on the
 * main thread. A FutureTask wraps a TaskWorker callable. executeOnExecutor moves status from
 * PENDING to RUNNING, calls onPreExecute on the calling thread, stores the params in the worker
 * and submits the future. The worker posts its result to the shared main-looper handler, which
 * calls finish and then onPostExecute or onCancelled; the future's done() posts a null result only
 * when the worker never started. A task can go to either of two bounded thread pools, or to an
 * in-order executor that feeds the first pool one runnable at a time.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.report.CommonUtils;
import ccc71.util.Strings;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Names each thread "acme_task #N", with N counting up from 1 for this factory only; the pool
     * factory below keeps its own counter, so names can repeat across the two pools.
     */
    public static final ThreadFactory serialThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, Strings.builder("acme_task #").append(this.threadCounter.getAndIncrement()).toString());
        }
    };
    public static final BlockingQueue<Runnable> serialQueue = new LinkedBlockingQueue<>(10);
    /**
     * Each pool keeps up to 5 core threads, then queues up to 10 runnables, then grows to 128
     * threads that time out after one idle second; past that, ThreadPoolExecutor rejects with
     * RejectedExecutionException.
     */
    public static final Executor serialExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, serialQueue, serialThreadFactory);

    public static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, Strings.builder("acme_task #").append(this.threadCounter.getAndIncrement()).toString());
        }
    };
    public static final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<>(10);
    public static final Executor poolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, poolQueue, threadFactory);

    /**
     * Runs submitted runnables one after another in submission order, each on a thread from
     * serialExecutor.
     */
    public static final Executor defaultExecutor = new SerialExecutor();

    /**
     * Bound to the main looper, so finish, onPostExecute, onCancelled and onProgressUpdate all run
     * on the main thread.
     */
    public static final ResultHandler mainHandler = new ResultHandler(Looper.getMainLooper());

    public final FutureTask<Result> future;
    /**
     * Goes from PENDING to RUNNING in executeOnExecutor and to FINISHED in finish; volatile so a
     * value written on one thread is seen on the others.
     */
    public volatile Status2 status;
    /**
     * Set as soon as the worker's call begins; done() reads it to tell a task that never ran from
     * one that has already posted its own result.
     */
    public final AtomicBoolean invoked;
    public final TaskWorker<Params, Result> worker;

    public abstract Result doInBackground(Params... paramVarArgs);

    public void onCancelled() {
    }

    public void onPreExecute() {
    }

    public abstract void onPostExecute(Result result);

    public void onProgressUpdate(Progress... progressArr) {
    }

    public BackgroundTask() {
        this(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    public BackgroundTask(final int priority) {
        this.status = Status2.PENDING;
        this.invoked = new AtomicBoolean();

        this.worker = new TaskWorker<Params, Result>() {
            public Result call() {
                // Marks the task as invoked so done() does not post the result a second time
                BackgroundTask.this.invoked.set(true);
                try {
                    // The requested priority applies only while doInBackground runs; the thread
                    // goes back to background priority before posting, because pool threads are
                    // reused by other tasks.
                    android.os.Process.setThreadPriority(priority);
                    Result result = BackgroundTask.this.doInBackground(this.params);
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    BackgroundTask.this.postResult(result);
                    return result;
                } catch (Throwable th) {
                    CommonUtils.logCrash(th, true);
                    return null;
                }
            }
        };

        this.future = new FutureTask<Result>(this.worker) {
            @SuppressWarnings("unchecked")
            @Override
            protected void done() {
                try {
                    Result result = get();
                    if (!BackgroundTask.this.invoked.get()) {
                        BackgroundTask.this.postResult(result);
                    }
                } catch (InterruptedException th) {
                    Log.w("acme.lib", th);
                } catch (ExecutionException e) {
                    CommonUtils.logCrash(e, true);
                } catch (CancellationException e2) {
                    if (!BackgroundTask.this.invoked.get()) {
                        BackgroundTask.this.postResult(null);
                    }
                } catch (Throwable th2) {
                    CommonUtils.logCrash(th2, true);
                }
            }
        };
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * If call has already run, its posted result still reaches finish, which then calls
     * onCancelled instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    // Falls back to the in-order executor when the pool queue is full or the pool rejects the task
    public final BackgroundTask<Params, Progress, Result> executeSerial(Params... params) {
        if (serialQueue.size() >= 20) {
            executeOnExecutor(defaultExecutor, params);
        } else {
            try {
                executeOnExecutor(serialExecutor, params);
            } catch (Exception th) {
                // executeOnExecutor had already set RUNNING and run onPreExecute before the pool
                // rejected the future, so the future is handed straight to the in-order executor.
                worker.params = params;
                defaultExecutor.execute(future);
            }
        }
        return this;
    }

    public final BackgroundTask<Params, Progress, Result> executeParallel(Params... params) {
        if (poolQueue.size() >= 20) {
            executeOnExecutor(defaultExecutor, params);
        } else {
            try {
                executeOnExecutor(poolExecutor, params);
            } catch (Exception th) {
                worker.params = params;
                defaultExecutor.execute(future);
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // A task runs at most once: any status other than PENDING throws, so each run needs a new
        // instance.
        if (status != Status2.PENDING) {
            switch ((status)) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        // Status is set before onPreExecute, and params are stored in the worker before execute,
        // so call always sees them.
        status = Status2.RUNNING;
        onPreExecute();
        worker.params = params;
        executor.execute(future);
        return this;
    }

    public void publishProgress(Progress... progressArr) {
        // Progress goes out as message 2 and is dropped once the task is cancelled.
        if (!isCancelled()) {
            mainHandler.obtainMessage(2, new TaskResult(this, progressArr)).sendToTarget();
        }
    }

    @SuppressWarnings("unchecked")
    public final Result postResult(Result result) {
        // The result is wrapped as a one-element data array; on message 1 the handler passes
        // data[0] to finish.
        mainHandler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
        return result;
    }

    @SuppressWarnings("unchecked")
    public final void finish(Result result) {
        try {
            if (isCancelled()) {
                onCancelled();
            } else {
                onPostExecute(result);
            }
        } catch (Throwable th) {
            CommonUtils.logCrash(th, true);
        }
        // Status becomes FINISHED even when a callback threw, because the catch above absorbs it.
        status = Status2.FINISHED;
    }

    public static class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void handleMessage(Message message) {
            try {
                TaskResult taskResult = (TaskResult) message.obj;
                switch (message.what) {
                    case 1:
                        taskResult.task.finish(taskResult.data[0]);
                        return;
                    case 2:
                        taskResult.task.onProgressUpdate((Object[]) taskResult.data);
                        return;
                    default:
                }
            } catch (Throwable th) {
                CommonUtils.logCrash(th, true);
            }
        }
    }

    public static class SerialExecutor implements Executor {
        /**
         * The wrapper currently handed to the pool, or null when the list is drained; execute uses
         * null to decide whether it has to start the chain itself.
         */
        public Runnable active;
        public final ArrayList<Runnable> tasks;

        public SerialExecutor() {
            this.tasks = new ArrayList<>();
        }

        public synchronized void execute(Runnable runnable) {
            // Each runnable is wrapped so that it calls scheduleNext when it ends, even after a
            // throwable. That call hands the next queued wrapper to the pool, so at most one
            // wrapper from this executor runs at a time.
            tasks.add(() -> {
                try {
                    runnable.run();
                } catch (Throwable th) {
                    try {
                        Log.e("acme.lib", "Failed to execute background task", th);
                        CommonUtils.logCrash(th, true);
                    } catch (Throwable th2) {
                        scheduleNext();
                        throw th2;
                    }
                }
                scheduleNext();
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Removes the head of the list and submits it. If the pool rejects it, the runnable still
         * runs, on a new thread from serialThreadFactory.
         */
        public synchronized void scheduleNext() {
            if (!tasks.isEmpty()) {
                active = tasks.remove(0);
                try {
                    serialExecutor.execute(active);
                } catch (RejectedExecutionException e) {
                    CommonUtils.logCrash(e, true);
                    serialThreadFactory.newThread(active).start();
                }
            } else {
                active = null;
            }
        }
    }

    public static class TaskResult<Data> {
        public final BackgroundTask task;
        public final Data[] data;

        @SafeVarargs
        public TaskResult(BackgroundTask task, Data... dataArr) {
            this.task = task;
            this.data = dataArr;
        }
    }

    public enum Status2 {
        PENDING,
        RUNNING,
        FINISHED;

    }

    public abstract static class TaskWorker<Params, Result> implements Callable<Result> {
        public TaskWorker() {
        }

        /**
         * Written by the execute methods before the future is submitted and read by call.
         */
        public Params[] params;
    }
}
