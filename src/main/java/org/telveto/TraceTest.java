/*
 * Walks the hops the same way as the command-line tracer, but uses 64-byte packets. The target
 * host comes from the traceTest.host system property, defaulting to a fixed address. Each line
 * goes to the application log rather than standard output.
 */
package org.telveto;

import java.util.Iterator;
import java.util.TreeMap;

import seldanex.AppLog;

public class TraceTest {

    public static void main(String[] args) {
        new TraceTest();
    }

    TraceTest() {
        IcmpTraceRouteRequest request = new IcmpTraceRouteRequest();
        // The fixed address can be pointed elsewhere with -DtraceTest.host=...
        request.setHost(System.getProperty("traceTest.host", "203.0.113.10"));
        request.setTtl(32);
        request.setTimeout(2000L);
        request.setPacketSize(64);
        IcmpTraceRouteResponse response = IcmpTraceRouteUtil.executeTraceRoute(request);
        TreeMap<Integer, IcmpPingResponse> responseMap = response.getTtlToResponseMap();
        Iterator<Integer> it = responseMap.keySet().iterator();
        while (it.hasNext()) {
            int ttl = it.next();
            IcmpPingResponse pingResponse = responseMap.get(ttl);
            String address = pingResponse.getHost();
            // Keys are iterated in ascending TTL, so this stops at the nearest hop that answered
            // successfully.
            if (pingResponse.getSuccessFlag()) {
                AppLog.log("bbb " + ttl + " " + address + " rtt " + pingResponse.getRtt());
                break;
            } else {
                String error = pingResponse.getErrorMessage();
                // Failures that are not timeouts still log the reported address and round-trip
                // time.
                if (!error.toLowerCase().contains("timeout")) {
                    AppLog.log(ttl + " " + address + " rtt " + pingResponse.getRtt() + " ");
                } else {
                    AppLog.log(ttl + " 超时");
                }
            }
        }
    }
}
