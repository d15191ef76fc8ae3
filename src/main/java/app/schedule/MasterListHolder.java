package app.schedule;

import java.util.List;

import ru.dalvetix.model.Master;

/**
 * Keeps the given list reference as is; flag defaults to false.
 */
public class MasterListHolder {
    public List<Master> masters;
    public boolean flag = false;


    public MasterListHolder(List<Master> m) {
        masters = m;
    }


    public MasterListHolder(List<Master> m, boolean f) {
        masters = m;
        flag = f;
    }
}
