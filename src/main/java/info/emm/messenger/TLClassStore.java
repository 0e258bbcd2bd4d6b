/*
 * Registry mapping each serialized constructor id to its class, used to rebuild objects from a
 * stream. A caller reads the id, then TLdeserialize looks up the class, creates it through its
 * public no-argument constructor and lets readParams consume the fields that follow. Failures are
 * logged and reported as null rather than thrown.
 */
package info.emm.messenger;

import java.util.HashMap;

public class TLClassStore {
	static TLClassStore store = null;

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static TLClassStore Instance() {
		if (store == null) {
			store = new TLClassStore();
		}
		return store;
	}

	public TLClassStore() {
		classStore.put(MQ.VYMessage.constructor, MQ.VYMessage.class);
		classStore.put(MQ.textMessageBody.constructor,MQ.textMessageBody.class);
		classStore.put(MQ.voiceMessageBody.constructor,MQ.voiceMessageBody.class);
		classStore.put(MQ.imageMessageBody.constructor,MQ.imageMessageBody.class);
		classStore.put(MQ.NormalFileMessageBody.constructor,MQ.NormalFileMessageBody.class);
		classStore.put(MQ.cmdMessageBody.constructor,MQ.cmdMessageBody.class);
	}

	/**
	 * Declared after the constructor but initialized before its body runs, since Java runs field
	 * initializers first, so the puts above find a map.
	 */
	private HashMap<Integer, Class> classStore = new HashMap<>();

	/**
	 * Catches any exception raised while reading the stream, logs it and returns null.
	 */
	public TLObject TLdeserialize(AbsSerializedData stream, int constructor) {
		try {
			return TLdeserialize(stream, constructor, null);
		} catch (Exception e) {
			FileLog.e("emm", e);
			e.printStackTrace();
		}
		return null;
	}

	public TLObject TLdeserialize(AbsSerializedData stream, int constructor,
			TLObject request) {
		Class objClass = classStore.get(constructor);
		TLObject object = null;
		if (objClass != null) {
			try {
				object = (TLObject) objClass.newInstance();
				if (object instanceof MQ.Vector) {
					if (request != null) {
						request.parseVector(((MQ.Vector) object), stream);
					} else {
						// Without a request, a vector is read as a count followed by that many
						// int32 values.
						int count = stream.readInt32();
						for (int i = 0; i < count; i++) {
							((MQ.Vector) object).objects.add(stream.readInt32());
						}
					}
				} else {
					object.readParams(stream);
				}
			} catch (IllegalAccessException | InstantiationException e) {
				FileLog.e("emm", "can't create class");
				object = null;
			}
		} else {
			FileLog.e("emm", String.format("unknown class %x", constructor));
		}
		return object;
	}

}
