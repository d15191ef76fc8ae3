package ru.dalvetix.model.serializers;

import ru.dalvetix.model.actions.DiscountPhotoVersions;

/**
 * Stores the URLs of a discount photo's sizes as JSON through CommonSerializer.
 */
public class DiscountPhotoVersionsSerializer extends CommonSerializer<DiscountPhotoVersions>
{
	@Override
	public Class<?> getObjectClass()
	{
		return DiscountPhotoVersions.class;
	}
}
