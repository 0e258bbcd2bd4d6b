/*
 * Holds one little-endian buffer: either wrapped bytes to read, or a growing buffer to write,
 * where position is the written length.
 */
package info.emm.messenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Reads a received or stored message, or writes one into a buffer that grows as needed. */
public class SerializedData extends AbsSerializedData {
    private ByteBuffer data;

    public SerializedData() {
        data = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
    }

    public SerializedData(byte[] bytes) {
        data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    protected ByteBuffer buffer(int room) {
        // Grows to the larger of double the capacity and what is needed. At capacity 256, position
        // 250 and room 8, it becomes 512 and keeps the 250 bytes already written.
        if (data.remaining() < room) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + room))
                    .order(ByteOrder.LITTLE_ENDIAN);
            data.flip();
            data = bigger.put(data);
        }
        return data;
    }

    public int length() {
        return data.position();
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data.array(), data.position());
    }
}
