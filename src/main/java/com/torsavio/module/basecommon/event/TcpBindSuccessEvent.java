package com.torsavio.module.basecommon.event;

/**
 * Posted when the TCP link is bound; it carries nothing.
 */
public final class TcpBindSuccessEvent {

}
