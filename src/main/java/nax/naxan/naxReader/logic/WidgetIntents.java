/*
 * Fills an Intent with extras under mobi.intuitit.android.hpp keys that describe a query against
 * the messages content and how its columns bind to widget views. addQueryExtras builds a
 * projection whose text columns are SQLite expressions wrapping values in HTML font and size tags
 * taken from the widget configuration. addViewExtras then maps positions in that projection to
 * seven view ids. Both methods depend on the same projection order, so moving a projection entry
 * means changing fromColumns too.
 */
package nax.naxan.naxReader.logic;

import android.content.Intent;
import android.net.Uri;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;

public final class WidgetIntents {
	/**
	 * Does nothing for a null intent, and contentUri must be non-null. The sort order is the
	 * configuration's sortOrder as text, and the selection is sent as null with selectArgs
	 * alongside.
	 */
	public static void addQueryExtras(Intent intent, Uri contentUri, String[] selectArgs, ConfiguratorWidget configuration) {
		if (null!=intent) {
			// With no configuration, a new configuration's defaults apply: DATE_ORDER, white, no size tags.
			if (null==configuration) configuration = new ConfiguratorWidget();
			String rawOrder = configuration.sortOrder.toString();

			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI",contentUri.toString());
			
			
			String headingTextsize = "";
			String headingTextsizeClose = "";

			if (null!=configuration.newsEntryTitleTextsize && !configuration.newsEntryTitleTextsize.isEmpty()) {
				headingTextsize = "<" + configuration.newsEntryTitleTextsize + ">";
				headingTextsizeClose = "</" + configuration.newsEntryTitleTextsize + ">";
			}
			// Masking with 0xffffff drops the alpha byte, so an ARGB 0xFF336699 gives "#336699".
			String headingColor="#"+Integer.toHexString(configuration.newsEntryTitleColor&0xffffff);
			// These fragments are SQL, not HTML. With a title size of b and that color, the column
			// becomes '<b><font color=#336699>'||TITLE||'</font></b>', which SQLite concatenates
			// per row; a NULL TITLE makes the whole value NULL.
			String headingHeader = "'"+headingTextsize+"<font color="+headingColor+">'||";
			String headingTrailer = "||'</font>"+headingTextsizeClose+"'";
			
			String summaryTextsize = "";
			String summaryTextsizeClose = "";
			if (null!=configuration.newsEntrySummaryTextsize && !configuration.newsEntrySummaryTextsize.isEmpty()) {
				summaryTextsize = "<" + configuration.newsEntrySummaryTextsize + ">";
				summaryTextsizeClose = "</" + configuration.newsEntrySummaryTextsize + ">";
			}
			String summaryColor="#"+Integer.toHexString(configuration.newsEntrySummaryColor&0xffffff);
			String summaryHeader = "'"+summaryTextsize+"<font color="+summaryColor+">'||";
			String summaryTrailer = "||'</font>"+summaryTextsizeClose+"'";
			String newsFooterTextsize = "";
			String newsFooterTextsizeClose = "";
			if (null!=configuration.newsEntryFooterTextsize && !configuration.newsEntryFooterTextsize.isEmpty()) {
				newsFooterTextsize = "<" + configuration.newsEntryFooterTextsize + ">";
				newsFooterTextsizeClose = "</" + configuration.newsEntryFooterTextsize + ">";
			}
			String infosColor="#"+Integer.toHexString(configuration.newsEntryFooterColor&0xffffff);
			String infosHeader = "'"+newsFooterTextsize+"<font color="+infosColor+">'||";
			String infosTrailer = "||'</font>"+newsFooterTextsizeClose+"'";
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", 
					new String[] {
					"_id",
					headingHeader+"TITLE"+headingTrailer,
					"'dummyhiernixauswerten'", // placeholder for the summary column
					"LINK",
					infosHeader+"DATE"+infosTrailer, //4
					"CACHEDIMAGEFILE",
					"CONTENT", // 6
					"IMAGELINK",
					"REALFEEDURL",

					infosHeader+"DISPLAYFEEDSOURCE"+infosTrailer,
					infosHeader+"FEEDCATEGORY"	  +infosTrailer,
					"SHOWCONTENT",
					"FEEDCOLOR",
					infosHeader+"'&nbsp;-&nbsp;'"		  +infosTrailer,
					summaryHeader+"SHOWNSUMMARY"+summaryTrailer,
					});
				intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String)null);
				intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", selectArgs);
				intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", rawOrder);
		}
	}
	public static void addViewExtras(Intent intent) {
		if (null!=intent) {
			// These indices point into the projection: 1 is TITLE, 14 SHOWNSUMMARY, 4 DATE, 5
			// CACHEDIMAGEFILE, 9 DISPLAYFEEDSOURCE, 12 FEEDCOLOR, and 13 the separator. The four
			// arrays pair up by position and must all keep seven entries.
			int[] fromColumns = {1,14  ,4        ,5         ,9				  ,12               ,13    };
			int[] fromTypes =   {104,104 ,104      ,103       ,104			  ,103 	            ,104   };
			int[] idsViewsTo =  {R.id.rssCaption,R.id.rssText,R.id.rssDate,R.id.rssImage,R.id.rssInfoProvider,R.id.rssColor  ,R.id.minus};
			boolean[] clickables =  {true,true,true,true,true,true,true};

			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_IDS", idsViewsTo);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_TYPES", fromTypes);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_CLICKABLE", clickables);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_CURSOR_INDICES", fromColumns);
			
		}
	}
}
