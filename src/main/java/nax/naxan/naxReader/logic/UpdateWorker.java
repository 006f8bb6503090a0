package nax.naxan.naxReader.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.source.PluginRegistry;
import nax.naxan.naxReader.logic.ui.WidgetStyler;

/**
 * Der UpdateWorker ist im Prinzip ein Thread, der darauf wartet, dass einer seiner Gefaehrten 
 * etwas in der ToDo-Liste hinterlegt. Dann wrd das ToDo abgearbeitet (z.B. Feed abholen, 
 * Widget-UI updaten, usw.) Die aktiven Worker jedes Widgets werden in einer HashTable hinterlegt.
 * Das Hinterlegen und Entfernen der Worker findet an zwei Stellen statt: einmal beim Start
 * eines Todo's, und einmal beim Beenden. Erst wenn der Worker nirgendwo mehr ToDo's abarbeitet, 
 * wird das Widget zurueckgesetzt.
 */
final class UpdateWorker extends Thread {

	/**
	 * Set only by shutdown, under the queue lock; the run loop and the per-article loops of
	 * downloadImages and resolveLinks check it and end early.
	 */
	private boolean stopped = false;
	/** The enqueue count this worker last saw in takeNext, under the queue lock. */
	private int seenEnqueued = 0;
	public boolean uiOnly = false;
	public boolean statusOnly = false;

	/**
	 * The workers map is shared by reference with the other workers built from it, and every
	 * access to it synchronizes on the map itself.
	 */
	public UpdateWorker(boolean uiOnly, boolean statusOnly, HashMap workers) {
		this.workersByWidget = workers;
		this.uiOnly = uiOnly;
		this.statusOnly = statusOnly;
	}

	private HashMap<Integer, ArrayList<UpdateWorker>> workersByWidget;

	private static HashMap<Integer, ArrayList<FeedItem>> statusByWidget = new HashMap<Integer, ArrayList<FeedItem>>();
	/**
	 * Scroll index per widget; the scroll and cache actions create it at 0 and change it only
	 * while holding the entryCache lock.
	 */
	private static HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
	/**
	 * Articles shown per widget; the scroll-cache refresh keeps the same list object and refills
	 * it in place.
	 */
	private static HashMap<Integer, ArrayList<Article>> entryCache = new HashMap<Integer, ArrayList<Article>>();
	/**
	 * Id of the refresh run in progress per widget; set by updateWidget and removed by
	 * resetWidget, so its presence means a run has not finished.
	 */
	private static HashMap<Integer, UUID> widgetUuids = new HashMap<Integer, UUID>();

	/**
	 * Rank of each status label resource; the status action shows the entry with the lowest rank,
	 * so data refresh outranks images, images outrank link preloading, and the empty label ranks
	 * last.
	 */
	private static HashMap<Integer, Integer> phaseOrder = new HashMap<Integer, Integer>();
	
	/**
	 * Keeps refreshFeed on different workers from interleaving the read, store and sync of feed
	 * messages.
	 */
	private static Object feedLock = new Object();
	
	static {
		phaseOrder.put(R.string.refreshingdata, 0);
		phaseOrder.put(R.string.refreshingimages, 1);
		phaseOrder.put(R.string.preloadLinks, 2);
		phaseOrder.put(R.string.empty, 3);
	}

	private static ArrayList<WidgetConfig> queue = new ArrayList<WidgetConfig>();
	private static int enqueued = 0;

	public static void enqueue(WidgetConfig todo) {
		synchronized (queue) {
			enqueued++;
			queue.add(todo);
			queue.notify();
		}
	}

