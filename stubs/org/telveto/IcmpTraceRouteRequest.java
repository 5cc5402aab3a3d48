/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * a trace route request; the TTL is the highest hop probed.
 */
package org.telveto;

public class IcmpTraceRouteRequest extends IcmpPingRequest {
}
