package com.torsavio.module.basecommon.event;

/**
 * Posted when a push asks for a forced app update; it carries nothing.
 */
public class ForceUpdateEvent {

}
