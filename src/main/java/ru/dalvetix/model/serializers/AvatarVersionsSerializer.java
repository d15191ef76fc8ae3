package ru.dalvetix.model.serializers;

import ru.dalvetix.model.Contact;

/**
 * Stores the URLs of a contact's avatar sizes as JSON through CommonSerializer.
 */
public class AvatarVersionsSerializer extends CommonSerializer<Contact.AvatarVersions>
{
	@Override
	public Class<?> getObjectClass()
	{
		return Contact.AvatarVersions.class;
	}
}
