package com.duowan.yytv.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * byte[]缓存池
 */
public class ByteArrayPool {
    /** The buffer list ordered by last use. */
    private List<byte[]> buffersByLastUse = new LinkedList<byte[]>();

    /** The buffer list ordered by size. */
    private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

    /** The total size of the buffers in bytes. */
    private int currentSize = 0;

    /** The size limit in bytes. */
    private final int sizeLimit;

    /**
     * @param sizeLimit 缓存池上限大小（byte）
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * 返回给定大小的byte[]
     * 
     * @param len byte[]长度
     * @return 指定大小的byte[]，返回的byte[]可能会比指定的大（如果多余的部分不该使用者使用，可使用{@code length}限制）
     */
    public synchronized byte[] getBuf(int len) {
        // buffersBySize is sorted ascending, so the first match is the smallest buffer that fits,
        // e.g. with {512, 4096} pooled, getBuf(1000) returns the 4096 array.
        for (int i = 0; i < this.buffersBySize.size(); i++) {
            byte[] buf = this.buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                // Arrays use identity equality, so this removes exactly this instance. Reused
                // buffers are not zeroed and may hold old data.
                buffersByLastUse.remove(buf);
                return buf;
            }
        }
        // Fresh arrays are not counted in currentSize until they are returned.
        return new byte[len];
    }

    /**
     * 归还byte[]到缓存池中
     * @param buf byte[]
     */
    public synchronized void returnBuf(byte[] buf) {
        // Buffers larger than the whole limit are never pooled.
        if ((buf == null) || (buf.length > sizeLimit)) {
            return;
        }
        buffersByLastUse.add(buf);
        // A negative result encodes the insertion point as -(pos)-1. Inserting there keeps
        // buffersBySize sorted, and both lists always hold the same arrays.
        int pos = Collections.binarySearch(buffersBySize, buf, bufferComparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        trimToSize();
    }

    /**
     * Removes buffers from the pool until it is under its size limit.
     */
    private synchronized void trimToSize() {
        // Evicts the least recently returned buffers first until the total fits within sizeLimit.
        while (this.currentSize > this.sizeLimit) {
            byte[] buf = buffersByLastUse.remove(0);
            buffersBySize.remove(buf);
            currentSize -= buf.length;
        }
    }

    /** Compares buffers by size */
    protected static final Comparator<byte[]> bufferComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Subtraction cannot overflow because array lengths are non-negative.
            return lhs.length - rhs.length;
        }
    };
}