	private WidgetConfig takeNext() {
		WidgetConfig next = null;
		synchronized (queue) {
			seenEnqueued = enqueued;
			// Suche nach der naechsten ToDo, die wir bearbeiten wollen, und loesche diese danach.
			
			for(final WidgetConfig tmp : queue) {				
				if(uiOnly) {
					// Bei UI-Only muessen wir nach den richtigen Aktionen suchen...
					if(tmp.action == TodoAction.TODO_ACTION_SCROLLDOWN
							|| tmp.action == TodoAction.TODO_ACTION_SCROLLUP
							|| tmp.action == TodoAction.TODO_ACTION_FILTER_CATEGORY
							|| tmp.action == TodoAction.TODO_ACTION_OPENLINK) {
						next=tmp; break;
					}
				} else if(statusOnly) {
					if(tmp.action == TodoAction.TODO_SET_STATUS) {
						next=tmp; break;
					}
				} else {
					// Ohne jedes UI-only-Flag kommt einfach das erstbeste 
					next=tmp;
					break;
				}
				// Ansonsten ggf. die Queue benachrichtigen
				queue.notifyAll();
			}

			queue.remove(next);
			
			return next;
		}
	}

	/**
	 * Setting the flag under the queue lock means this worker cannot sit between its stopped check
	 * and its wait; notifyAll wakes it, and the other workers simply loop back to takeNext.
	 */
	public final void shutdown() {
		synchronized (queue) {
			stopped = true;
			queue.notifyAll();
		}
	}

