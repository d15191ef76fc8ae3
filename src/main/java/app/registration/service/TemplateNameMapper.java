package app.registration.service;

import ru.dalvetix.model.MasterKind;

import rx.functions.Func1;

/**
 * Stateless, so one shared instance serves every AppUtils.map call over templates.
 */
public final class TemplateNameMapper implements Func1<MasterKind.TemplateService, String>
{
	public static final TemplateNameMapper INSTANCE = new TemplateNameMapper();

	private TemplateNameMapper()
	{
	}

	@Override public final String call(MasterKind.TemplateService item)
	{
		return item.name;
	}
}
