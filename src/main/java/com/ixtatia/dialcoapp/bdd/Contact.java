/*
 * Data holder for a contact row: an id, a first and a last name, a type string, a phone and a
 * last-update time. getName builds one display name from the two name parts.
 */
package com.ixtatia.dialcoapp.bdd;

import java.util.Date;

/**
 * A callable unit number (master group, business unit or receiver) as stored in the contacts table.
 */
public class Contact {

    private int id;
    private Date lastUpdate;
    private String first_name;
    private String last_name;
    private String type;
    private String phone;

    public Contact() {
    }

    /**
     * lastUpdate is not taken here; it stays null until setLastUpdate is called.
     */
    public Contact(int id, String first_name, String last_name, String type, String phone) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.type = type;
        this.phone = phone;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Date lastUpdate) { this.lastUpdate = lastUpdate; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    /**
     * Joins the two parts with a space and then trims, so a contact whose last name is empty shows
     * just its first name, with no trailing space.
     */
    public String getName() {
        return (first_name + " " + last_name).trim();
    }
}
