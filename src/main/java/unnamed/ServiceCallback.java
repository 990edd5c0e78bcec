/*
 * Binder interface for callbacks that signal readiness and deliver string messages.
 */
package unnamed;

import android.os.IInterface;

public interface ServiceCallback extends IInterface {
	void onReady();
	void onMessage(String message);
}
