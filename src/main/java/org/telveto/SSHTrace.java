/*
 * Command-line traceroute that takes the target host from the first argument. It probes up to 32
 * hops with a 2000 timeout value and 52-byte packets. It prints each hop in TTL order until the
 * first successful reply.
 */
package org.telveto;

import java.util.Iterator;
import java.util.TreeMap;

public class SSHTrace {

    public static void main(String[] args) {
        new SSHTrace(args);
    }

    SSHTrace(String[] args) {
        IcmpTraceRouteRequest request = new IcmpTraceRouteRequest();
        request.setHost(args[0]);
        request.setTtl(32);
        request.setTimeout(2000L);
        request.setPacketSize(52);
        IcmpTraceRouteResponse response = IcmpTraceRouteUtil.executeTraceRoute(request);
        TreeMap<Integer, IcmpPingResponse> responseMap = response.getTtlToResponseMap();
        Iterator<Integer> it = responseMap.keySet().iterator();
        while (it.hasNext()) {
            int ttl = it.next();
            IcmpPingResponse pingResponse = responseMap.get(ttl);
            String address = pingResponse.getHost();
            System.out.println("ccc " + pingResponse);
            if (pingResponse.getSuccessFlag()) {
                System.out.println("bbb " + ttl + " " + address + " rtt " + pingResponse.getRtt());
                // The first successful ping ends the listing, so later TTLs are not printed.
                break;
            } else {
                String error = pingResponse.getErrorMessage();
                // The match is case-insensitive, so any error that mentions a timeout prints only
                // the TTL and a fixed marker instead of the address and round-trip time.
                if (!error.toLowerCase().contains("timeout")) {
                    System.out.println(ttl + " " + address + " rtt " + pingResponse.getRtt() + " ");
                } else {
                    System.out.println(ttl + " 超时");
                }
            }
        }
    }
}
