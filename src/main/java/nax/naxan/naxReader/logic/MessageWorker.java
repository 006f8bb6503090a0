/*
 * Worker thread that takes web resources off owner.queue and passes each one to
 * FeedFetcher.fetchAndQueueLinks with the owner's cache directory and crawl depth. owner.completed
 * holds the items currently being fetched: an item enters it in the same locked step that polls
 * it, and leaves it in finally even when the fetch throws. A worker exits only when the queue is
 * empty and no item is in progress, and then wakes the others waiting on the queue. Otherwise an
 * idle worker waits on the queue for up to 10 seconds before checking again.
 */
package nax.naxan.naxReader.logic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

final class MessageWorker extends Thread {
    @SuppressWarnings({"CallToThreadDumpStack", "UseOfSystemOutOrSystemErr", "OverlyBroadCatchBlock"})
    public final void run() {
        WebResource m;
        while (true) {
            // Both locks, taken in this order, stop another worker from seeing an empty queue and
            // an empty set between the poll and the add.
            synchronized (owner.completed) {
                synchronized (owner.queue) {
                    m = (WebResource) owner.queue.poll();
                    if (m != null) {
                        owner.completed.add(m);
                    } else if (owner.completed.size() == 0) {
                        synchronized (owner.queue) {
                            owner.queue.notifyAll();
                        }
                        return;
                        //no more work!
                    }
                }
            }
            if (m != null) {
                //there is work
                try {
                    System.out.println("Thread " + threadId + " looks at something: " + m.absoluteUrl);
                    FeedFetcher.fetchAndQueueLinks(owner, m, owner.cacheDir, owner.crawlDepth, threadId);
                    //fetch the image or whatever
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    //Nicht reparabler Fehler
                    e.printStackTrace();
                } finally {
                    synchronized (owner.completed) {
                        owner.completed.remove(m);
                    }
                }
            } else {
                synchronized (owner.queue) {
                    try {
                        owner.queue.wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private FeedFetcher owner;
    private String threadId = UUID.randomUUID().toString();
    private int workerIndex;
    public MessageWorker(FeedFetcher owner, int workerIndex) {
        super();
        this.owner = owner;
        this.workerIndex = workerIndex;
    }
}
