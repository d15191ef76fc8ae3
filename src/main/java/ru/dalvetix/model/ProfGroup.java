package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;

/**
 * Группа профессий или специализаций в дереве; parent_id 0 (или меньше) у корня, templates —
 * шаблоны услуг группы.
 */
@Table(name = "ProfGroup")
public class ProfGroup extends Model {

    @Column(name = "GroupId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "ParentId")
    public int parent_id;

    @Column(name = "Templates")
    public ArrayList<MasterKind.TemplateService> templates;

    public ProfGroup() {
    }
}
