package com.torsavio.module.basecommon.event;

/**
 * Final class with no members. It offers nothing to call.
 */
public final class EventHelper {

}
