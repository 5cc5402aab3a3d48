// Stand-in for JediTerm (not served): reports when a connector's shell ends.
package com.jediterm.terminal;

import com.google.common.base.Predicate;
import java.util.concurrent.ExecutorService;

public class TtyConnectorWaitFor {

    private volatile Predicate<Integer> terminationCallback;

    public TtyConnectorWaitFor(final TtyConnector connector, ExecutorService executor) {
        executor.execute(new Runnable() {
            public void run() {
                int status;
                try {
                    status = connector.waitFor();
                } catch (InterruptedException e) {
                    return;
                }
                Predicate<Integer> callback = terminationCallback;
                if (callback != null) {
                    callback.apply(status);
                }
            }
        });
    }

    public void setTerminationCallback(Predicate<Integer> callback) {
        this.terminationCallback = callback;
    }
}
