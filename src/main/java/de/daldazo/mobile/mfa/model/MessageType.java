/*
 * The two request kinds a CarpoolMessage can carry; sendMessage writes the kind into the posted
 * body by name.
 */
package de.daldazo.mobile.mfa.model;

public enum MessageType {
    CREATE_CARPOOL, JOIN_CARPOOL;
}
