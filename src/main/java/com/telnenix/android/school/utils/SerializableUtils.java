/*
 * Converts Serializable objects to and from byte arrays using standard Java object serialization.
 * In both directions, I/O and class-lookup failures are printed and swallowed, and null is
 * returned.
 */
package com.telnenix.android.school.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SerializableUtils {
	/**
	 * 把一个对象转换成byte数组
	 * 
	 * @param obj
	 * @return
	 */
	public static <T extends Serializable> byte[] toByteArray(T obj) {
		// Stays null if writing fails, and callers receive that null.
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutput out = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * 用byte数组转化成对象对象
	 * 
	 * @param bytes
	 * @return
	 */
	public static <T extends Serializable> T formBytes(byte[] bytes) {
		T t = null;
		ByteArrayInputStream bis;
		try {
			bis = new ByteArrayInputStream(bytes);
			ObjectInput in = new ObjectInputStream(bis);
			// The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
			// assignment, not here. A null bytes argument throws NullPointerException, which none
			// of these catch blocks handle.
			t = (T) in.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return t;
	}
}
