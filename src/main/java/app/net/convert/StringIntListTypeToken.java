/*
 * Captures the HashMap<String, ArrayList<Integer>> type that DaySlotMapDeserializer decodes first.
 */
package app.net.convert;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class StringIntListTypeToken extends TypeToken<HashMap<String, ArrayList<Integer>>> {
}
