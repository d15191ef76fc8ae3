package ru.dalvetix.model.serializers;

import ru.dalvetix.model.PrepaymentSettings;

/**
 * Stores the prepayment of a session as JSON through CommonSerializer.
 */
public class PaymentSettingSerializer extends CommonSerializer<PrepaymentSettings.PaymentSetting>
{
	@Override
	public Class<?> getObjectClass()
	{
		return PrepaymentSettings.PaymentSetting.class;
	}
}
