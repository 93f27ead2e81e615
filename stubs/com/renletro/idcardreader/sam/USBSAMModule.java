/*
 * Stand-in for the driver of a USB SAM module (the security module of an ID-card SAM server), which
 * is not part of this project. A module is known by its index; open() claims it and fails while it
 * is already open, close() releases it.
 */
package com.renletro.idcardreader.sam;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class USBSAMModule {
    private static final Set<Integer> OPENED = new HashSet<Integer>();
    private final int index;
    private boolean open;

    public USBSAMModule(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    public void open() throws IOException {
        synchronized (OPENED) {
            if (open || !OPENED.add(index)) {
                throw new IOException("SAM模块 " + index + " 已被占用");
            }
            open = true;
        }
    }

    public void close() {
        synchronized (OPENED) {
            if (open) {
                OPENED.remove(index);
                open = false;
            }
        }
    }
}
