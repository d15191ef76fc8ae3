package ru.dalvetix.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson reads the element type from this generic superclass, so it must stay
 * ArrayList<ContactDispatch>.
 */
public class DispatchTicket$1 extends TypeToken<ArrayList<ContactDispatch>> {
  public DispatchTicket dispatchTicket;
}
