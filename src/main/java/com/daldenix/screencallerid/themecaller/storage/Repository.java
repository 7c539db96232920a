/*
 * Holds one Room database for the whole app inside an enum singleton and forwards each call to its
 * BlockModelDao. init must run before any other method except isNull, since all of them
 * dereference roomDB; isNull lets callers check whether that has happened.
 */
package com.daldenix.screencallerid.themecaller.storage;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.server.Data;

import java.util.List;

public enum Repository {
    INSTANCE;

    private static final String TAG = Repository.class.getName();
    private static final String DATABASE_NAME = "DATABASE_NAME";
    private AppDatabase roomDB;

    /**
     * Each call builds a new database object and replaces the previous one. Main-thread queries
     * are allowed so the blocking DAO calls work from the UI thread; on a schema version change
     * with no migration, tables are dropped and recreated, losing stored rows.
     */
    public void init(Context context) {
        roomDB = Room
                .databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public void saveTrack(Model json) {
        roomDB.blockModelDao().insert(json);
    }

    public void saveTrack(List<Model> json) {
        roomDB.blockModelDao().insertAll(json);
    }

    public void savePromoImages(List<Data> json) {
        roomDB.blockModelDao().insertPromoAll(json);
    }

    public boolean isNull() {
        return roomDB == null;
    }

    public void insertTrack(Model model) {
        try {
        roomDB.blockModelDao().insert(model);
        }catch (Exception ex){

        }
    }

    public List<Model> getHistory(String number) {
        return roomDB.blockModelDao().getHistory(number);
    }

    public List<Model> findAll() {
        return roomDB.blockModelDao().findAll();
    }

    public List<Data> findAllPromo() {
        return roomDB.blockModelDao().findAllPromo();
    }

    public int countTrackInfos() {
        return roomDB.blockModelDao().count();
    }

    /**
     * Returns nothing even though the DAO reports how many rows changed, so an update of an
     * unknown number passes silently.
     */
    public void updateTrack(Model trackInfo) {
        roomDB.blockModelDao().update(trackInfo);
    }

    public void deleteTrack(Model trackInfo) {
        roomDB.blockModelDao().delete(trackInfo);
    }
    /**
     * Forwards to the DAO's find, which matches this value against the name column and returns
     * null when no row matches.
     */
    public Model find(String name){
        return roomDB.blockModelDao().find(name);
    }
}
