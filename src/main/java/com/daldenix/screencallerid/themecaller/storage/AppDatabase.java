/*
 * Room database over the Model and Data tables at schema version 1, with schema export off; its
 * one DAO is blockModelDao.
 */
package com.daldenix.screencallerid.themecaller.storage;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.server.Data;

@Database(entities = {Model.class, Data.class},exportSchema = false,version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BlockModelDao blockModelDao();
}
