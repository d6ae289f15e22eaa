/*
 * Thread-safe FIFO of update tasks in which getTask only peeks at the head. A task leaves only
 * through removeTask, matched by identity since UpdateTask keeps Object's equals, or through
 * clear.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdateTaskQueue {
    private ConcurrentLinkedQueue<UpdateTask> mTaskQueue;

    public UpdateTaskQueue() {
        mTaskQueue = new ConcurrentLinkedQueue<UpdateTask>();
    }

    public void AddTask(UpdateTask task) {
        mTaskQueue.add(task);
    }

    public void removeTask(UpdateTask task) {
        mTaskQueue.remove(task);
    }

    public UpdateTask getTask() {
       return mTaskQueue.peek();
    }

    public boolean isEmpty() {
        return mTaskQueue.isEmpty();
    }

    public void clear() {
        mTaskQueue.clear();
    }
}
