/*
 * Per-task data whose TaskId labels the task in logs and listener callbacks.
 */
package unic.cicoco.transfer.task;

public class TransferBlock {
    public long TaskId;

}
