/*
 * Sets the handle button label of a DrawerExample whenever its sliding drawer finishes opening.
 */
package nax.naxan.naxReader.preferences;

import android.widget.SlidingDrawer;

final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	private DrawerExample drawer;

	DrawerOpenListener(DrawerExample drawerExample) {
		drawer = drawerExample;
	}

	@Override
	public final void onDrawerOpened() {
    	drawer.handleButton.setText("Brat");
	}

}
