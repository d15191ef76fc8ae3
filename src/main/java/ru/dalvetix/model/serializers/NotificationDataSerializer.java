/*
 * Stores the data attached to a notification as JSON text through the shared Gson instance, with
 * null mapping to null in both directions.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import app.net.convert.GsonFactory;

import ru.dalvetix.model.Notification;

/**
 * Сериалайзер данных, вложенных в оповещение.
 */
public class NotificationDataSerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return Notification.NotificationData.class;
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
			Notification.NotificationData data = (Notification.NotificationData) obj;

			Gson gson = GsonFactory.getGson();
			// Gson writes the object from its fields, so adding or renaming a field changes the
			// stored text.
			return gson.toJson(data);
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
			// Decodes straight into Notification.NotificationData; keys that match no field are
			// ignored by Gson.
			return gson.fromJson(json, Notification.NotificationData.class);
		}
		else
		{
			return null;
		}
	}
}
