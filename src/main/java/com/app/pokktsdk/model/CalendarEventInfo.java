/*
 * Serializable holder for a calendar event that a campaign offers; it declares no fields.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A calendar event that a campaign offers to add.
 */
public class CalendarEventInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
