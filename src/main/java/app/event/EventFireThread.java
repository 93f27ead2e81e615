/*
 * Daemon thread that takes dispatchers from EventDispatcher.pendingEvents, oldest first, and fires
 * each one; while the queue is empty it waits until enqueue() wakes it.
 */
package app.event;

final class EventFireThread extends Thread {

    EventFireThread() {
        setDaemon(true);
        setName("Event-Fire-Thread");
    }

    @Override
    public final void run() {
        while (true) {
            try {
                synchronized (EventDispatcher.pendingEvents) {
                    if (EventDispatcher.pendingEvents.size() == 0) {
                        EventDispatcher.pendingEvents.wait();
                    }
                    //到这里，说明有事件入队了
                    EventDispatcher eventDispatcher = (EventDispatcher) EventDispatcher.pendingEvents.remove(0);
                    // fire() runs while the queue lock is held, so enqueue() callers wait until it
                    // returns.
                    eventDispatcher.fire();
                }
            } catch (Exception e) {
                EventDispatcher.log.warn("", e);
            }
        }
    }
}
