package com.ixtatia.dialcoapp.bdd;

import java.util.Date;

/**
 * One stored log line, sent to the server from the settings screen.
 */
public class Log {

    private Date time;
    private String message;

    public Date getTime() { return time; }
    public void setTime(Date time) { this.time = time; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
