package ru.dalvetix.model.serializers;

import ru.dalvetix.model.consumption.Category;

/**
 * Stores the category of an expense as JSON through CommonSerializer.
 */
public class CategorySerializer extends CommonSerializer<Category>
{
	@Override
	public Class<?> getObjectClass()
	{
		return Category.class;
	}
}
