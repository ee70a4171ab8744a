/*
 * Data holder for a master group: an id, a name, two numbers phone and phone2, lignePatient and a
 * last-update time. toString returns only the name, so text rendered through toString shows
 * nothing of the phones.
 */
package com.ixtatia.dialcoapp.bdd;

import java.util.Date;

/**
 * A care establishment, the top of the master group > business unit > receiver chain.
 */
public class MasterGroup {

    private int id;
    private Date lastUpdate;
    private String name;
    private String phone;
    private String phone2;
    private String lignePatient;

    public MasterGroup() {
    }

    /**
     * lastUpdate is not taken here; it stays null until setLastUpdate is called.
     */
    public MasterGroup(int id, String name, String phone, String phone2, String lignePatient) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.phone2 = phone2;
        this.lignePatient = lignePatient;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Date lastUpdate) { this.lastUpdate = lastUpdate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhone2() { return phone2; }
    public void setPhone2(String phone2) { this.phone2 = phone2; }
    public String getLignePatient() { return lignePatient; }
    public void setLignePatient(String lignePatient) { this.lignePatient = lignePatient; }

    @Override
    public String toString() {
        return name;
    }
}
