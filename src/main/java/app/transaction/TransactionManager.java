/*
 * Runs submitted transactions on a fixed pool of worker threads fed by one blocking queue, and
 * posts each transaction's lifecycle callbacks to a Handler. A worker takes a transaction, records
 * its id in runningIds while it runs if the id is positive, runs execute on the worker thread, and
 * posts onStart, onSuccess or onError, and onCleanup in that order. submit rejects a positive id
 * that is already queued or running, using Transaction.equals, which compares ids. init must run
 * first, since callers reach the manager through the static instance.
 */
package app.transaction;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import app.log.CrashLogger;

/**
 * Runs transactions on four worker threads. execute runs on a worker, and the callbacks are
 * posted to the handler.
 */
public class TransactionManager {
    private static final int THREAD_COUNT = 4;
    public static TransactionManager instance;
    public volatile boolean stopped = false;
    public volatile ArrayList<Integer> runningIds = new ArrayList<>();
    /**
     * new Handler() binds to the Looper of the thread that builds the manager, so init must be
     * called on a thread with a Looper, and every callback then runs on that thread.
     */
    public Handler handler = new Handler();
    public Thread[] threads;
    public volatile LinkedBlockingQueue<Transaction> queue = new LinkedBlockingQueue<>();

    public TransactionManager() {
        threads = new Thread[THREAD_COUNT];
        for (int i = 0; i < THREAD_COUNT; i++) {
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    // stopped is only checked between transactions, so a worker blocked in take
                    // keeps waiting.
                    while (!stopped) {
                        try {
                            final Transaction transaction = queue.take();
                            // Ids of zero or below are never tracked, so any number of such
                            // transactions can run side by side.
                            if (transaction.getId() > 0) {
                                addRunningId(transaction.getId());
                            }

                            // invoke callback on main thread

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    transaction.onStart();
                                }
                            });

                            // execute starts without waiting for onStart to run. The posted
                            // callbacks still run in order: onStart, then onSuccess or onError,
                            // then onCleanup.
                            try {
                                transaction.execute();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transaction.onSuccess();
                                    }
                                });
                            } catch (final Exception e) {
                                CrashLogger.instance.log("AsyncTransactionManager", "exception while execution async task");
                                CrashLogger.instance.logException(e);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transaction.onError(e);
                                    }
                                });
                            } finally {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transaction.onCleanup();
                                    }
                                });

                                // Runs on the worker right after posting onCleanup, so the id can
                                // be submitted again before onCleanup has run on the handler
                                // thread. For ids of zero or below this removes nothing.
                                removeRunningId(transaction.getId());
                            }
                        } catch (InterruptedException e) {
                            // An interrupt while waiting is printed, and the loop continues while
                            // stopped is false.
                            e.printStackTrace();
                        }
                    }
                }
            });
            threads[i].start();
        }
    }

    public static void init() {
        if (instance == null) {
            instance = new TransactionManager();
        }
    }

    public final void addRunningId(int id) {
        synchronized (runningIds) {
            runningIds.add(id);
        }
    }

    /**
     * Returns false only for a duplicate positive id. Every other path returns true, including
     * when put is interrupted and the transaction is not queued.
     */
    public boolean submit(Transaction transaction) {
        try {
            if (transaction.getId() > 0) {
                if (queue.contains(transaction) || isRunning(transaction.getId())) {
                    return false;
                } else {
                    queue.put(transaction);
                }
            } else {
                queue.put(transaction);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean matches(int id, Transaction transaction) {
        return transaction.getId() == id;
    }

    public final boolean isRunning(int id) {
        synchronized (runningIds) {
            return runningIds.contains(id);
        }
    }

    public final void removeRunningId(int id) {
        synchronized (runningIds) {
            // Integer.valueOf makes this call remove(Object), dropping one entry equal to id. With
            // a plain int it would remove by index, so id 5 would remove the sixth element.
            runningIds.remove(Integer.valueOf(id));
        }
    }
}
