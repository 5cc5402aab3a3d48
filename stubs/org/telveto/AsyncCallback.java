/*
 * Stand-in for the ICMP library the program names under org.telveto (not served by any registry):
 * the result callback of an asynchronous ping. See IcmpPingUtil.
 */
package org.telveto;

public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
