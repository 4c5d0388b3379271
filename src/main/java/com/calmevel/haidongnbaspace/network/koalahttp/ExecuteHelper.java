package com.calmevel.haidongnbaspace.network.koalahttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread; tasks may block, so each gets a thread of the pool.
 */
public class ExecuteHelper {

    private static final ExecuteHelper logicHelper = new ExecuteHelper();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecuteHelper getLogicHelper() {
        return logicHelper;
    }

    public void executeOnBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
