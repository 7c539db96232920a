/*
 * Room DAO for Model rows keyed by number and Data rows keyed by image; each method is a blocking
 * call on the database.
 */
package com.daldenix.screencallerid.themecaller.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.server.Data;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface BlockModelDao {
    /**
     * REPLACE means inserting a row whose key already exists overwrites it instead of failing; the
     * list forms apply this per item.
     */
    @Insert(onConflict = REPLACE)
    void insert(Model model);

    @Insert(onConflict = REPLACE)
    void insertAll(List<Model> models);

    @Insert(onConflict = REPLACE)
    void insertPromoAll(List<Data> promodata);

    /**
     * Matches by the number key and returns how many rows changed, 0 if no row has that number.
     */
    @Update
    int update(Model model);

    @Query("SELECT * FROM Model")
    List<Model> findAll();
    @Query("SELECT * FROM Data")
    List<Data> findAllPromo();

    /**
     * Returns null when no row has that name and a single row when several do; getHistory runs the
     * same query but returns every match.
     */
    @Query("SELECT * FROM Model WHERE name = :name")
    Model find(String name);

    @Query("SELECT * FROM Model WHERE name = :name")
    List<Model> getHistory(String name);

    @Delete
    void delete(Model model);
    @Query("SELECT COUNT(*) FROM Model")
    int count();
}
