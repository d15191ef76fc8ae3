package ru.dalvetix.model.serializers;

import ru.dalvetix.model.MarketingTemplate;

/**
 * Stores the recurrence of a marketing template as JSON through CommonSerializer.
 */
public class RecurrenceSerializer extends CommonSerializer<MarketingTemplate.Recurrence>
{
	@Override
	public Class<?> getObjectClass()
	{
		return MarketingTemplate.Recurrence.class;
	}
}
