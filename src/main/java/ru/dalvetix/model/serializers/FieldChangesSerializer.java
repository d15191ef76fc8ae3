/*
 * Stores EntityChanges.FieldChanges as JSON text. Writing hands the object to Gson. Reading
 * expects an array of objects, each with fieldName, an optional fieldClassName and an optional
 * value, and rebuilds each value as an instance of the named class through Class.forName.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.net.convert.GsonFactory;

import ru.dalvetix.model.EntityChanges;

public class FieldChangesSerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return EntityChanges.FieldChanges.class;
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
			EntityChanges.FieldChanges changes = (EntityChanges.FieldChanges) obj;

			Gson gson = GsonFactory.getGson();
			return gson.toJson(changes);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Object deserialize(Object data)
	{
		// Null input returns this empty container rather than null.
		EntityChanges.FieldChanges changes = new EntityChanges.FieldChanges();

		String json = (String) data;
		if (json != null)
		{
			Gson gson = GsonFactory.getGson();
			// The stored text must be a JSON array of objects.
			JsonArray arr = new JsonParser().parse(json).getAsJsonArray();
			if (arr.size() == 0)
			{
				return new EntityChanges.FieldChanges();
			}

			for (int i = 0; i < arr.size(); i++)
			{
				JsonObject item = arr.get(i).getAsJsonObject();

				try
				{
					// The fieldName key is required for every entry.
					String fieldName = item.getAsJsonPrimitive("fieldName").getAsString();

					String fieldClassName = null;
					if (item.has("fieldClassName"))
					{
						fieldClassName = item.getAsJsonPrimitive("fieldClassName").getAsString();
					}

					Object fieldValue = null;
					// The value is decoded into the named class; for example,
					// {"fieldName":"price","fieldClassName":"java.lang.Integer","value":5} gives
					// an Integer 5. An entry with no "value" key is kept with a null value.
					if (item.has("value"))
					{
						JsonElement fieldValueData = item.get("value");
						fieldValue = gson.fromJson(fieldValueData, Class.forName(fieldClassName));
                    }

					EntityChanges.FieldChange fieldChange = new EntityChanges.FieldChange(fieldName, fieldClassName, fieldValue);
					changes.addChange(fieldChange);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}

		return changes;
	}
}
