package info.emm.messenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A pooled buffer that a message is written into before it is stored; its limit is the size. */
public class ByteBufferDesc extends AbsSerializedData {
    public ByteBuffer buffer;

    public ByteBufferDesc(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    protected ByteBuffer buffer(int room) {
        return buffer;
    }
}
