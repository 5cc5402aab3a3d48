/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * one ping probe. A TTL of 0 leaves the system's default.
 */
package org.telveto;

public class IcmpPingRequest {

    private String host;
    private int packetSize = 32;
    private int ttl;
    private long timeout = 1000;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
