/*
 * Empty base type with no fields or methods, so it carries no state.
 */
package com.torsavio.module.basecommon.event;

public class EventBase {

}
