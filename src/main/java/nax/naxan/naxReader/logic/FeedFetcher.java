package nax.naxan.naxReader.logic;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.Vector;

public final class FeedFetcher {
	LinkedList<WebResource> queue = new LinkedList<WebResource>();
	LinkedList<WebResource> completed = new LinkedList<WebResource>();

	private WebResource currentJob;
	
	private Vector<MessageWorker> workers = new Vector<MessageWorker>();

	public int crawlDepth = 1;

	boolean allowExternalPages = true;
	
	File cacheDir;

	private String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	
	/**
	 * Blocks the caller until all six workers have ended, then saves the root resource. Each call
	 * replaces currentJob and cacheDir, so calls on one instance must not overlap.
	 */
	public final WebResource startFetch(String url, File cacheDir) throws IOException {
		this.cacheDir = cacheDir;
		currentJob = new WebResource();
		currentJob.absoluteUrl = url;
		currentJob.reference = url;
		// The root is queued before any worker starts, so the first worker to take from the queue
		// finds work.
		synchronized (queue) {
			queue.add(currentJob);
			queue.notify();
		}
		int poolSize = 6;
		for (int i = 0; i < poolSize; i++) {
			MessageWorker w = new MessageWorker(this, i);
			w.start();
			workers.add(w);
		}
		for (MessageWorker worker : workers) {
			try {
				// An interrupt ends the wait with an error, so saveRewritten never runs while a
				// worker is still fetching.
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new InterruptedIOException();
			}
		}
		if (WebResource.httpClient != null) {
			synchronized (WebResource.class) {
			}
		}
		// Runs only after the joins, so every queued child has been handled first.
		currentJob.saveRewritten();
		return currentJob;
	}

	/**
	 * Fetches the given resource and queues every resource it links to.
	 */
	static void fetchAndQueueLinks(FeedFetcher fetcher, WebResource resource, File cacheDir, int crawlDepth, String threadName) throws IOException {
		// Children are read only after fetch returns, so the links come from the fetched content.
		resource.download(cacheDir, crawlDepth, fetcher.allowExternalPages, threadName);
		for (WebResource child : resource.getChildren()) {
			// The lock is taken once per child, and notify wakes one waiting worker for each child
			// added.
			synchronized (fetcher.queue) {
				fetcher.queue.add(child);
				fetcher.queue.notify();
			}
		}
	}
	
}
