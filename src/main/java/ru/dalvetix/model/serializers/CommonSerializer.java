/*
 * Base for serializers that store one object type as JSON text. Subclasses only name the class in
 * getObjectClass, and that class serves as both the declared column type and the Gson target type.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import app.net.convert.GsonFactory;

public abstract class CommonSerializer<T> extends TypeSerializer
{
	/**
	 * Taken from the factory once for each serializer instance.
	 */
	public Gson gson = GsonFactory.getGson();

	@Override
	public Class<?> getDeserializedType()
	{
		return getObjectClass();
	}

	@Override
	public Class<?> getSerializedType()
	{
		return String.class;
	}

	@Override
	public Object deserialize(Object data)
	{
		// Gson gives null for null text, so a null column reads back as null.
		return gson.fromJson((String) data, getObjectClass());
	}

	@Override
	public Object serialize(Object data)
	{
		return gson.toJson(data);
	}

	public abstract Class<?> getObjectClass();
}
