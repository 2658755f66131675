package com.torsavio.module.basecommon.event;

/**
 * Final class with no members. It defines no constants yet.
 */
public final class EventConstants {

}
