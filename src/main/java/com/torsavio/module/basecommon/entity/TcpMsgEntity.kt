package com.torsavio.module.basecommon.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

// An in-service location report whose send failed, kept until it is resent: msg is its JSON,
// location "lat,lon"; one row per location fix
@Entity(tableName = "t_tcp_msg")
class TcpMsgEntity(val msg: String, @PrimaryKey val locationTime: Long, val location: String)
