/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * the answers of a trace route, by TTL.
 */
package org.telveto;

import java.util.TreeMap;

public class IcmpTraceRouteResponse {

    private TreeMap<Integer, IcmpPingResponse> ttlToResponseMap;

    public TreeMap<Integer, IcmpPingResponse> getTtlToResponseMap() {
        return ttlToResponseMap;
    }

    public void setTtlToResponseMap(TreeMap<Integer, IcmpPingResponse> ttlToResponseMap) {
        this.ttlToResponseMap = ttlToResponseMap;
    }
}
