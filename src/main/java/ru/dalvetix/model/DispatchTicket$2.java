package ru.dalvetix.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The list type for Gson comes from this superclass's type argument, which must stay
 * ArrayList<ContactDispatch>.
 */
public class DispatchTicket$2 extends TypeToken<ArrayList<ContactDispatch>> {
  public DispatchTicket dispatchTicket;
}
