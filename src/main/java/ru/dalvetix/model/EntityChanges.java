/*
 * Stores one pending edit to an entity as a database row: a Gson snapshot of the entity before the
 * edit, plus the fields whose values differ afterwards. buildChange compares the old and new
 * objects field by field and records only the changed fields. applyChanges writes those values
 * back by reflection onto a given object. getEntityWithChanges does the same onto the snapshot
 * restored by getEntity. getEntity needs both className and entityJson to be set, by buildChange
 * or by setEntity.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.net.convert.GsonFactory;
import l.a.n.reflect.FieldIterable;
import l.a.n.reflect.NamedValue;
import app.util.AppUtils;

@Table(name = "EntityChanges")
public class EntityChanges extends Model {
    @Column(name = "EntityJson")
    public String entityJson;

    /**
     * Values for the action column, passed in by callers of buildChange.
     */
    public final static int ACTION_CREATE =1;
    public final static int ACTION_UPDATE =2;
    public final static int ACTION_DELETE =3;

    /**
     * Starts empty so buildChange can append to it without a null check.
     */
    @Column(name = "FieldChanges")
    public FieldChanges changes=new FieldChanges();

    /**
     * A named list type, so the whole change list maps to the FieldChanges column as one type; its
     * overrides only forward to ArrayList.
     */
    public static class FieldChanges extends ArrayList<FieldChange> {
        public FieldChanges() {}

        public FieldChanges(Collection<? extends FieldChange> collection) {
            super(collection);
        }

        public boolean addChange(FieldChange change) {
            return super.add(change);
        }

        @Override
        public boolean add(FieldChange change) {
            return super.add(change);
        }

        @Override
        public FieldChange get(int index) {
            return super.get(index);
        }

        @Override
        public boolean addAll(Collection<? extends FieldChange> collection) {
            return super.addAll(collection);
        }

        @Override
        public void clear() {
            super.clear();
        }
    }
    public static class FieldChange {
        public FieldChange(){

        }
        /**
         * value holds the new value as a plain Object, and fieldClassName records its type name as
         * given by the NamedValue.
         */
        public FieldChange(String fieldName, String fieldClassName, Object value){
            this.fieldName=fieldName;
            this.fieldClassName = fieldClassName;
            this.value=value;
        }
        public String fieldName;
        public String fieldClassName;
        public Object value;
    }
    @Column(name = "EntityId")
    public int entityId;
    @Column(name = "ClassName", index = true)
    public String className;

    @Column(name = "ChangeTime", index = true)
    public long changeTime=0;

    @Column(name = "Action", index = true)
    public int action;

    // One pending change per entity; a newer one replaces it
    @Column(name = "ChangesId",unique = true,index = true,onUniqueConflict = Column.ConflictAction.REPLACE)
    public String changesId;

    public static EntityChanges buildChange(int action, int entityId, Object prevEntity, Object updateEntity){
        EntityChanges result=new EntityChanges();
        result.changesId = entityId+"@"+updateEntity.getClass().getName();
        result.action=action;
        result.entityId =entityId;
        result.changeTime=System.currentTimeMillis();
        result.className=updateEntity.getClass().getName();
        // The snapshot holds the old state, not the new one; the new values exist only in changes.
        result.entityJson = GsonFactory.getGson().toJson(prevEntity);
        List<NamedValue> prevObjectNV=FieldIterable.toNamedValues(prevEntity);
        List<NamedValue> updateNV=FieldIterable.toNamedValues(updateEntity);
        for (int i = 0; i < prevObjectNV.size(); i++) {
            // Only fields that AppUtils.equal finds different are stored, so an edit that changes
            // nothing gives an empty list.
            if(!AppUtils.equal(prevObjectNV.get(i).value,updateNV.get(i).value)){
                NamedValue nv=updateNV.get(i);
                result.changes.addChange(new FieldChange(nv.name,nv.getTypeName(),nv.value));
            }
        }

        return result;
    }

    /**
     * Looks up each recorded field by name among the fields declared on src's own class. A field
     * that is not found there is skipped after its stack trace is printed. src is changed in place
     * and returned.
     */
    public <T> T applyChanges(T src){
        Class cls=src.getClass();
        for(FieldChange fieldChange:changes){
            try {
                Field field = cls.getDeclaredField(fieldChange.fieldName);
                field.setAccessible(true);
                field.set(src,fieldChange.value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    /**
     * Refreshes the snapshot, class name and time, but leaves changes, action, entityId and
     * changesId as they were.
     */
    public void setEntity(Object entity){
        entityJson=GsonFactory.getGson().toJson(entity);
        className = entity.getClass().getName();
        changeTime=System.currentTimeMillis();
    }

    /**
     * Rebuilds the snapshot through Gson as an instance of the class named in className; returns
     * null if that class cannot be loaded.
     */
    public <T> T getEntity(){

        Class cls= null;
        try {
            cls = Class.forName(className);
            return (T) GsonFactory.getGson().fromJson(entityJson,cls);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }


    /**
     * Makes the same field writes as applyChanges, but onto a fresh copy from getEntity, so
     * entityJson itself is not altered.
     */
    public <T> T getEntityWithChanges(){
        T src=getEntity();

        Class cls=src.getClass();
        for(FieldChange fieldChange:changes){
            try {
                Field field = cls.getDeclaredField(fieldChange.fieldName);
                field.setAccessible(true);
                field.set(src,fieldChange.value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return src;
    }

}
