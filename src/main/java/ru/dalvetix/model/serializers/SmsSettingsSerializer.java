package ru.dalvetix.model.serializers;

import ru.dalvetix.model.SmsSettings;

/**
 * Stores SmsSettings as JSON through CommonSerializer.
 */
public class SmsSettingsSerializer extends CommonSerializer<SmsSettings>
{
	@Override
	public Class<?> getObjectClass()
	{
		return SmsSettings.class;
	}
}
