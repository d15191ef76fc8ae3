/*
 * Stores MasterCurrency values as JSON text through CommonSerializer.
 */
package ru.dalvetix.model.serializers;

import ru.dalvetix.model.MasterCurrency;

public class CurrencySerializer extends CommonSerializer<MasterCurrency>
{
	@Override
	public Class<?> getObjectClass()
	{
		return MasterCurrency.class;
	}
}
