/*
 * Collects bytes from one thread and hands the oldest of them to another. Every method is
 * synchronized on the instance, so AddData and ReadMultiData never interleave, and the held bytes
 * always sit in arrival order from index 0 up to len.
 */
package kaer.cardreader;

/**
 * FIFO byte buffer for device bytes until a whole frame has arrived. The size given is the
 * starting capacity; the buffer grows when more is added.
 */
public class DataTransfer {
    private byte[] data;
    private int len;

    public DataTransfer(int size) {
        data = new byte[size];
    }

    public synchronized void AddData(byte[] src, int n) {
        // Growth at least doubles: 8 slots holding 6 bytes plus 5 new ones give max(16, 11) = 16.
        if (len + n > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, len + n)];
            System.arraycopy(data, 0, bigger, 0, len);
            data = bigger;
        }
        System.arraycopy(src, 0, data, len, n);
        len += n;
    }

    public synchronized int GetDataLen() {
        return len;
    }

    /**
     * Moves the oldest n bytes into dst; fewer when fewer are held. Returns the count moved.
     */
    public synchronized int ReadMultiData(byte[] dst, int n) {
        n = Math.min(n, len);
        System.arraycopy(data, 0, dst, 0, n);
        System.arraycopy(data, n, data, 0, len - n);
        len -= n;
        return n;
    }
}
