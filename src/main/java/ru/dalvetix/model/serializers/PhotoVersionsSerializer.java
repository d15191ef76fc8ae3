package ru.dalvetix.model.serializers;

import ru.dalvetix.model.Photo;

/**
 * Stores the URLs of a photo's sizes as JSON through CommonSerializer.
 */
public class PhotoVersionsSerializer extends CommonSerializer<Photo.PhotoVersions>
{
	@Override
	public Class<?> getObjectClass()
	{
		return Photo.PhotoVersions.class;
	}
}
