/*
 * Maps each item of a source list to whether it is selected, keeping source-list order so
 * getSelected returns the chosen items in that same order.
 */
package app.employee.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectionMap<T> extends LinkedHashMap<T, Boolean> {

    public SelectionMap(List<T> sourceList, List<T> selectedList) {
        super();

        for (T item : sourceList) {
            // Membership follows equals through List.contains; selected items absent from
            // sourceList are ignored.
            put(item, selectedList.contains(item));
        }
    }

    public ArrayList<T> getSelected() {
        ArrayList<T> selectedArray = new ArrayList<T>();

        for (T item : keySet()) {
            if (get(item)) {
                selectedArray.add(item);
            }
        }

        return selectedArray;
    }
}
