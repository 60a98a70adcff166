/*
 * Inserting a constant before NONE would shift the list positions taken from ordinals.
 */
package com.shared.profile.data.model.types;

/**
 * Gender of a user profile, sent to and read from the server by its name. The order matters:
 * the profile screen uses the ordinal as the position in its gender list.
 */
public enum Gender {
    MALE,
    FEMALE,
    NONE
}
