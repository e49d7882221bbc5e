package galnofen.android.core.services;

/**
 * Persisted one-time tasks: once finished, a task stays finished across restarts.
 */
public class CheckList {

    private final Store store;

    public CheckList(Store store) {
        this.store = store;
    }

    public boolean isTaskFinish(String task) {
        // Only the key's presence counts; the stored value is never read.
        return store.get(task, CheckList.class) != null;
    }

    public void finishTask(String task) {
        // Committed before returning, so the task stays finished even if the process dies right
        // after.
        store.save(task, Boolean.TRUE, CheckList.class, true);
    }
}
