/*
 * Defines a dispatch ticket stored as an ActiveAndroid row, keyed by a unique string TicketId that
 * replaces any existing row on conflict. The row carries a type, a payload string, a source id and
 * an all-sent flag. The nested TypeToken subclasses each capture ArrayList<ContactDispatch> for
 * Gson, and TypeSwitchMap maps Type ordinals to case numbers.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

@Table(name = "DispatchTicket")
public class DispatchTicket extends Model {

    public interface SmsSender {

    }


    public enum Type {
        marketing,
        sessionBefore,
        dispatch
    }

    @Column(index = true, name = "TicketId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;


    @Column(name = "Type")
    public Type type;

    @Column(name = "Payload")
    public String payload;


    @Column(name = "SourceId")
    public String sourceId;

    @Column(name = "AllSent")
    public boolean allSent;

    /**
     * Subclassing TypeToken keeps the generic argument available at runtime through getType(),
     * which plain class literals cannot do.
     */
    public static class FirstContactDispatchListType extends TypeToken<ArrayList<ContactDispatch>> {
      public DispatchTicket dispatchTicket;
    }

    public static class SecondContactDispatchListType extends TypeToken<ArrayList<ContactDispatch>> {
      public DispatchTicket dispatchTicket;
    }

    public static class ThirdContactDispatchListType extends TypeToken<ArrayList<ContactDispatch>> {
      public DispatchTicket dispatchTicket;
    }

    public static class TypeSwitchMap {
      /**
       * Sized to the number of Type constants, with only marketing set to 1; sessionBefore and
       * dispatch stay 0, which matches no case.
       */
      public static final int[] caseByTypeOrdinal = new int[DispatchTicket.Type.values().length];

      static {
        try {
          caseByTypeOrdinal[DispatchTicket.Type.marketing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
          // the enum constant is absent at runtime
        }
      }
    }
}
