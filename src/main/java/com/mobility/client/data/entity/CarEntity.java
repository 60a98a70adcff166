/*
 * A mutable holder with one getter and one setter per field and no constructor, so it is filled
 * field by field. Nothing is checked: the Long ids start as null, freeSeats takes any int and
 * starts at 0, and isDefault starts as false. The image is stored as the server's CachedImage,
 * with its data still Base64 text.
 */
package com.mobility.client.data.entity;

import com.server.client.model.image.CachedImage;

/**
 * The fields of a user's car as the server keeps them: id, owner, description, free seats, whether
 * it is the user's default car, and its image.
 */
public class CarEntity {

    private Long id;
    private Long userId;
    private String description;
    /**
     * A primitive, so an unset value reads as 0 rather than null.
     */
    private int freeSeats;
    private boolean isDefault;
    private CachedImage image;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFreeSeats() {
        return freeSeats;
    }

    public void setFreeSeats(int freeSeats) {
        this.freeSeats = freeSeats;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setImage(CachedImage image) {
        this.image = image;
    }
}
