package ru.dalvetix.model.serializers;

import ru.dalvetix.model.Contact;

/**
 * Stores the URLs of a contact's cover photo sizes as JSON through CommonSerializer.
 */
public class CoverPhotoVersionsSerializer extends CommonSerializer<Contact.CoverPhotoVersions>
{
	@Override
	public Class<?> getObjectClass()
	{
		return Contact.CoverPhotoVersions.class;
	}
}
