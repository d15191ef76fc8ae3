// Stand-in for the UserX SDK's FieldAlias (not in the tree, not served): the wire-name annotation of its request models.
package app.userx.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a field on the wire. Every alias in the models equals its field name, so Gson's own naming
 * gives the same JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAlias {
    String name();
}
