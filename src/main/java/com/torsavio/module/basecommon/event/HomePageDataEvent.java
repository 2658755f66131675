package com.torsavio.module.basecommon.event;

/**
 * Posted when a push asks the home page to reload its data; it carries nothing.
 */
public final class HomePageDataEvent {

}
