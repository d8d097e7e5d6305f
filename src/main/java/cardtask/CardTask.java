package cardtask;

/**
 * A piece of card work that its screen may abandon: once cancelled it reports so, and its owner
 * drops any result it still delivers.
 */
public class CardTask {

    /**
     * Volatile, so a cancel from one thread is seen by the thread doing the work.
     */
    private volatile boolean canceled;

    public void cancel() {
        // One way: nothing here resets it.
        canceled = true;
    }
}
