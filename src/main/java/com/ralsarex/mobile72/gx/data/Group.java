/*
 * ORMLite row for a temporary chat group in the "chat_group" table. The table is keyed by groupId
 * itself, so one group id maps to a single row whatever loginName holds.
 */
package com.ralsarex.mobile72.gx.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A temporary chat group the account belongs to, kept per login. */
@DatabaseTable(tableName = "chat_group")
public class Group {

    /**
     * The server's group id is the primary key here, unlike Contact, which has a generated row id.
     */
    @DatabaseField(id = true)
    private long groupId;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String name;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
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
}
