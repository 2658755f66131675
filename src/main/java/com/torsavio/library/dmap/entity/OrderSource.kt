package com.torsavio.library.dmap.entity

/** Where an order comes from; its ordinal is the order type given to navigation. */
enum class OrderSource { DIDI, THIRD }
