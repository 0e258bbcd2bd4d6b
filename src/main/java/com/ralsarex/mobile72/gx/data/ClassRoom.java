package com.ralsarex.mobile72.gx.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A class of the account with its chat id (taskid), kept per login. */
@DatabaseTable(tableName = "classroom")
public class ClassRoom {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int rowId;
    @DatabaseField
    private long id;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String taskid;
    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }
}
