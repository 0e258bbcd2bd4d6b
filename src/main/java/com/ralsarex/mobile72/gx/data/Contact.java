/*
 * ORMLite row for a chat contact in the "contact" table. The primary key is the generated rowId,
 * so the server id is an ordinary column and the same contact can sit in several rows, told apart
 * by loginName.
 */
package com.ralsarex.mobile72.gx.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A chat contact of the account; usertype is the group it was listed under. */
@DatabaseTable(tableName = "contact")
public class Contact {

    /**
     * The database fills this on insert, and the class has no setter for it.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int rowId;
    @DatabaseField
    private long id;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private long usertype;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUsertype(long usertype) {
        this.usertype = usertype;
    }
}
