/*
 * Runs a 90-second countdown on a single-thread scheduler that decrements secondsLeft once per
 * second while running. At zero it clears isRunning and resets the counter to 90. start is ignored
 * while running and recreates the scheduler if it is missing or shut down. stop cancels the tick
 * and shuts the scheduler down. The scheduler and future are transient, so readObject rebuilds the
 * scheduler after deserialisation.
 */
package it.welletor.ingsw.is25am31.controller;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serial;
import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HourGlass implements Serializable {
    @Serial
    private static final long serialVersionUID = 6147075212525668813L;
    private transient ScheduledExecutorService scheduler;
    private volatile int secondsLeft = 90;
    private volatile boolean isRunning;
    private transient ScheduledFuture<?> currentHG;

    public HourGlass() {
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.isRunning = false;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Re-initialize the transient scheduler
        this.scheduler = Executors.newScheduledThreadPool(1);
    }

    public void start() {
        if (this.scheduler == null || this.scheduler.isShutdown()) {
            this.scheduler = Executors.newScheduledThreadPool(1);
        }
        if (isRunning) return;
        isRunning = true;

        Runnable task = () -> {
            // currentHG is always assigned before this runs, because the first tick is delayed by
            // one second.
            secondsLeft--;
            if (secondsLeft <= 0) {
                isRunning = false;
                currentHG.cancel(false);
                // The reset happens only on expiry, so a stop at 40 seconds left followed by start
                // resumes from 40, not 90.
                secondsLeft = 90;
            }
        };
        currentHG = scheduler.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        if (isRunning) {
            isRunning = false;
            currentHG.cancel(false);
        }
        // The scheduler is shut down even when no countdown is active, which is why start checks
        // isShutdown.
        scheduler.shutdownNow();
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }

    public boolean isRunning() {
        return isRunning;
    }

}
