package com.torsavio.module.basecommon.event;

/**
 * Posted when a system message arrives by push; it carries nothing.
 */
public final class SystemMessageEvent {

}
