/*
 * Stores a String array as a JSON array of strings, with null mapping to null in both directions.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import app.net.convert.GsonFactory;

/**
 * Сериализатор массивов строк
 */
public class StringArraySerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return String[].class;
	}

	@Override
	public Class<?> getSerializedType()
	{
		return String.class;
	}

	@Override
	public Object serialize(Object obj)
	{
		if (obj != null)
		{
			String[] strings = (String[]) obj;

			Gson gson = GsonFactory.getGson();
			// For example, {"a","b"} is stored as ["a","b"].
			return gson.toJson(strings);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Object deserialize(final Object data)
	{
		// Null is checked before the cast, so a null column reads back as null.
		if (data != null)
		{
			Gson gson = GsonFactory.getGson();
			// Decodes the text back into a String array.
			return gson.fromJson((String) data, String[].class);
		}

		return null;
	}
}
