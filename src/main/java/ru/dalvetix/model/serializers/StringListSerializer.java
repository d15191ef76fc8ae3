/*
 * Stores a StringList as JSON text. Reading rebuilds a new StringList element by element instead
 * of letting Gson pick the list type.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.net.convert.GsonFactory;

import ru.dalvetix.model.StringList;

public class StringListSerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return StringList.class;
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
			StringList strings = (StringList) obj;

			Gson gson = GsonFactory.getGson();
			// The stored text comes from Gson's handling of the StringList type.
			return gson.toJson(strings);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Object deserialize(Object data)
	{
		StringList list;

		String json = (String) data;
		if (json != null)
		{
			Gson gson = GsonFactory.getGson();

			// The stored text must be a JSON array, or getAsJsonArray throws.
			JsonArray arr = new JsonParser().parse(json).getAsJsonArray();
			list = new StringList();
			for (int i = 0; i < arr.size(); i++)
			{
				JsonElement value = arr.get(i);
				// Elements are read as text, so [1,true] gives "1" and "true"; the order of the
				// array is kept.
				list.add(value.getAsString());
			}
		}
		else
		{
			return null;
		}

		return list;
	}
}
