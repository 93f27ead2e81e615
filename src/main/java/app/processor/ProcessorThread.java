/*
 * Plain Thread that runs the Runnable passed to its constructor.
 */
package app.processor;

public final class ProcessorThread extends Thread {
    private static int maxSize = 16;

    public ProcessorThread(Object obj, Runnable runnable) {
        super(runnable);
    }
}
