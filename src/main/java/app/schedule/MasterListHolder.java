/*
 * Pairs a list of masters with a boolean flag; the one-argument constructor leaves the flag false.
 */
package app.schedule;

import java.util.List;

import ru.dalvetix.model.Master;

public class MasterListHolder {
    public List<Master> masters;
    public boolean flag = false;


    public MasterListHolder(List<Master> masters) {
        this.masters = masters;
    }


    public MasterListHolder(List<Master> masters, boolean flag) {
        this.masters = masters;
        this.flag = flag;
    }
}
