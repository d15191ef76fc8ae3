/*
 * Stores a DaySlotMap as a JSON object that maps dates to lists of integers. serialize formats
 * each Date key with AppUtils.formatDate, and deserialize relies on the shared Gson to read those
 * keys back as Dates.
 */
package ru.dalvetix.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.net.convert.GsonFactory;
import app.util.AppUtils;

import ru.dalvetix.model.DaySlotMap;

/**
 * Сериализатор карты слотов,
 * ключем которой является дата,
 * а значением - список времени для оказания услуг
 */
public class DaySlotMapSerializer extends TypeSerializer
{
	public Gson gson;

	public DaySlotMapSerializer()
	{
		gson = GsonFactory.getGson();
	}

	@Override
	public Class<?> getDeserializedType()
	{
		return DaySlotMap.class;
	}

	@Override
	public Class<?> getSerializedType()
	{
		return String.class;
	}

	@Override
	public Object deserialize(Object data)
	{
		// The TypeToken keeps the generic types, so Gson builds Date keys and Integer lists; a raw
		// map would hold String keys and Double values.
		Type type = new TypeToken<HashMap<Date, ArrayList<Integer>>>(){}.getType();
		HashMap<Date, ArrayList<Integer>> slotMap = gson.fromJson((String) data, type);
		return new DaySlotMap(slotMap);
	}

	@Override
	public Object serialize(Object data)
	{
		DaySlotMap daySlots = (DaySlotMap) data;
		// Keys are turned into text explicitly, so the stored key format is the one
		// AppUtils.formatDate produces and not Gson's default key handling.
		HashMap<String, ArrayList<Integer>> json = new HashMap<>();
		for (Date date: daySlots.keySet()) {
			json.put(AppUtils.formatDate(date), daySlots.get(date));
		}
		return gson.toJson(json);
	}
}