	public final void run() {
		Looper.prepare();
		while (!stopped) {
			WidgetConfig what = takeNext();

			if (what != null) {
				try {
						// The worker registers as busy on the widget before acting, so
						// updateWidget and the finally blocks of other workers see the widget in
						// use for the whole action.
						synchronized (workersByWidget) {
							if (!workersByWidget.containsKey(what.widgetId)) {
								workersByWidget.put(what.widgetId,
										new ArrayList<UpdateWorker>());
							}
							workersByWidget.get(what.widgetId).add(this);
						}

						if (what.action.equals(TodoAction.TODO_ACTION_UPDATEWIDGET)) {
							// Locks on the interned string of the widget, so a second update of the
							// same widget waits for this one.
							synchronized (("AppWidgetUpdateLock" + what.widgetId).intern()) {
								updateWidget(what.context, what.widgetId, what.configurator);
							}
						} else if (what.action.equals(TodoAction.TODO_ACTION_UPDATEFEED)) {
							refreshFeed(what.uuid, what.context, what.widgetId,
									what.configurator, what.feed, what.progress);
						} else if (what.action.equals(TodoAction.TODO_ACTION_MARKALLASREAD)) {
							MessageSync.refreshMessages(what.context,
									what.configurator, what.widgetId);
						} else if (what.action.equals(TodoAction.TODO_ACTION_OPENLINK)) {
							MessageSync.openLinks(what.context, what.widgetId,
									what.index, what.configurator);
						} else if (what.action.equals(TodoAction.TODO_ACTION_CLEARMESSAGES)) {
							MessageSync.deleteMessages(what.context,
									what.widgetId, what.title, 5);
						} else if(what.action.equals(TodoAction.TODO_ACTION_LOADIMAGES)) {
							// Image stage: a start status is enqueued, images are cached, and the
							// finally block enqueues a finish status under the same random label,
							// which replaces the start entry even when the download throws or
							// stops early.
							UUID iuuid = what.uuid;
							Context ictxt = what.context;
							int iwidgetId = what.widgetId;
							ConfiguratorWidget iconfig = what.configurator;
							Feed ifeed = what.feed;
							SizeNode isn = what.progress;
							
							// The status label marks this phase's status entry, so the start and
							// finish status updates replace each other rather than pile up.
							UUID statusLabel = UUID.randomUUID();
														
							try {
								final WidgetConfig todo = new WidgetConfig(iwidgetId, TodoAction.TODO_SET_STATUS, ictxt, iconfig);
								todo.statusEntry = new FeedItem(iuuid, statusLabel.toString(), R.string.refreshingimages, ifeed.displayName, isn);
								
								enqueue(todo);
								
								downloadImages(iuuid, ictxt, iwidgetId, iconfig, ifeed, statusLabel.toString(), isn);
							} finally {
								final WidgetConfig todo = new WidgetConfig(iwidgetId, TodoAction.TODO_SET_STATUS, ictxt, iconfig);
								// Consuming the whole node first lets the status action count this
								// stage as done, so the widget's progress can still reach its
								// total after an early return or an exception.
								isn.markAllConsumed();
								todo.statusEntry = new FeedItem(iuuid, statusLabel.toString(), isn);
								enqueue(todo);
							}
						} else if(what.action.equals(TodoAction.TODO_ACTION_PRELOADLINKS)) {
							// Link stage, run like the image stage: start status, preloading, then
							// a finish status with the same label and the node fully consumed.
							UUID iuuid = what.uuid;
							Context ictxt = what.context;
							int iwidgetId = what.widgetId;
							ConfiguratorWidget iconfig = what.configurator;
							Feed ifeed = what.feed;
							SizeNode isn = what.progress;
							
							UUID statusLabel = UUID.randomUUID();
														
							try {
								final WidgetConfig todo = new WidgetConfig(iwidgetId, TodoAction.TODO_SET_STATUS, ictxt, iconfig);
								todo.statusEntry = new FeedItem(iuuid, statusLabel.toString(), R.string.preloadLinks, ifeed.displayName, isn);
								
								enqueue(todo);
								
								resolveLinks(iuuid, ictxt, iwidgetId, iconfig, ifeed, statusLabel.toString(), isn);
							} finally {
								final WidgetConfig todo = new WidgetConfig(iwidgetId, TodoAction.TODO_SET_STATUS, ictxt, iconfig);
								isn.markAllConsumed();
								todo.statusEntry = new FeedItem(iuuid, statusLabel.toString(), isn);
								enqueue(todo);
							}
						} else if (what.action.equals(TodoAction.TODO_ACTION_FILTER_CATEGORY)) {
							// Steps the category filter through the loaded list by what.index,
							// wrapping at both ends; an unknown current filter starts from the
							// root category's position.
							synchronized(entryCache) {
								ArrayList<Category> cats = WidgetUtils.loadCategories(what.context,
										what.widgetId, what.configurator);
								
								int thisIndex = -1;
								for(int i=0; i < cats.size(); i++)
									if(cats.get(i).categoryId.equals(what.configurator.categoryFilter)) { thisIndex = i; break; }
								
								if(thisIndex == -1) thisIndex = cats.indexOf(Category.getRoot());
								
								// Example with 5 categories: current at 4 and index 1 gives 5,
								// which wraps to 0; current at 0 and index -1 gives -1, which
								// wraps to 4.
								thisIndex += what.index;

								if (thisIndex >= cats.size())
									thisIndex -= cats.size();
								if (thisIndex < 0)
									thisIndex += cats.size();

	                            // Handles offsets that one wrap cannot fix: with 3 categories,
	                            // current 0 and index 7, the first wrap gives 4 and the modulo
	                            // gives 1.
	                            if (thisIndex < 0 | thisIndex >= cats.size())
	                                thisIndex = (thisIndex + cats.size()) % cats.size();
	                            
	                            // The new filter is saved before the captions are redrawn, and the
	                            // progress indicator stays up while MessageSync applies the
	                            // filter.
	                            what.configurator.categoryFilter = cats.get(thisIndex).categoryId;
	                            what.configurator.save(what.context, what.widgetId);
								
	                            WidgetStyler.create(what.widgetId, what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
								    .updateCaptions()
								    .showProgress()
								    .pushUpdate();
							
								MessageSync.updateCategoryFilter(what.context,
										what.widgetId, what.configurator);
	                            
								WidgetStyler.create(what.widgetId, what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
    							    .hideProgress()
    							    .pushUpdate();
							}
						} else if (what.action.equals(TodoAction.TODO_ACTION_SCROLLUP)) {
							synchronized(entryCache) {
								if (!entryCache.containsKey(what.widgetId)) {
									entryCache.put(what.widgetId, new ArrayList<Article>());
								}
								if (!positions.containsKey(what.widgetId)) {
									positions.put(what.widgetId, 0);
								}
								// The stored position, a step of -1 and the cached article count
								// go to WidgetUtils.clampIndex, whose result becomes the new
								// position; scroll down passes 1 and a cache refresh passes 0.
								positions.put(what.widgetId, WidgetUtils.clampIndex(positions.get(what.widgetId), -1, entryCache.get(what.widgetId).size()));

								WidgetStyler.create(what.widgetId,
										what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
										.pushUpdate();
							}
						} else if (what.action.equals(TodoAction.TODO_ACTION_SCROLLDOWN)) {
							synchronized(entryCache) {
								if (!entryCache.containsKey(what.widgetId)) {
									entryCache.put(what.widgetId, new ArrayList<Article>());
								}
								if (!positions.containsKey(what.widgetId)) {
									positions.put(what.widgetId, 0);
								}
								positions.put(what.widgetId, WidgetUtils.clampIndex(positions.get(what.widgetId), 1, entryCache.get(what.widgetId).size()));
								
								WidgetStyler.create(what.widgetId, what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
								    .pushUpdate();
							}							
						} else if (what.action.equals(TodoAction.TODO_REFRESH_SCROLLCACHE)) {
							synchronized(entryCache) {
								if (!entryCache.containsKey(what.widgetId)) {
									entryCache.put(what.widgetId, new ArrayList<Article>());
								}
							
								ArrayList<Article> content = entryCache.get(what.widgetId);
								
								// Refilling in place keeps the same list object in the map; the
								// position is then passed through clampIndex with step 0 against
								// the new count.
								content.clear();
								content.addAll(WidgetUtils.loadMessages(what.context, what.configurator, what.widgetId));
								if (!positions.containsKey(what.widgetId)) {
									positions.put(what.widgetId, 0);
								}
								positions.put(what.widgetId, WidgetUtils.clampIndex(positions.get(what.widgetId), 0, entryCache.get(what.widgetId).size()));
								
								WidgetStyler.create(what.widgetId, what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
								    .pushUpdate();
							}
						} else if(what.action.equals(TodoAction.TODO_SET_STATUS)) {
							// Keeps one entry per label, shows the entry with the lowest rank, and
							// reads progress from the root of the entry's SizeNode tree, which
							// spans the widget's whole run.
							FeedItem entry = what.statusEntry;
							
							synchronized(statusByWidget) {
								if (!statusByWidget.containsKey(what.widgetId))
									statusByWidget.put(what.widgetId,
											new ArrayList<FeedItem>());
	
								ArrayList<FeedItem> status = statusByWidget
										.get(what.widgetId);
	
								// Aeltere Eintraege wieder loeschen (ggf. mehrere)
								ArrayList<FeedItem> rmli = new ArrayList<FeedItem>();
								for (FeedItem item : status)
									if (item.label.equals(entry.label))
										rmli.add(item);
								for (FeedItem rm : rmli)
									status.remove(rm);
	
								status.add(entry);
								
								FeedItem shown = new FeedItem(entry.id, null, new SizeNode());
								
								for(final FeedItem fi : status) {
									if(phaseOrder.get(fi.labelResId) < phaseOrder.get(shown.labelResId))
										shown = fi;
								}
								
								// Example: 2000 consumed of 2000 resets the widget, 700 of 2000
								// shows the label and a 700-of-2000 bar, and 0 of 0 changes
								// nothing.
								int consumed = entry.owner.root().sumConsumed();
								int total = entry.owner.root().sumSize();
								
								Log.d("PROGRESS", what.context.getResources().getString(shown.labelResId) + " :: " + shown.detail + " : " + consumed + " von " + total);
								if(consumed >= total) {
									if(total > 0) {
										resetWidget(what.context, what.widgetId, what.configurator);
									}
								} else {
									String label = what.context.getResources().getString(shown.labelResId);
									if(label == null) label = "";
									String detail = "" + (shown.detail != null ? shown.detail : "");
	
									WidgetStyler.create(what.widgetId, what.context, what.configurator, positions.get(what.widgetId), entryCache.get(what.widgetId))
										.setStatus(label+detail)
										.hideRefreshButton()
										.showLoadingProgress(consumed, total)
										.pushUpdate();
								}
							}
						}
				} finally {
					// Unregisters this worker even after a failed action; the locks are taken in
					// the order workersByWidget, then queue.
					synchronized (workersByWidget) {
						if (!workersByWidget.containsKey(what.widgetId)) {
							workersByWidget.put(what.widgetId,
									new ArrayList<UpdateWorker>());
						}

						workersByWidget.get(what.widgetId).remove(this);

						boolean queueEmpty;
						synchronized (queue) {
							queueEmpty = queue.size() == 0;
						}
						if (workersByWidget.get(what.widgetId).size() == 0
								&& queueEmpty) {
							resetWidget(what.context, what.widgetId, what.configurator);
						}
					}
				}
			} else {
				synchronized (queue) {
					try {
						// Woken by enqueue, by another worker's notifyAll or by shutdown; a shutdown
						// or an enqueue that came since takeNext is seen here, and stopped is then
						// checked again by the loop.
						if (!stopped && seenEnqueued == enqueued) queue.wait();
					} catch (InterruptedException e) {
						// An interrupt only ends this wait; the loop goes on until stopped is set.
						Log.e("waitExc", "Interrupted: " + e.toString(), e);
					}
				}
			}
		}
	}

	/**
	 * Ends a run: clears the status list in place and drops the run id so the next update starts
	 * fresh. It also restores the idle look: empty status, refresh button back, progress bar
	 * hidden.
	 */
	private void resetWidget(Context context, int widgetId, ConfiguratorWidget config) {
		synchronized (statusByWidget) {
			ArrayList<FeedItem> status1 = statusByWidget.get(widgetId);
			if(status1 != null)
				status1.clear();
		}
		widgetUuids.remove(widgetId);
		
		WidgetStyler.create(widgetId, context, config, positions.get(widgetId), entryCache.get(widgetId))
			.setStatus("")
			.updateRefreshButton(config.shownIcons)
			.hideLoadingProgress()
			.pushUpdate();
	}

	/**
	 * A plugin may expand the feed into several feeds, and if that lookup throws, the feed is
	 * refreshed alone. The run's node is split evenly among the feeds, and each share is split
	 * again for data, images and links.
	 */
	private static void refreshFeed(UUID uuid, Context context, int widgetId,
			ConfiguratorWidget configurator, Feed feed, SizeNode sn) {

		ArrayList<Feed> actualFeeds;
		try {
			actualFeeds = PluginRegistry.getInstance(context)
					.findPlugin(feed).wrapInList(feed);
		} catch (Exception e) {
			actualFeeds = new ArrayList<Feed>();
			actualFeeds.add(feed);
		}

		ArrayList<SizeNode> afSizeNodes = sn.splitEvenly(actualFeeds.size());

		int afi = 0;
		for (Feed actualFeed : actualFeeds) {
			SizeNode fraction = afSizeNodes.get(afi++);
							
			UUID feeduuid = UUID.randomUUID();
												
			// Weights passed to splitWeighted for the data, image and link stages; a disabled
			// stage gets 0, so images on and links off give 10, 40 and 0.
			int imgWt = 0, prlWt = 0;
			if (actualFeed.showImages)
				imgWt = 40;
			if (actualFeed.preloadLinks)
				prlWt = 80;

			ArrayList<SizeNode> subfrags = fraction.splitWeighted(10, imgWt, prlWt);
			
			SizeNode subfrag1 = subfrags.get(0);
								
			final WidgetConfig todo = new WidgetConfig(widgetId, TodoAction.TODO_SET_STATUS, context, configurator);
			todo.statusEntry = new FeedItem(uuid, feeduuid.toString(), R.string.refreshingdata, actualFeed.displayName, subfrag1);
			
			enqueue(todo);

			// Errors are printed and the loop goes on; the finally block still consumes the data
			// node and enqueues a finish status with the same label, replacing the start entry.
			try {
				ArrayList<Article> newMessages = PluginRegistry.getInstance(context)
						.findPlugin(actualFeed).loadItems(widgetId, actualFeed);
				
				synchronized(feedLock) {
					ArrayList<Article> articles = WidgetUtils
							.loadFeedMessages(context, widgetId, configurator,
									actualFeed);
					PluginRegistry.getInstance(context).findPlugin(actualFeed)
							.storeItems(actualFeed, articles);

					MessageSync.updateFeedMessages(context, articles, newMessages,
							widgetId, configurator, actualFeed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				subfrag1.markAllConsumed();
				
				final WidgetConfig tdo = new WidgetConfig(widgetId, TodoAction.TODO_SET_STATUS, context, configurator);
				tdo.statusEntry = new FeedItem(uuid, feeduuid.toString(), subfrag1);
				
				enqueue(tdo);
			}
			
			if (actualFeed.showImages) {
				final WidgetConfig c = new WidgetConfig(widgetId,
						TodoAction.TODO_ACTION_LOADIMAGES, context,
						configurator);
				c.uuid = uuid;
				c.feed = actualFeed;
				c.progress = subfrags.get(1);

				enqueue(c);
			}
			if (actualFeed.preloadLinks) {
				final WidgetConfig c = new WidgetConfig(widgetId,
						TodoAction.TODO_ACTION_PRELOADLINKS, context,
						configurator);
				c.uuid = uuid;
				c.feed = actualFeed;
				c.progress = subfrags.get(2);

				enqueue(c);
			}
		}
	}

	private void updateWidget(Context context, int widgetId, ConfiguratorWidget widgetConfig) {
		if (widgetConfig != null) {
			// While a run uuid exists and another worker is busy on this widget (this one is in
			// its list too), or it has no entry in the map, a new refresh is skipped.
			if(widgetUuids.containsKey(widgetId)) {
				synchronized (workersByWidget) {
					if (workersByWidget.get(widgetId) == null
							|| workersByWidget.get(widgetId).size() > 1) {
						Log.d("updateWidget", "UUID vorhanden " + widgetId
								+ " - " + widgetConfig.widgetCaption);
						return;
					}
					resetWidget(context, widgetId, widgetConfig);
					Log.d("updateWidget", "UUID zur\u00fcckgesetzt " + widgetId
							+ " - " + widgetConfig.widgetCaption);
				}
			}
			
			UUID uuid = UUID.randomUUID();
			widgetUuids.put(widgetId, uuid);
			
			SizeNode sn2 = new SizeNode();
			sn2.size = widgetConfig.feeds.size() * 1000;

			// An initial entry with a fixed label holds the run's node, so the status action sees
			// the full total before any feed reports.
			FeedItem statusEntry = new FeedItem(uuid, "INITIALES KONTO",
					R.string.empty, "Widget", sn2);

			WidgetConfig todo = new WidgetConfig(widgetId,
					TodoAction.TODO_SET_STATUS, context, widgetConfig);
			todo.statusEntry = statusEntry;

			enqueue(todo);

			for (Feed feed : widgetConfig.feeds) {
				final WidgetConfig c = new WidgetConfig(widgetId,
						TodoAction.TODO_ACTION_UPDATEFEED, context,
						widgetConfig);
				c.feed = feed;
				c.uuid = uuid;
				c.progress = sn2.allocate(1000);

				statusEntry = new FeedItem(uuid,
						UUID.randomUUID().toString(), R.string.empty,
						"Widget", sn2);

				WidgetConfig todo2 = new WidgetConfig(widgetId,
						TodoAction.TODO_SET_STATUS, context, widgetConfig);
				todo2.statusEntry = statusEntry;

				enqueue(todo2);

				enqueue(c);
			}
		}
	}
	
	/**
	 * Reads all matching rows into Articles and closes the cursor, then caches each article's
	 * image and writes its file URI back; the selection arguments are positional values that the
	 * content provider interprets.
	 */
	private void downloadImages(UUID uuid, Context context, int widgetId, ConfiguratorWidget configurator, Feed feed, String statusLabel, SizeNode progress) {
		ArrayList<Article> msgs = new ArrayList<Article>();		

		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
					Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId)), MessageDataProvider.COLUMNS,
					null,
					new String[] { null, "1", null, null, feed.uuid.toString(), null },
					configurator.sortOrder.toString());
	
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cur, cv);
	
				Article art = new Article();
				art.fillFrom(cv);
	
				msgs.add(art);
	
				cur.moveToNext();
			}
		} finally {
			cur.close();
		}

		for(final Article art : msgs) {
			if(stopped) return;
			
			try {
				progress.accumulateConsumed(msgs.size());
				
				final WidgetConfig c = new WidgetConfig(widgetId, TodoAction.TODO_SET_STATUS, context, configurator);
				c.statusEntry = new FeedItem(uuid, statusLabel, R.string.refreshingimages, feed.displayName, progress);

				enqueue(c);

				if(art.getImageLink() != null && !art.getImageLink().equals("")) {
					File f = WidgetUtils
							.downloadAndCacheImage(context, art
									.getImageLink(), WidgetUtils.getAppDataDir(), ""+widgetId, configurator.imageSize);
					if(f != null) {
						// The row update is tried up to three times, with a 250 ms pause after
						// each failure, and stops at the first success.
						for(int i=0; i < 3; i++)
						{
							art.setCachedImage(f.toURI());
							
							// Only the image column is written, so the link preloading that runs
							// alongside keeps what it stored in the same row.
							ContentValues cv = new ContentValues();
							cv.put("CACHEDIMAGEFILE", art.getCachedImage().toString());
							try {
								context.getContentResolver().update(
										MessageDataProvider.buildUri(widgetId,
												art.entryId), cv,
												null, null);
								break;
							} catch(Exception ex) {
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}	
							}
						}
					}
				}
			} catch (IOException ex) {
				// An IO failure on one article is printed, and the loop goes on with the next
				// article.
				ex.printStackTrace();
			}
		}
		// Observers of the widget's message URI are notified once, after the loop; an early return
		// on stop skips this.
		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId)), null);

	}

	/**
	 * Loads the feed's rows, fetches each article's first link into the app data directory, stores
	 * the local path, and reports progress per article.
	 */
	private void resolveLinks(UUID uuid, Context context, int widgetId, ConfiguratorWidget configurator, Feed feed, String statusLabel, SizeNode progress) {
		Cursor cur = context.getContentResolver().query(
				Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId)), MessageDataProvider.COLUMNS,
				null,
				new String[] { feed.category, "1", null, null, feed.uuid.toString(), null },
				configurator.sortOrder.toString());

		FeedFetcher ff = new FeedFetcher();

		cur.moveToFirst();

		ArrayList<Article> messages = new ArrayList<Article>();
		while (!cur.isAfterLast()) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cur, cv);

			Article article = new Article();
			article.fillFrom(cv);

			messages.add(article);
			cur.moveToNext();
		}
		cur.close();
		
		for (final Article msg : messages) {
			if(stopped) return;
			
			try {
				String hl = null;
				try {
					if (msg.getLinks().size() > 0)
						hl = msg.getLinks().get(0);

					if (hl != null && !hl.equals("")) {
						WebResource resource = ff.startFetch(hl, WidgetUtils
								.getAppDataDir());
						if (resource.localPath != null) {
							msg.setLocalCacheLink("file://"
									+ resource.localPath);
						}
					}

					// Only the link column is written, so the image loading that runs alongside
					// keeps what it stored in the same row.
					ContentValues cv = new ContentValues();
					cv.put("LOCALCACHELINK", msg.getLocalCacheLink());
					context.getContentResolver().update(
							MessageDataProvider.buildUri(widgetId,
									msg.entryId), cv, null, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} finally {
				// Reporting in finally makes each article count toward progress even when the
				// fetch or the update failed.
				progress.accumulateConsumed(messages.size());
				
				final WidgetConfig todo = new WidgetConfig(widgetId, TodoAction.TODO_SET_STATUS, context, configurator);
				todo.statusEntry = new FeedItem(uuid, statusLabel, R.string.preloadLinks, feed.displayName, progress);

				enqueue(todo);				
			}
		}
	}
}
