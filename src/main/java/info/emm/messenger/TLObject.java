package info.emm.messenger;

/** Base of every serialisable type: MQ's messages and bodies override the two stream methods. */
public class TLObject {

    public TLObject() {
    }

    public void readParams(AbsSerializedData stream) {
    }

    public void serializeToStream(AbsSerializedData stream) {
    }

    /** Reads a count and then that many objects, each led by its constructor id. */
    public void parseVector(MQ.Vector vector, AbsSerializedData stream) {
        int count = stream.readInt32();
        for (int i = 0; i < count; i++) {
            vector.objects.add(TLClassStore.Instance().TLdeserialize(stream, stream.readInt32()));
        }
    }

    /** The number of bytes serializeToStream writes. */
    public int getObjectSize() {
        SerializedData data = new SerializedData();
        serializeToStream(data);
        return data.length();
    }
}
