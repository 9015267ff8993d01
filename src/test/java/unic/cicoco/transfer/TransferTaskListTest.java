/*
 * Checks that TransferTaskList keeps its five per-state counts in step as member tasks change
 * state, and stops counting tasks that leave through remove, removeAll, set, the list iterator or
 * clear. Each Task's transmitter reports success, or failure 104, at once through the shared
 * callback. The callback forwards success to request() and failure to failed(), and records each
 * event in calls. The counts are read right after runToEnd, so the test needs the state change
 * done by then.
 */
package unic.cicoco.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ListIterator;

import org.junit.Test;

import unic.cicoco.transfer.task.TransferBlock;
import unic.cicoco.transfer.task.TransferTask;
import unic.cicoco.transfer.throwable.StopRequest;
import unic.cicoco.transfer.transmit.IStatusCallback;
import unic.cicoco.transfer.transmit.ITransmitter;
import unic.cicoco.transfer.transmit.SimpleTransmitter;
import unic.cicoco.transfer.transmit.TransmitterOptions;

/** The transfer state machine and the per-state counters of TransferTaskList. */
public class TransferTaskListTest {

    /** A task whose transmitter thread succeeds or fails at once, reporting through the options' callback. */
    static class Task extends TransferTask {
        final boolean succeed;
        final StringBuilder calls = new StringBuilder();
        SimpleTransmitter transmitter;

        Task(long id, boolean succeed) {
            super(block(id));
            this.succeed = succeed;
            // Field initializers run after super returns and before this body, so callback is
            // already built here though declared below. The same object is also given to each
            // transmitter's options.
            setCallback(callback);
        }

        final IStatusCallback callback = new IStatusCallback() {
            public void onStart() { calls.append("start "); }
            public void onProgress(float p, int size) { }
            public void onSuccess() { calls.append("success "); request(); }
            public void onFailed(int code) { calls.append("failed" + code + " "); failed(); }
            public void onPause() { calls.append("pause "); }
            public void onPending() { calls.append("pending "); }
        };

        @Override
        protected ITransmitter getTransmitter() {
            transmitter = new SimpleTransmitter(new TransmitterOptions.Builder().setStatusCallback(callback).build()) {
                @Override
                protected void transmit() {
                    try {
                        // If checkInterrput throws StopRequest, the failure is reported with the
                        // exception's stop status in place of 104.
                        checkInterrput();
                        if (succeed) callbackSuccess(); else callbackFailed(104);
                    } catch (StopRequest e) {
                        callbackFailed(e.getStopStatus());
                    }
                }
            };
            return transmitter;
        }

        void runToEnd() {
            start();
            transmitter.destroy();
        }

        private static TransferBlock block(long id) {
            TransferBlock b = new TransferBlock();
            b.TaskId = id;
            return b;
        }
    }

    /**
     * Joins the counts in the order pending, running, paused, finished, failed, so "1 0 0 1 1"
     * means one pending, one finished and one failed.
     */
    private static String counts(TransferTaskList l) {
        return l.pendingCount() + " " + l.runningCount() + " " + l.pauseCount() + " " + l.finishedCount() + " " + l.failedCount();
    }

    @Test
    public void countersFollowEveryTransition() {
        TransferTaskList list = new TransferTaskList();
        Task ok = new Task(1, true), bad = new Task(2, false), paused = new Task(3, true);
        list.addAll(Arrays.asList(ok, bad, paused));
        assertEquals("3 0 0 0 0", counts(list));

        ok.runToEnd();
        bad.runToEnd();
        assertEquals("start success ", ok.calls.toString());
        assertEquals("start failed104 ", bad.calls.toString());
        // ok finished and bad failed. paused has not run, so it is the one still pending, and
        // running is back to 0.
        assertEquals("1 0 0 1 1", counts(list));

        // a click before start pauses (the callback hears of it, no transmitter yet); a second click resumes
        paused.onBtnClick();
        // The first click moves paused from pending to paused. The second sends it back to
        // pending, not to running, as the calls string shows.
        assertEquals("0 0 1 1 1", counts(list));
        paused.onBtnClick();
        assertEquals("pause pending ", paused.calls.toString());
        assertEquals("1 0 0 1 1", counts(list));

        // terminal states ignore later events
        bad.start();
        ok.onBtnClick();
        // A failed task's state value is its failure code, 104, and it stays so after another
        // start.
        assertEquals(104, bad.getStateValue());
        assertEquals("1 0 0 1 1", counts(list));
    }

    @Test
    public void removedTasksNoLongerCount() {
        TransferTaskList list = new TransferTaskList();
        Task a = new Task(1, true), b = new Task(2, true), c = new Task(3, true), outsider = new Task(4, true);
        list.addAll(Arrays.asList(a, b, c));

        // a is taken out before it runs, so its success changes nothing: pending falls from 3 to 2
        // on the removal alone.
        list.remove(a);
        a.runToEnd();
        assertEquals("2 0 0 0 0", counts(list));

        // only members of the list are uncounted
        assertTrue(list.removeAll(Arrays.asList(b, outsider)));
        assertEquals("1 0 0 0 0", counts(list));

        // Only c is left, so set swaps c out for b. b is counted again as pending and c is not, so
        // c's pause leaves the counts unchanged.
        list.set(0, b);
        c.onBtnClick();
        assertEquals("1 0 0 0 0", counts(list));

        ListIterator<TransferTask> it = list.listIterator();
        it.next();
        // Removing through the list iterator uncounts b as well.
        it.remove();
        assertEquals("0 0 0 0 0", counts(list));

        // c, paused by its earlier click, is counted again on add. clear uncounts it, and the
        // click that follows changes nothing.
        list.add(c);
        list.clear();
        c.onBtnClick();
        assertEquals("0 0 0 0 0", counts(list));
    }
}
