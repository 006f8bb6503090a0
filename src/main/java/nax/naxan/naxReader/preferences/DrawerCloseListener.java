/*
 * Sets the handle button label of a DrawerExample whenever its sliding drawer finishes closing.
 */
package nax.naxan.naxReader.preferences;

import android.widget.SlidingDrawer;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	private DrawerExample drawer;

	DrawerCloseListener(DrawerExample drawerExample) {
		drawer = drawerExample;
	}

	@Override
	public final void onDrawerClosed() {
    	drawer.handleButton.setText("Hendl");
	}

}
