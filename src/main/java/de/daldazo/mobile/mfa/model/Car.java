package de.daldazo.mobile.mfa.model;

import com.mobility.client.data.entity.CarEntity;

public class Car
        extends CarEntity {

    public Car() {

    }

    /**
     * isPrivate is stored through setDefault, and the image is cleared.
     */
    public Car(long ownerId, String name, int seatCount, boolean isPrivate) {
        setImage(null);
        setUserId(ownerId);
        setDescription(name);
        setFreeSeats(seatCount);
        setDefault(isPrivate);
    }

}
