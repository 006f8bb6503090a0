/*
 * Hook that adjusts an entry editor's Intent before it is started.
 */
package nax.naxan.naxReader.preferences;

import android.content.Intent;

public interface IntentConfigurer {
	void configure(Intent intent);
}
