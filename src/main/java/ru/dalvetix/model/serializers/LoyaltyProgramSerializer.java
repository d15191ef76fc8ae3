package ru.dalvetix.model.serializers;

import ru.dalvetix.model.LoyaltyProgram;

/**
 * Stores the contact's loyalty discount as JSON through CommonSerializer.
 */
public class LoyaltyProgramSerializer extends CommonSerializer<LoyaltyProgram>
{
	@Override
	public Class<?> getObjectClass()
	{
		return LoyaltyProgram.class;
	}
}
