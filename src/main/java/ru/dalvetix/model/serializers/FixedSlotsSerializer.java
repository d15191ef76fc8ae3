/*
 * Stores FixedSlots as JSON text through the shared Gson instance, with null mapping to null in
 * both directions.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import app.net.convert.GsonFactory;

import ru.dalvetix.model.FixedSlots;

/**
 * Сериалайзер списка фиксированных слотов.
 */
public class FixedSlotsSerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return FixedSlots.class;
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
			FixedSlots fixedSlots = (FixedSlots) obj;

			Gson gson = GsonFactory.getGson();
			// Gson writes the object from its fields, so the stored text follows the structure of
			// FixedSlots.
			return gson.toJson(fixedSlots);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Object deserialize(Object data)
	{
		String json = (String) data;
		if (json != null)
		{
			Gson gson = GsonFactory.getGson();
			// Decodes straight into FixedSlots with no type inference needed.
			return gson.fromJson(json, FixedSlots.class);
		}
		else
		{
			return null;
		}
	}
}
