package xiaoying.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stands in for the xiaoying WorkThread (outside code that no registry serves): a named thread
 * with its own Looper that runs the queued task items in order through its callback.
 */
public class WorkThread extends HandlerThread {
    /**
     * Sent to onEvent for an item whose onClearTask threw, or that the thread dropped.
     */
    private static final int EVENT_TASK_FAILED = -5;

    public interface WorkThreadCB {
        void onEvent(int nEventID, int wParam, int lParam, WorkThreadTaskItem obj) throws Exception;

        void onClearTask(WorkThreadTaskItem obj) throws Exception;
    }

    private final WorkThreadCB mCB;
    private final LinkedList<WorkThreadTaskItem> mPending = new LinkedList<WorkThreadTaskItem>();
    private Handler mHandler = null;
    private int mOSPriority = 0;
    private volatile boolean mInterrupted = false;

    public WorkThread(WorkThreadCB cb, String name) {
        super(name);
        mCB = cb;
    }

    public void setOSThreadPriority(int priority) {
        mOSPriority = priority;
    }

    /**
     * The thread waits on its Looper whatever the mode.
     */
    public void setIdleMode(int mode) {
    }

    @Override
    protected void onLooperPrepared() {
        Process.setThreadPriority(mOSPriority);
    }

    /**
     * Queues the item behind the ones already queued. After interrupt the item is failed at once.
     */
    public void addTask(String tag, WorkThreadTaskItem item) {
        item.strTag = tag;
        synchronized (mPending) {
            if (!mInterrupted) {
                if (null == mHandler) {
                    mHandler = new Handler(getLooper());
                }
                mPending.add(item);
                mHandler.post(this::runNext);
                return;
            }
        }
        fail(item);
    }

    private void runNext() {
        WorkThreadTaskItem item;
        synchronized (mPending) {
            item = mPending.poll();
        }
        if (null == item) {
            return;
        }
        try {
            mCB.onClearTask(item);
            item.done();
        } catch (Throwable e) {
            LogUtils.e(getName(), "task " + item.strTag + " failed: " + e);
            fail(item);
        }
    }

    private void fail(WorkThreadTaskItem item) {
        try {
            mCB.onEvent(EVENT_TASK_FAILED, 0, 0, item);
        } catch (Throwable e) {
            LogUtils.e(getName(), "onEvent failed: " + e);
        }
        item.done();
    }

    /**
     * Ends the thread: the Looper quits, and each item still queued is failed instead of run.
     */
    @Override
    public void interrupt() {
        List<WorkThreadTaskItem> dropped;
        synchronized (mPending) {
            mInterrupted = true;
            dropped = new ArrayList<WorkThreadTaskItem>(mPending);
            mPending.clear();
        }
        quit();
        for (WorkThreadTaskItem item : dropped) {
            fail(item);
        }
    }

    @Override
    public boolean isInterrupted() {
        return mInterrupted || super.isInterrupted();
    }
}
