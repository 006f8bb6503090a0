/*
 * Shows one button per link in the launching intent's "openIntent" list, labelled with the
 * OpenLink format and a number starting at 1. onCreate loads that list through onNewIntent before
 * building buttons, and each button keeps its link as its tag for LinksPopupClickListener.
 */
package nax.naxan.naxReader.logic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.MessageFormat;
import java.util.ArrayList;

import nax.naxan.naxReader.R;

public class LinksPopup extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
		setContentView(R.layout.popup);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.openButton);

		String openLinkFormat = getResources().getString(R.string.OpenLink);
		int linkNo = 1;
		for (Parcelable link : (ArrayList<Parcelable>) links) {
			Button openButton = new Button(this);
			openButton.setTag(link);
			openButton.setText(MessageFormat.format(openLinkFormat, Integer.valueOf(linkNo)));
			openButton.setMaxHeight(25);
			openButton.setOnClickListener(new LinksPopupClickListener(this));
			linearLayout.addView(openButton);
			linkNo++;
		}
	}

	/**
	 * Raw list of Parcelable links, replaced whenever onNewIntent runs.
	 */
	private ArrayList links;

	@Override
	public void onNewIntent(Intent intent) {
		links = intent.getParcelableArrayListExtra("openIntent");
	}

}
