// Stand-in for Minecraft's BlockableEventLoop (not the real game): a thread's queue of tasks, run on that thread's next tick.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final String name;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    protected BlockableEventLoop(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** Queues the task from any thread; it runs when the owner next runs its tasks ({@link #runAllTasks}). */
    @Override
    public void execute(Runnable task) {
        // Always queues, even from the owner thread, where the game may run the task at once.
        pendingRunnables.add(task);
    }

    /** Runs every queued task, those queued meanwhile included (the host calls this each tick). */
    public void runAllTasks() {
        for (Runnable task; (task = pendingRunnables.poll()) != null; ) {
            task.run();
        }
    }
}
