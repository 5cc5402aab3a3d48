/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * the answer to one probe. A success carries the replying host; a TTL exceeded carries the router
 * that answered; a timeout carries no host and the error message "timeout".
 */
package org.telveto;

public class IcmpPingResponse {

    private boolean successFlag;
    private String host;
    private int rtt;
    private int ttl;
    private int size;
    private String errorMessage;
    private Throwable throwable;

    public boolean getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(boolean successFlag) {
        this.successFlag = successFlag;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Never null on failure: falls back to the throwable. */
    public String getErrorMessage() {
        if (errorMessage == null && throwable != null) {
            return throwable.toString();
        }
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "IcmpPingResponse [successFlag=" + successFlag + ", host=" + host + ", rtt=" + rtt
                + ", ttl=" + ttl + ", size=" + size + ", errorMessage=" + getErrorMessage() + "]";
    }
}
