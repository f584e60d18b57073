/*
 * A thread base class that starts itself from its constructor and runs the subclass's work(),
 * logging any throwable.
 */
package app.task;

import app.report.CommonUtils;

public abstract class WorkerThread2 extends Thread {
    public Object data;

    public abstract void work();

    public WorkerThread2() {
        this(Thread.MIN_PRIORITY, null);
    }

    public WorkerThread2(int pprio) {
        data = null;
        setPriority(pprio);
        // Because start() runs here, work() can begin before a subclass constructor finishes.
        start();
    }

    public WorkerThread2(int pprio, Object d) {
        data = d;
        setPriority(pprio);
        start();
    }

    @Override
    public void run() {
        try {
            work();
        } catch (Throwable err) {
            CommonUtils.logCrash(err, true);
        }
    }
}
