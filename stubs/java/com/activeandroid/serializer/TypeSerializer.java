// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.serializer;

/** Converts a field type that SQLite cannot hold into one it can, and back. */
public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);

	public abstract Object deserialize(Object data);
}
