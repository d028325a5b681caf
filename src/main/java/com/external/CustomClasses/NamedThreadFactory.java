/*
 * Thread factory for DataLoader's pools that gives each thread a numbered name and a fixed
 * priority and makes it non-daemon.
 */
package com.external.CustomClasses;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    /**
     * Shared by all factories so each one gets its own number: a factory built third with prefix
     * "p-" names its threads p-3-thread-1, p-3-thread-2 and so on.
     */
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final int priority;
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;


    NamedThreadFactory(int priority, String poolName) {
        this.priority=priority;
        group=Thread.currentThread().getThreadGroup();
        namePrefix = poolName + poolCount.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {

        // A stack size of 0 lets the VM choose the size.
        Thread th = new Thread(group, runnable, namePrefix+threadCount.getAndIncrement(), 0);
        if (th.isDaemon()) {
            th.setDaemon(false);
        }

        th.setPriority(this.priority);
        return th;
    }
}
