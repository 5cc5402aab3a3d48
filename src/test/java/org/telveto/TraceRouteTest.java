/*
 * Tests the trace-route code against loopback and an unresolvable name. The two command-line entry
 * points are judged by what they print to standard out, and the utility by the per-TTL map it
 * returns.
 */
package org.telveto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TraceRouteTest {

    /**
     * Swaps System.out for an in-memory stream while run executes and restores it in finally, even
     * if run throws, so later tests print normally.
     */
    private static String captureOut(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void sshTracePrintsTheRouteToLoopback() {
        String out = captureOut(() -> SSHTrace.main(new String[] { "127.0.0.1" }));
        assertTrue(out.contains("bbb 1 127.0.0.1 rtt"), out);
    }

    @Test
    void traceTestTracesTheHostItsSettingNames() {
        // The property is cleared in finally so it can't leak into other tests.
        System.setProperty("traceTest.host", "127.0.0.1");
        try {
            String out = captureOut(() -> TraceTest.main(new String[0]));
            assertTrue(out.contains("bbb 1 127.0.0.1 rtt"), out);
        } finally {
            System.clearProperty("traceTest.host");
        }
    }

    @Test
    void routeToLoopbackEndsInASuccessfulHop() {
        IcmpTraceRouteRequest request = new IcmpTraceRouteRequest();
        request.setHost("127.0.0.1");
        request.setTtl(3);
        request.setTimeout(1000);
        IcmpTraceRouteResponse response = IcmpTraceRouteUtil.executeTraceRoute(request);
        // With TTL 3 the map holds three entries, and its last entry must be the loopback reply.
        assertEquals(3, response.getTtlToResponseMap().size());
        IcmpPingResponse last = response.getTtlToResponseMap().lastEntry().getValue();
        assertTrue(last.getSuccessFlag());
        assertEquals("127.0.0.1", last.getHost());
    }

    @Test
    void unresolvableHostGivesFailedHopsWithTheirError() {
        IcmpTraceRouteRequest request = new IcmpTraceRouteRequest();
        request.setHost("no-such-host.invalid");
        request.setTtl(2);
        request.setTimeout(1000);
        Map<Integer, IcmpPingResponse> map = IcmpTraceRouteUtil.executeTraceRoute(request).getTtlToResponseMap();
        assertEquals(2, map.size());
        for (IcmpPingResponse hop : map.values()) {
            assertFalse(hop.getSuccessFlag());
            assertTrue(hop.getErrorMessage().contains("no-such-host.invalid"), hop.getErrorMessage());
            // The error must name the host and must not read as a timeout, which tells a failed
            // lookup apart from an unanswered hop.
            assertFalse(hop.getErrorMessage().toLowerCase().contains("timeout"));
        }
        String out = captureOut(() -> SSHTrace.main(new String[] { "no-such-host.invalid" }));
        assertTrue(out.contains("32 null rtt 0"), out);
    }
}
