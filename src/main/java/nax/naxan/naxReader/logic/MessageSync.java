/*
 * Keeps the widget's stored articles, which sit behind content providers, in step with user
 * actions and with incoming feed data. openLinks opens an article's links and then calls
 * syncMessage, which flags the article read, records it in the read-state provider and rewrites
 * its row. updateFeedMessages merges an incoming batch with the stored articles: it builds insert,
 * update and delete lists, lets the feed's plugin adjust them, writes them, removes cached files
 * that no kept article uses, and reapplies the category filter through updateCategoryFilter.
 * Failed provider writes in syncMessage and deleteMessages are retried recursively with 50 ms
 * pauses.
 */
package nax.naxan.naxReader.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.ui.LinksPopup;
import nax.naxan.naxReader.logic.ui.WidgetStyler;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.source.PluginRegistry;

public final class MessageSync {
    /**
     * A missing article, or one with no links, only shows a toast; nothing is marked read and no
     * change is notified.
     */
    public static void openLinks(final Context context, final int appWidgetId,
                                 final int index, final ConfiguratorWidget config) {
        Article message = WidgetUtils.getMessageByIndex(context, appWidgetId, index);
        if (message == null) {
            Toast.makeText(context, R.string.noLinkInNews, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> links = message.getLinks();
            if (links.size() == 0) {
                Toast.makeText(context, R.string.noLinkInNews, Toast.LENGTH_SHORT).show();
            } else if (links.size() == 1) {
                // A single link opens directly. When the article has a local cached copy, that
                // copy is the first URL and the link goes second. The title is passed twice: once
                // with every word character turned into '|' ("Top 5!" becomes "||| |!") and once
                // unchanged.
                context.startActivity(WidgetUtils.buildWebviewIntent(context, appWidgetId, TextUtils.isEmpty(message.getLocalCacheLink()) ? links.get(0) : message.getLocalCacheLink(), links.get(0), message.getTitle().replaceAll("\\w", "|"), message.getTitle(), index));
            } else {
                // With several links, one intent is built per link and all of them go to
                // LinksPopup in the openIntent extra; a set cache link becomes the first URL of
                // every intent.
                final ArrayList<Intent> upstreamIntents = new ArrayList<Intent>();
                for (String link : links) {
                    upstreamIntents.add(WidgetUtils.buildWebviewIntent(context, appWidgetId, TextUtils.isEmpty(message.getLocalCacheLink()) ? link : message.getLocalCacheLink(), link, message.getTitle().replaceAll("\\w", "|"), message.getTitle(), index));
                }
                Intent webIntent = new Intent(context.getApplicationContext(), LinksPopup.class);
                // The new-task flag is required to start an activity from a context that is not an
                // activity, such as a receiver or a service.
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webIntent.putParcelableArrayListExtra("openIntent", upstreamIntents);
                context.startActivity(webIntent);
            }
            // This allows up to 5 retries; the notify then tells observers of the widget's message
            // URI to reload.
            syncMessage(context, appWidgetId, config, message, 5);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), null);
        }
    }
    public static void refreshMessages(final Context c, ConfiguratorWidget config, int appWidgetId) {
        // Each loaded article goes through syncMessage, so every unread one is flagged read and
        // written back; articles that are already read are skipped there.
        for (Article message : (ArrayList<Article>) WidgetUtils.loadMessages(c, config, appWidgetId)) {
            syncMessage(c, appWidgetId, config, message, 5);
        }
        c.getContentResolver().notifyChange(MessageDataProvider.buildUri(appWidgetId, null), null);
    }
    private static void syncMessage(final Context context, final int appWidgetId, final ConfiguratorWidget config, Article message, int remainingTries) {
        // An article already flagged read returns at once, which would also end a retry chain
        // unless the flag is reset before recursing.
        if (!message.read) {
            try {
                message.read = true;
                Uri readUri = Uri.withAppendedPath(MessageReadDataProvider.CONTENT_URI, Integer.toString(appWidgetId));
                context.getContentResolver().insert(readUri, message.toIdValues());
                {
                    // Any swatch failure is swallowed so that the row update below still runs,
                    // keeping the previous colour URI.
                    try {
                        message.setFeedColorUri(WidgetUtils.getColorSwatchFile(message.getFeedColorAlpha()).toURI().toString());
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                ContentValues messageValues = message.toContentValues(config);
                Uri messageItemUri = MessageDataProvider.buildUri(appWidgetId, message.entryId);
                context.getContentResolver().update(messageItemUri, messageValues, null, null);
            } catch (Exception e) {
                if (remainingTries > 0) {
                    try {
                        Thread.sleep(50);
                        message.read = false;
                        syncMessage(context, appWidgetId, config, message, remainingTries - 1);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * A null itemUri deletes every message of the widget; otherwise it is passed to the provider
     * as the selection string. A failing delete is retried remainingTries times.
     */
    public static void deleteMessages(final Context c, final int appWidgetId, String itemUri, int remainingTries) {
        try {
            if (itemUri == null) {
                c.getContentResolver().delete(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), null,
                        null);
            } else {
                c.getContentResolver().delete(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), itemUri,
                        null);
            }
        } catch (SQLiteException e) {
            // Retries after 50 ms, recursing each time while SQLite keeps failing and tries remain.
            if (remainingTries == 0) return;
            try {
                Thread.sleep(50);
                deleteMessages(c, appWidgetId, itemUri, remainingTries - 1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } /*retry with a pinch of salt*/
        }
    }
    /**
     * Synchronized on the class, so two merges never run at the same time, even for different
     * feeds or widgets. The rows to compare against arrive in assetMessages and the incoming batch
     * in newMessages.
     */
    public synchronized static void updateFeedMessages(final Context context, final ArrayList assetMessages, final ArrayList newMessages, final int appWidgetId, final ConfiguratorWidget config, final Feed feed) {
        boolean hasErrorFeed = false;
        for (Article m : (ArrayList<Article>) newMessages) {
            if (m.isError()) {
                hasErrorFeed = true;
                break;
            }
        }
        //with new messages present, the asset messages are removed;
        //if one of them is an error entry, only the asset error entries are removed
        ArrayList<Article> deleteMessages = new ArrayList<Article>();
        for (Article m : (ArrayList<Article>) assetMessages) {
            // An empty incoming batch deletes nothing, so stored articles are kept when a feed
            // returns no items.
            if (newMessages.size() > 0) {
                if (!hasErrorFeed) {
                    deleteMessages.add(m);
                } else {
                    //if error feed, delete only asset error reg entry
                    if (m.entryId.startsWith("ERROR_")) {
                        deleteMessages.add(m);
                    }
                }
            }
        }
        ArrayList<Article> insertMessages = new ArrayList<Article>();
        ArrayList<Article> updateMessages = new ArrayList<Article>();
        HashSet<String> assetUris = new HashSet<String>();
        Article m;
        // Every incoming article starts as an insert, marked visible and tagged with the feed's
        // UUID; the plugin receives all five lists and can move entries between insert, update and
        // delete.
        for (Object newMessage : newMessages) {
            m = (Article) newMessage;
            m.visible = 1;
            m.feedUuid = feed.uuid.toString();
            insertMessages.add(m);
        }
        (PluginRegistry.getInstance(context)
                .findPlugin(feed)).updateItems(assetMessages, newMessages, insertMessages, deleteMessages, updateMessages);
        Log.i("ASSETMESSAGES", "" + assetMessages.size());
        Log.i("NEWMESSAGES", "" + newMessages.size());
        Log.i("INSERTMESSAGES", "" + insertMessages.size());
        Log.i("UPDATEMESSAGES", "" + updateMessages.size());
        Log.i("REMOVEMESSAGES", "" + deleteMessages.size());

        Category filter = WidgetUtils.findCategory(context, appWidgetId, config, config.categoryFilter);

        //TIME TO SAVE!
        for (Article msg : insertMessages) {
            WidgetUtils.repairMessageFiles(msg);
            // The image and cache links of every inserted or updated article are collected so that
            // the cleanup below keeps files still in use.
            assetUris.add(msg.getImageLink());
            assetUris.add(msg.getLocalCacheLink());
            //it would be a shame if msg isn't displayed after pulling it in
            if (msg.belongsTo(filter) || (filter != null && (filter.isRoot() || filter.isUnread()))) {
                msg.showInWidget = true;
            } else {
                msg.showInWidget = false;
            }
            ContentValues messageValues = msg.toContentValues(config);
            Uri messageUri = Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId));
            context.getContentResolver().insert(messageUri, messageValues);
        }
        //Bulk update messages with estimated dates
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Article msg : updateMessages) {
            WidgetUtils.repairMessageFiles(msg);
            assetUris.add(msg.getImageLink());
            assetUris.add(msg.getLocalCacheLink());
            // Only updates with an estimated date are written, all together in one batch; a
            // failing batch is only logged, and deletion still runs.
            if (msg.dateEstimated) {
                ContentValues messageValues = msg.toContentValues(config);
                ContentProviderOperation.Builder upBuild = ContentProviderOperation.newUpdate(MessageDataProvider.buildUri(appWidgetId, msg.entryId));
                upBuild.withValues(messageValues);
                ops.add(upBuild.build());
            }
        }
        try {
            context.getContentResolver().applyBatch(MessageDataProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        //Delete removed messages and the files no remaining message uses
        for (Article assetMessage : deleteMessages) {
            // A link shared with any kept article keeps its files; in that case only the removed
            // article's row is deleted.
            if (!assetUris.contains(assetMessage.getImageLink()))
                WidgetUtils.deleteFilesContaining(WidgetUtils.getAppDataDir(), assetMessage.getImageLink());
            if (!assetUris.contains(assetMessage.getLocalCacheLink()))
                WidgetUtils.deleteFilesMatching(WidgetUtils.getAppDataDir(), assetMessage.getLocalCacheLink());
            context.getContentResolver().delete(MessageDataProvider.buildUri(appWidgetId, assetMessage.entryId), null, null);
        }
        // Progress shows while the filter is reapplied with a freshly loaded configuration; a
        // FeedException from loading is logged and the progress is still hidden.
        WidgetStyler.create(appWidgetId, context, config, null, null).showProgress().pushUpdate();
        try {
            MessageSync.updateCategoryFilter(context, appWidgetId, ConfiguratorWidget.load(context, appWidgetId));
        } catch (FeedException e) {
            e.printStackTrace();
        }
        WidgetStyler.create(appWidgetId, context, config, null, null).hideProgress().pushUpdate();
    }
    /**
     * The mode is chosen in this order: a category whose parent is not the root, then the unread
     * category, otherwise the feed category, which also applies when no category is found. The
     * category id is sent only with a non-root category; otherwise the second argument stays null.
     * The provider receives the mode through the SETCATFILTER selection, with no values.
     */
    public static void updateCategoryFilter(Context context, int appWidgetId, ConfiguratorWidget config) {
        Category curCat = WidgetUtils.findCategory(context, appWidgetId, config, config.categoryFilter);
        String[] selectionArgs = new String[2];
        if (curCat != null && curCat.parent != null && !curCat.parent.isRoot()) {
            selectionArgs[0] = "FILTER_SETSHOWN_GOOGLESOURCETITLE";
        } else if (curCat != null && curCat.isUnread()) {
            selectionArgs[0] = "FILTER_SETSHOWN_UNREADMSGSONLY";
        } else {
            selectionArgs[0] = "FILTER_SETSHOWN_FEEDCATEGORY";
        }
        if (curCat != null && !curCat.isRoot()) {
            selectionArgs[1] = curCat.categoryId;
        }
        context.getContentResolver().update(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), null, "SETCATFILTER", selectionArgs);
        context.getContentResolver().notifyChange(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), null);
    }
}
