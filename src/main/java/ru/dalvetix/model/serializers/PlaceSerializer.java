package ru.dalvetix.model.serializers;

import ru.dalvetix.model.Place;

/**
 * Stores the place of a master or customer as JSON through CommonSerializer.
 */
public class PlaceSerializer extends CommonSerializer<Place>
{
	@Override
	public Class<?> getObjectClass()
	{
		return Place.class;
	}
}
