/*
 * Names the background job ProfileEditActivity is waiting on, which selects both the service call
 * and the follow-up step.
 */
package de.daldazo.mobile.mfa.profile;

enum ProfileAction {
    DELETE_CAR, UPDATE_USER, UPDATE_PHOTO
}
