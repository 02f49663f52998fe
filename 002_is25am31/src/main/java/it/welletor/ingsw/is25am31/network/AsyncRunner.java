package it.welletor.ingsw.is25am31.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One ordered queue of tasks: they run one at a time, in the order submitted, on a thread of its
 * own. run never blocks, so a task may queue another.
 */
public class AsyncRunner {

    /**
     * A task that may throw checked exceptions.
     */
    @FunctionalInterface
    public interface Task {
        void run() throws Exception;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "async-runner");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Queues the task. The returned future completes when it has run, exceptionally if it threw.
     */
    public CompletableFuture<Void> run(Task task) {
        return CompletableFuture.runAsync(() -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, executor);
    }
}
