package ru.dalvetix.model.serializers;

import ru.dalvetix.model.MasterSettings;

/**
 * Stores the master's server-side settings as JSON through CommonSerializer.
 */
public class MasterSettingsSerializer extends CommonSerializer<MasterSettings>
{
	@Override
	public Class<?> getObjectClass()
	{
		return MasterSettings.class;
	}
}
