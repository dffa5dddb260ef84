/*
 * Runs submitted tasks one after another on a delegate executor. Each task is wrapped so that,
 * when it finishes, it pulls the next queued task. The synchronized methods guard the queue and
 * the active slot.
 */
package cn.com.ralvilix.core.util;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Executes asynchronous tasks serially using an "actual" executor (e.g. the default executor).
 */
public final class SerialExecutor implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Executor delegate;
    /**
     * A null value means no task is running, so the next execute call must start the chain itself.
     */
    private Runnable active;

    public SerialExecutor(Executor execDelegate) {
        delegate = execDelegate;
    }

    @Override
    public synchronized void execute(final Runnable r) {
        // Scheduling in finally keeps the queue moving even if the task throws.
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // When the queue is empty, active becomes null again.
        if ((active = tasks.poll()) != null) {
            delegate.execute(active);
        }
    }
}
