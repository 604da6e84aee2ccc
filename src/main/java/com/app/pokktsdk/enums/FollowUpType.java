/*
 * Follow-ups after a campaign video; only NONE is defined.
 */
package com.app.pokktsdk.enums;

/**
 * What follows a campaign's video.
 */
public enum FollowUpType {
    NONE
}
