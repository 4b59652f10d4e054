/*
 * Room entity for one watched folder, stored in table autoprintdirs with a unique index on path.
 * Because of that index, inserting a second row with an existing path fails under Room's default
 * abort strategy.
 */
package ru.a402d.autoprint.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One watched directory. Screens pass it as the "EntityDir" extra.
 */
@Entity(tableName = "autoprintdirs", indices = {@Index(value = {"path"}, unique = true)})
public class EntityDir implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String path;

    // The Java field is name, but the column is comment, so raw SQL must use comment.
    @ColumnInfo(name = "comment")
    public String name;

    public boolean on_off;

    @ColumnInfo(name = "close_write")
    public boolean eventCloseWrite;

    @ColumnInfo(name = "move_to")
    public boolean eventMoveTo;

    @ColumnInfo(name = "start_with")
    public String maskStartWith;
}
