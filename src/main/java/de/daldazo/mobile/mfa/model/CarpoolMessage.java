/*
 * Carries the fields of one carpool message. UserService.sendMessage copies the text, the three
 * ids and the type into a JSON body under "root" and posts it. The ids are boxed Long, so each may
 * be null; org.json's put then drops that key from the body.
 */
package de.daldazo.mobile.mfa.model;

public class CarpoolMessage {

    private Long tripSearchId;
    private String text;

    private Long carpoolId;
    private Long fromTripSearchId;
    private MessageType type;

    public String getText() {
        return text;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public void setTripSearchId(Long tripSearchId) {
        this.tripSearchId = tripSearchId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getTripSearchId() {
        return tripSearchId;
    }

    public void setCarpoolId(Long carpoolId) {
        this.carpoolId = carpoolId;
    }

    public Long getCarpoolId() {
        return carpoolId;
    }

    public void setFromTripSearchId(Long fromTripSearchId) {
        this.fromTripSearchId = fromTripSearchId;
    }

    public Long getFromTripSearchId() {
        return fromTripSearchId;
    }

    public MessageType getType() {
        return type;
    }
}
