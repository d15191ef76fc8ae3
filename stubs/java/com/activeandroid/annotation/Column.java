// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field as a column; an empty name means the field's own name. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	enum ConflictAction {
		ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
	}

	enum ForeignKeyAction {
		SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
	}

	String name() default "";

	boolean index() default false;

	boolean unique() default false;

	/** Also the conflict action of the column's unique groups. */
	ConflictAction onUniqueConflict() default ConflictAction.FAIL;

	String[] uniqueGroups() default {};

	ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

	ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
