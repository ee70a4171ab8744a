/*
 * Data holder for a business unit, tied to its master group through mastergroup_id, with a name, a
 * phone and a last-update time. toString returns the name alone, so any text built through
 * toString shows only that.
 */
package com.ixtatia.dialcoapp.bdd;

import java.util.Date;

/**
 * A service of a master group, with its own phone number.
 */
public class BusinessUnit {

    private int id;
    private int mastergroup_id;
    private Date lastUpdate;
    private String name;
    private String phone;

    public BusinessUnit() {
    }

    /**
     * lastUpdate is not taken here; it stays null until setLastUpdate is called.
     */
    public BusinessUnit(int id, int mastergroup_id, String name, String phone) {
        this.id = id;
        this.mastergroup_id = mastergroup_id;
        this.name = name;
        this.phone = phone;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMastergroup_id() { return mastergroup_id; }
    public void setMastergroup_id(int mastergroup_id) { this.mastergroup_id = mastergroup_id; }
    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Date lastUpdate) { this.lastUpdate = lastUpdate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    @Override
    public String toString() {
        return name;
    }
}
