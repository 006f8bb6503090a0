/*
 * Starts seven UpdateWorker threads as soon as it is built: one with uiOnly set, one with
 * statusOnly set and five general ones. All seven share the pool's HashMap.
 */
package nax.naxan.naxReader.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class WorkerPool
{
    ArrayList threads = new ArrayList();
    HashMap map = new HashMap();

    public WorkerPool()
    {
        startThread(true, false, this.map);
        startThread(false, true, this.map);
        startThread(false, false, this.map);
        startThread(false, false, this.map);
        startThread(false, false, this.map);
        startThread(false, false, this.map);
        startThread(false, false, this.map);
    }

    public final void dispatch(WidgetConfig config)
    {
        // Looks for the first non-null worker, then calls the static UpdateWorker.enqueue with
        // only the config, so the worker found does not choose where the work goes. If the list is
        // empty the config is dropped.
        Iterator itr = this.threads.iterator();
        do
        {
            if (!itr.hasNext()) return;
            UpdateWorker task = (UpdateWorker)itr.next();
            if (task != null)
            {
                UpdateWorker.enqueue(config);
                break;
            }
        } while (true);
    }

    /**
     * The thread is started before it is added to the list, so dispatch sees only workers that are
     * already running.
     */
    public final void startThread(boolean uiOnly, boolean statusOnly, HashMap map)
    {
        UpdateWorker task = new UpdateWorker(uiOnly, statusOnly, map);
        task.start();
        this.threads.add(task);
    }
}
