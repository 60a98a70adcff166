/*
 * NEVER is the only value, so it is the only frequency a profile can carry.
 */
package com.shared.profile.data.model.types;

/**
 * How often the user wants to be notified (the profile's notificationFrequency), sent to and read
 * from the server by its name.
 */
public enum NotificationFrequency {
    NEVER
}
