/*
 * Room data access for autoprintdirs: read every row, insert one, and update or delete one matched
 * by its primary key id.
 */
package ru.a402d.autoprint.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ModelDir {
    @Query("SELECT * FROM autoprintdirs")
    List<EntityDir> getAll();

    @Insert
    void insert(EntityDir entity);

    @Update
    void update(EntityDir entity);

    @Delete
    void delete(EntityDir entity);
}
