package ru.dalvetix.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson takes ArrayList<ContactDispatch> from this generic superclass, so the type argument must
 * remain.
 */
public class DispatchTicket$3 extends TypeToken<ArrayList<ContactDispatch>> {
  public DispatchTicket dispatchTicket;
}
