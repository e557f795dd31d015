/*
 * Verbose progress output for synchronization: each operation's start and finish is printed as a
 * line to a PrintStream, standard output by default. The synchronizer asks it for a store listener
 * per partner type and gets one of two StoreNameListener instances, labelled desktop or mobile,
 * which print each created, deleted or updated record by name. BatchSynchronizer registers it only
 * when -v is given.
 */
package local.tomas.mobile.sync.batch;

import java.io.PrintStream;

import local.tomas.mobile.sync.synchronizer.PartnerType;
import local.tomas.mobile.sync.synchronizer.StoreListener;
import local.tomas.mobile.sync.synchronizer.SynchronizationListener;
import local.tomas.mobile.sync.synchronizer.SynchronizationParams;

public class NameListener implements SynchronizationListener {

    /**
     * Prints only the record name; the uid argument is ignored by all three callbacks.
     */
    private static class StoreNameListener implements StoreListener {

        private final PrintStream out;

        private final String type;

        public StoreNameListener(PrintStream out, String type) {
            this.out = out;
            this.type = type;
        }

        @Override
        public void created(String uid, String name) {
            out.println("created " + type + ": " + name);
        }

        @Override
        public void deleted(String uid, String name) {
            out.println("deleted " + type + ": " + name);
        }

        @Override
        public void updated(String uid, String name) {
            out.println("updated " + type + ": " + name);
        }

    }

    private final PrintStream out;

    private final StoreNameListener desktopListener;

    private final StoreNameListener mobileListener;

    public NameListener() {
        this(System.out);
    }

    /**
     * Both store listeners write to the same stream as the start and finish messages, so all lines
     * interleave in call order.
     */
    public NameListener(PrintStream out) {
        desktopListener = new StoreNameListener(out, "desktop");
        mobileListener = new StoreNameListener(out, "mobile");
        this.out = out;
    }

    @Override
    public void finished(String op, SynchronizationParams params) {
        out.println("finished " + op);
    }

    @Override
    public void started(String op, SynchronizationParams params) {
        out.println("started " + op);
    }

    /**
     * Any other value, including null, throws IllegalArgumentException.
     */
    @Override
    public StoreListener getStoreListener(PartnerType partnerType) {
        if (partnerType == PartnerType.DESKTOP) {
            return desktopListener;
        } else if (partnerType == PartnerType.MOBILE) {
            return mobileListener;
        } else {
            throw new IllegalArgumentException("bad partner type");
        }
    }

}
