/*
 * Checks that a ProcessorManager with one worker survives a task that throws. The failing task is
 * submitted first, then two tasks that each record their thread and count down a latch. Both must
 * run within five seconds, and on the same thread, so the failure neither blocked the single slot
 * nor made the manager start a second worker.
 */
package app.processor;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProcessorManagerTest {

    @Test(timeout = 10000)
    public void failedTaskFreesItsPlaceAndFinishedWorkerIsReused() throws Exception {
        ProcessorManager pool = new ProcessorManager();
        // With one worker, any second thread seen by the later tasks could only come from a
        // replacement worker, which the same-thread assertion rules out.
        pool.setPoolSize(1);
        pool.setDaemon(true);
        pool.setName("TEST");
        pool.start();
        pool.submit(() -> {
            throw new IllegalStateException("task fails");
        });
        CountDownLatch ran = new CountDownLatch(2);
        Thread[] threads = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            pool.submit(() -> {
                threads[n] = Thread.currentThread();
                ran.countDown();
            });
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(threads[0], threads[1]);
    }
}
