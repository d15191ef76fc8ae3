package ru.dalvetix.model.serializers;

import ru.dalvetix.model.PrepaymentSettings;

/**
 * Stores the master's prepayment rules as JSON through CommonSerializer.
 */
public class PrepaymentSettingsSerializer extends CommonSerializer<PrepaymentSettings>
{
	@Override
	public Class<?> getObjectClass()
	{
		return PrepaymentSettings.class;
	}
}
