package com.torsavio.module.basecommon.event;

/**
 * Has no members. It holds no events or listeners.
 */
public class EventManager {

}
