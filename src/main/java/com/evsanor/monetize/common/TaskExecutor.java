/*
 * Holds three lazily created, process-wide executors: a five-thread pool for network work, a
 * one-thread pool that runs tasks one after another in submission order, and a Handler that posts
 * to the main looper. Each is built with double-checked locking on the class and published through
 * a volatile field, so concurrent first calls create one instance.
 */
package com.evsanor.monetize.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static volatile ExecutorService networkPool;

    private static ExecutorService getNetworkPool() {
        if (networkPool == null) {
            synchronized (TaskExecutor.class) {
                if (networkPool == null) {
                    // Core and maximum sizes are equal and the queue is unbounded, so extra tasks
                    // wait in the queue instead of adding threads or being rejected.
                    networkPool = new ThreadPoolExecutor(5, 5, 300000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                }
            }
        }

        return networkPool;
    }

    public static void execute(Runnable runnable) {
        getNetworkPool().execute(runnable);
    }

    private static volatile ExecutorService serialPool;

    private static ExecutorService getSerialPool() {
        if (serialPool == null) {
            synchronized (TaskExecutor.class) {
                if (serialPool == null) {
                    serialPool = new ThreadPoolExecutor(1, 1, 300000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                }
            }
        }

        return serialPool;
    }

    public static void executeSerial(Runnable runnable) {
        getSerialPool().execute(runnable);
    }

    private static volatile Handler mainHandler;

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (TaskExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }

    public static void runOnMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }
}
