/*
 * Room access to t_tcp_msg. getAll returns every cached report, oldest fix first. insert replaces
 * any row with the same locationTime, and a row is deleted by that key.
 */
package com.torsavio.module.basecommon.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.torsavio.module.basecommon.entity.TcpMsgEntity;

import java.util.List;

@Dao
public interface TcpMsgDao {
    @Query("SELECT * FROM t_tcp_msg ORDER BY locationTime")
    List<TcpMsgEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TcpMsgEntity entity);

    @Query("DELETE FROM t_tcp_msg WHERE locationTime = :locationTime")
    void deleteByLocationTime(long locationTime);
}
