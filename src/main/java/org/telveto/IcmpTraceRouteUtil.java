/*
 * Runs a traceroute by sending one ICMP ping for each TTL from 1 up to a limit, each using the
 * request's host, packet size and timeout. Each ping reports through a callback. The callback
 * stores the result, or a failed response carrying the throwable, under its TTL in a shared sorted
 * map, then counts down a latch sized to the number of pings. The caller blocks on the latch and
 * gets back the map, ordered by hop, wrapped in a trace route response.
 */
package org.telveto;

import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import seldanex.AppLog;

/**
 * 
 * Trace route by Java Code.
 *
 */
public class IcmpTraceRouteUtil {
    /**
     * Execute trace route.
     *
     * @param request trace route request.
     * @return trace route response.
     */
    public static IcmpTraceRouteResponse executeTraceRoute(IcmpTraceRouteRequest request) {
        int requestTtl = request.getTtl();
        // A non-positive TTL falls back to 30 hops, so a request with TTL 0 sends 30 pings and one
        // with TTL 32 sends 32.
        int maxTtl = requestTtl > 0 ? requestTtl : 30;
        // The latch count has to equal the number of pings sent, because each callback counts down
        // exactly once.
        final CountDownLatch countDownLatch = new CountDownLatch(maxTtl);
        // create a tree map to hold the responses. The tree map maps ttl to ping responses.
        final TreeMap<Integer, IcmpPingResponse> ttlToResponseMap = new TreeMap<Integer, IcmpPingResponse>();

        for (int ttl = 1; ttl <= maxTtl; ttl++) {

            final int finalTtl = ttl;
            final AsyncCallback<IcmpPingResponse> asyncCallback = new AsyncCallback<IcmpPingResponse>() {

                @Override
                public void onSuccess(IcmpPingResponse response) {
                    // TreeMap is not thread-safe, so every write is locked on the map itself in
                    // case callbacks run on other threads.
                    synchronized (ttlToResponseMap) {
                        AppLog.log("onSuccess " + response);
                        ttlToResponseMap.put(finalTtl, response);
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AppLog.log("onFailure ");
                    // A failure still gets an entry, so every TTL appears in the returned map.
                    IcmpPingResponse response = new IcmpPingResponse();
                    response.setSuccessFlag(false);
                    response.setThrowable(throwable);
                    synchronized (ttlToResponseMap) {
                        ttlToResponseMap.put(finalTtl, response);
                    }
                    countDownLatch.countDown();
                }
            };

            IcmpPingRequest icmpPingRequest = IcmpPingUtil.createIcmpPingRequest();
            icmpPingRequest.setHost(request.getHost());
            icmpPingRequest.setPacketSize(request.getPacketSize());
            icmpPingRequest.setTtl(ttl);
            icmpPingRequest.setTimeout(request.getTimeout());
            IcmpPingUtil icmpPingUtil = new IcmpPingUtil();
            icmpPingUtil.executePingRequest(icmpPingRequest, asyncCallback);
        }

        try {
            // Waits until every TTL has reported, because the map is complete only after that.
            countDownLatch.await();
            IcmpTraceRouteResponse response = new IcmpTraceRouteResponse();
            response.setTtlToResponseMap(ttlToResponseMap);
            return response;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the exception, so callers can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
