/*
 * Room database over the EntityDir table at schema version 1, exposing its DAO.
 */
package ru.a402d.autoprint.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EntityDir.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ModelDir dirDao();
}
