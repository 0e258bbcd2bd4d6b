/*
 * Pools ByteBufferDesc buffers across threads under one lock. getFreeBuffer takes a kept buffer or
 * makes a new one, and reuseFreeBuffer puts a buffer back in the pool.
 */
package info.emm.messenger;

import java.util.ArrayList;

/** Keeps returned buffers for reuse: getFreeBuffer hands out one cleared to the asked size. */
public class BuffersStorage {
    private final ArrayList<ByteBufferDesc> freeBuffers = new ArrayList<>();

    public synchronized ByteBufferDesc getFreeBuffer(int size) {
        ByteBufferDesc desc = null;
        // First fit, not best fit: asking for 100 when the kept capacities are 64 then 512 takes
        // the 512 buffer and limits it to 100.
        for (int i = 0; i < freeBuffers.size(); i++) {
            if (freeBuffers.get(i).buffer.capacity() >= size) {
                desc = freeBuffers.remove(i);
                break;
            }
        }
        if (desc == null) {
            desc = new ByteBufferDesc(size);
        }
        desc.buffer.clear();
        desc.buffer.limit(size);
        return desc;
    }

    public synchronized void reuseFreeBuffer(ByteBufferDesc desc) {
        if (desc != null && !freeBuffers.contains(desc)) {
            freeBuffers.add(desc);
        }
    }
}
