/*
 * Keeps an arbitrary Java object by serializing it into a byte array and writing the array's
 * length as an int before the bytes. Because of the length, read takes exactly that many bytes and
 * deserializes them, leaving the stream at the next record.
 */
package com.quanerio.edugen.server.kernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps user data that is neither a String nor a DataWrapper (a Vector,
 * a Hashtable): it is stored serialized, its length first.
 */
public class ObjectDataWrapper implements DataWrapper
{
	private Object m_data;

	public ObjectDataWrapper() {}
	public ObjectDataWrapper(Object data) {m_data = data;}
	public Object getData() {return m_data;}
	public int getType() {return ID_OBJECT;}

	public void write(DataOutputStream out) throws IOException
	{
		// Serializing into memory first gives the byte count, which has to go out ahead of the
		// data.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(m_data);
		// Closing flushes the object stream, so bytes.size() counts every byte written.
		oos.close();
		out.writeInt(bytes.size());
		bytes.writeTo(out);
	}

	public void read(String dataID, String dataVersion, DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		// readFully fills the whole array or throws, so a short stream never yields a partial
		// object.
		in.readFully(bytes);
		try {
			m_data = new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (ClassNotFoundException e) {
			// A missing class is reported as an IOException, the one failure type of this
			// interface.
			throw new IOException(e.toString());
		}
	}
}
