/*
 * Data holder for a person of a business unit, linked to it by businessunit_id, with first and
 * last names, titre, adresse, an int isIndesirable and a phone. getName and toString both give one
 * display name built from the two name fields.
 */
package com.ixtatia.dialcoapp.bdd;

import java.util.Date;

/**
 * A person of a business unit who can be messaged or booked.
 */
public class Receiver {

    private int id;
    private int businessunit_id;
    private Date lastUpdate;
    private String first_name;
    private String last_name;
    private String titre;
    private String adresse;
    /**
     * Held as an int; nothing in this class gives its values a meaning.
     */
    private int isIndesirable;
    private String phone;

    public Receiver() {
    }

    /**
     * The phone and lastUpdate are not taken here and stay null until their setters are called.
     */
    public Receiver(int id, int businessunit_id, String first_name, String last_name, String titre, String adresse, int isIndesirable) {
        this.id = id;
        this.businessunit_id = businessunit_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.titre = titre;
        this.adresse = adresse;
        this.isIndesirable = isIndesirable;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getBusinessunit_id() { return businessunit_id; }
    public void setBusinessunit_id(int businessunit_id) { this.businessunit_id = businessunit_id; }
    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Date lastUpdate) { this.lastUpdate = lastUpdate; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }
    public String getAdresse() { return adresse; }
    public void setAdresse(String adresse) { this.adresse = adresse; }
    public int getIsIndesirable() { return isIndesirable; }
    public void setIsIndesirable(int isIndesirable) { this.isIndesirable = isIndesirable; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    /**
     * Joins the names with a space and trims, so an empty first name with the last name "Dupont"
     * gives "Dupont" rather than " Dupont".
     */
    public String getName() {
        return (first_name + " " + last_name).trim();
    }

    @Override
    public String toString() {
        // Returns the same text as getName, so anything shown through toString matches the display
        // name.
        return getName();
    }
}
