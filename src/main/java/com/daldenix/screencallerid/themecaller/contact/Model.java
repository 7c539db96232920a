package com.daldenix.screencallerid.themecaller.contact;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A contact with its own theme: theme is the drawable id of the thumbnail, themePosition the
 * theme's position, gifName the catalogue label of a downloaded theme.
 */
@Entity
public class Model {
    @PrimaryKey
    @NonNull
    private String number;
    private String name;
    private int theme;
    private int themePosition;
    private String gifName;

    @NonNull
    public String getNumber() {
        return number;
    }

    public void setNumber(@NonNull String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getThemePosition() {
        return themePosition;
    }

    public void setThemePosition(int themePosition) {
        this.themePosition = themePosition;
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }
}
