package info.emm.messenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The primitives of the message format, little-endian: int32, int64, a bool as int32 1 or 0, a
 * double as its int64 bits and a string as an int32 byte count followed by its UTF-8 bytes.
 */
public abstract class AbsSerializedData {

    /** The buffer to read from, or to write to with room for that many more bytes. */
    protected abstract ByteBuffer buffer(int room);

    public void writeInt32(int x) {
        buffer(4).putInt(x);
    }

    public void writeInt64(long x) {
        buffer(8).putLong(x);
    }

    public void writeBool(boolean value) {
        writeInt32(value ? 1 : 0);
    }

    public void writeDouble(double d) {
        writeInt64(Double.doubleToRawLongBits(d));
    }

    public void writeString(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        writeInt32(b.length);
        buffer(b.length).put(b);
    }

    public int readInt32() {
        return buffer(0).getInt();
    }

    public long readInt64() {
        return buffer(0).getLong();
    }

    public boolean readBool() {
        return readInt32() != 0;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readInt64());
    }

    public String readString() {
        byte[] b = new byte[readInt32()];
        buffer(0).get(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
