/*
 * Stores a master kind both as a database row, through the ActiveAndroid Model base, and as a JSON
 * object, through its generated LoganSquare mapper. The nested TemplateService holds a name and
 * bases equality on that name alone. This lets the outer equals compare template lists element by
 * element.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "MasterKinds")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MasterKind extends Model implements Serializable {
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class TemplateService implements Serializable {
        @Override
        public boolean equals(Object o) {
            // Uses isInstance, so a subclass instance with the same name also compares equal. Two
            // instances whose names are both null are equal.
            if (o == null || TemplateService.class.isInstance(o) == false) {
                return false;
            } else {
                TemplateService tpl = (TemplateService) o;
                return name != null ? name.equals(tpl.name) : tpl.name == null;
            }
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }

        public String name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, unlike TemplateService.equals, which also accepts subclasses.
        if (o == null || MasterKind.class != o.getClass()) return false;

        MasterKind that = (MasterKind) o;

        // Equality covers id, name and template_services only. services_group_id is not compared.
        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(template_services != null ? !template_services.equals(that.template_services) : that.template_services != null);

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. For example, id 5
        // with a null name and a null list gives 966 * 31 * 31 = 928326.
        int result = 961 + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (template_services != null ? template_services.hashCode() : 0);
        return result;
    }

    /**
     * With unique set and REPLACE on conflict, saving a row whose MasterKindId already exists
     * replaces the old row.
     */
    @Column(name = "MasterKindId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "ServicesGroupId")
    public int services_group_id;

    @Column(name = "TemplateServices")
    public ArrayList<TemplateService> template_services;

    @Override
    public String toString() {
        // Returns name, which is null when no name was set.
        return name;
    }
}
