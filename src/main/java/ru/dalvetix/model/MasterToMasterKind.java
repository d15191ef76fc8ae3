/*
 * Link row joining one master to one activity kind by server ids; neither column is unique, so one
 * master can have many kinds.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Связь мастера с видом деятельности (MasterKind), по серверным id.
 */
@Table(name = "MasterToMasterKinds")
public class MasterToMasterKind extends Model {

    @Column(name = "MasterId", index = true)
    public int master_id;

    @Column(name = "MasterKindId", index = true)
    public int master_kind_id;

    public MasterToMasterKind() {
    }
}
