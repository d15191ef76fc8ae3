/*
 * An ActiveAndroid TypeSerializer that stores ArrayList values as JSON text built by the shared
 * Gson instance. Writing records no element type, so reading infers one from the shape of the
 * first element. It checks for characteristic keys, or for a primitive kind, in a fixed order and
 * decodes the whole array as a list of the first matching model type.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.convert.GsonFactory;

import ru.dalvetix.model.ContactService;
import ru.dalvetix.model.Country;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.chat.ChatUser;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.stock.MovementItem;

/**
 * Универсальный сериализатор массивов.
 * 1) Если массив НЕ содержит элементов,
 * то будет возвращен новый экземпляр <code>ArrayList<></code>;
 * 2) Если массив содержит элементы, то тип сериализуемого объекта
 * будет определен по типу первого элемента в массиве.
 */
public class ArrayListSerializer extends TypeSerializer
{
	@Override
	public Class<?> getDeserializedType()
	{
		return ArrayList.class;
	}

	/**
	 * The list is kept in the database as a text column.
	 */
	@Override
	public Class<?> getSerializedType()
	{
		return String.class;
	}

	@Override
	public Object serialize(Object obj)
	{
		// A null list is stored as null.
		if (obj != null)
		{
			ArrayList list = (ArrayList) obj;

			Gson gson = GsonFactory.getGson();

			// Gson writes each element from its runtime fields, which is why deserialize has to
			// guess the element type.
			return gson.toJson(list);
		}

		return null;
	}

	@Override
	public Object deserialize(Object data)
	{
		String json = (String) data;

		if (json != null)
		{
			Gson gson = GsonFactory.getGson();

			// The stored text must be a JSON array, or getAsJsonArray throws.
			JsonArray arr = new JsonParser().parse(json).getAsJsonArray();

			if (arr.size() == 0)
			{
				return new ArrayList();
			}

			// Only the first element is inspected, and the rest are decoded as the same type.
			JsonElement item = arr.get(0);

			// The order of these tests matters. An element with both "service_id" and "price"
			// becomes EventService, because that test comes before the "price" test. An element
			// with only "id" and "name" becomes CustomerGroup before the broader "name" test can
			// match it.
			if (item.isJsonObject() && item.getAsJsonObject().has("iso3"))
			{
				Type collectionType = new TypeToken<ArrayList<Country>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && (item.getAsJsonObject().has("operation_type") && item.getAsJsonObject().has("total_price")))
			{
				Type collectionType = new TypeToken<ArrayList<MovementItem>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && (item.getAsJsonObject().has("template") && item.getAsJsonObject().has("active")))
			{
				Type collectionType = new TypeToken<ArrayList<MarketingTemplate.Notice>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && item.getAsJsonObject().has("service_id"))
			{
				Type collectionType = new TypeToken<ArrayList<EventService>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && item.getAsJsonObject().entrySet().size() == 2 && item.getAsJsonObject().has("id") && item.getAsJsonObject().has("name"))
			{

				Type collectionType = new TypeToken<ArrayList<CustomerGroup>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonPrimitive())
			{
				if (item.getAsJsonPrimitive().isString())
				{
					Type collectionType = new TypeToken<ArrayList<Event.EventRole>>()
					{
					}.getType();
					return gson.fromJson(arr, collectionType);
				}
				if (item.getAsJsonPrimitive().isNumber())
				{
					Type collectionType = new TypeToken<ArrayList<Integer>>()
					{
					}.getType();
					return gson.fromJson(arr, collectionType);
				}
			}
			else if (item.isJsonObject() && item.getAsJsonObject().has("chat_user_id"))
			{
				Type collectionType = new TypeToken<ArrayList<ChatUser>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && item.getAsJsonObject().has("price"))
			{
				Type collectionType = new TypeToken<ArrayList<ContactService>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
			else if (item.isJsonObject() && item.getAsJsonObject().has("name"))
			{
				Type collectionType = new TypeToken<ArrayList<MasterKind.TemplateService>>()
				{
				}.getType();
				return gson.fromJson(arr, collectionType);
			}
		}

		// Reached for null input and for a first element that matches no rule, such as an object
		// with none of the listed keys, a nested array or a JSON null.
		return null;
	}
}
