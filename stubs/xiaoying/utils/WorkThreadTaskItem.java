package xiaoying.utils;

import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the xiaoying WorkThreadTaskItem (outside code that no registry serves): one task
 * for a WorkThread. waitDone blocks until the thread is done with a sync item.
 */
public class WorkThreadTaskItem {
    public int nTaskType = 0;
    public Object taskParamObj = null;
    public Object taskResultObj = null;
    public int nTaskResultCode = 0;
    public String strTag = null;

    private final boolean mSync;
    private final CountDownLatch mDone = new CountDownLatch(1);

    public WorkThreadTaskItem() {
        this(false);
    }

    public WorkThreadTaskItem(boolean sync) {
        mSync = sync;
    }

    public boolean isSyncTask() {
        return mSync;
    }

    /**
     * Returns at once for an async item.
     */
    public void waitDone() {
        if (!mSync) {
            return;
        }
        try {
            mDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void done() {
        mDone.countDown();
    }
}
