/*
 * Message carrying a single type code, whose only defined value is EDIT_RELATIVES.
 */
package com.ixtatia.dialcoapp.activity.events;

public class NewEventMessageEvent {

    public static final int EDIT_RELATIVES = 1;

    public final int type;

    public NewEventMessageEvent(int type) {
        this.type = type;
    }
}
