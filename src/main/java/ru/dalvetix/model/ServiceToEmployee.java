/*
 * Holds one master-to-service link as a row, and both id columns are indexed so lookups work from
 * either side.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Связь сотрудника (мастера) с услугой, которую он оказывает, по серверным id.
 */
@Table(name = "ServiceToEmployee")
public class ServiceToEmployee extends Model {

    /**
     * No unique constraint covers the pair, so saving the same pair twice stores two rows.
     */
    @Column(name = "MasterId", index = true)
    public int masterId;

    @Column(name = "ServiceId", index = true)
    public int serviceId;

    public ServiceToEmployee() {
    }

    public ServiceToEmployee(int masterId, int serviceId) {
        this.masterId = masterId;
        this.serviceId = serviceId;
    }
}
