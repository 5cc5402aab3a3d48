/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * each probe runs the system's ping (Linux iputils: ping -n -c 1 -W secs -t ttl -s size host) and
 * reads its output; the name is resolved first. An echo reply is a success; a reply from a router is a TTL exceeded (no
 * success, the router as host); no reply is a timeout; a ping that cannot start or reports an error
 * (such as a name that does not resolve) is a failure carrying that error.
 */
package org.telveto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcmpPingUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "icmp-ping");
        t.setDaemon(true);
        return t;
    });
    private static final Pattern REPLY = Pattern.compile("bytes from ([^:\\s]+).*?ttl=(\\d+).*?time=([\\d.]+)");
    private static final Pattern FROM = Pattern.compile("^From ([^\\s:]+)");

    public static IcmpPingRequest createIcmpPingRequest() {
        return new IcmpPingRequest();
    }

    /** Runs the probe on a pool thread; the callback is called exactly once. */
    public void executePingRequest(final IcmpPingRequest request, final AsyncCallback<IcmpPingResponse> callback) {
        POOL.execute(() -> {
            IcmpPingResponse response = executePingRequest(request);
            if (response.getThrowable() != null) {
                callback.onFailure(response.getThrowable());
            } else {
                callback.onSuccess(response);
            }
        });
    }

    public IcmpPingResponse executePingRequest(IcmpPingRequest request) {
        IcmpPingResponse response = new IcmpPingResponse();
        response.setTtl(request.getTtl());
        response.setSize(request.getPacketSize());
        List<String> cmd = new ArrayList<>(List.of("ping", "-n", "-c", "1",
                "-W", String.valueOf(Math.max(request.getTimeout(), 1) / 1000.0),
                "-s", String.valueOf(request.getPacketSize())));
        if (request.getTtl() > 0) {
            cmd.add("-t");
            cmd.add(String.valueOf(request.getTtl()));
        }
        long start = System.currentTimeMillis();
        try {
            // resolved here, once for concurrent probes of one name (the JDK shares the lookup)
            cmd.add(InetAddress.getByName(request.getHost()).getHostAddress());
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (!process.waitFor(request.getTimeout() + 3000, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                response.setErrorMessage("timeout");
                return response;
            }
            String output = read(process.getInputStream());
            int elapsed = (int) (System.currentTimeMillis() - start);
            for (String line : output.split("\n")) {
                Matcher reply = REPLY.matcher(line);
                if (reply.find()) {
                    response.setSuccessFlag(true);
                    response.setHost(reply.group(1));
                    response.setTtl(Integer.parseInt(reply.group(2)));
                    response.setRtt((int) Math.round(Double.parseDouble(reply.group(3))));
                    return response;
                }
                Matcher from = FROM.matcher(line);
                if (from.find()) {
                    response.setHost(from.group(1));
                    response.setRtt(elapsed);
                    response.setErrorMessage(line.substring(from.end()).replaceAll("icmp_seq=\\d+", "").trim());
                    return response;
                }
            }
            if (process.exitValue() == 1) {
                response.setErrorMessage("timeout");
            } else {
                response.setThrowable(new IOException(output.trim()));
            }
        } catch (IOException e) {
            response.setThrowable(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            response.setThrowable(e);
        }
        return response;
    }

    public static String formatResponse(IcmpPingResponse response) {
        if (response.getSuccessFlag()) {
            return "Reply from " + response.getHost() + ": bytes=" + response.getSize() + " time="
                    + response.getRtt() + "ms TTL=" + response.getTtl();
        }
        return "Error: " + response.getErrorMessage();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
