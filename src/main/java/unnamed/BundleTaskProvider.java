/*
 * Creates, per createTask call, a future over a new BundleTask for the stored Bundle; priority is
 * fixed at 30.
 */
package unnamed;

import android.os.Bundle;

public final class BundleTaskProvider implements TaskProvider {
	public final Bundle args;
	
	public BundleTaskProvider(Bundle args) {
		this.args = args;
	}

	@Override
	public DataSource createTask() {
		return Futures.create(new BundleTask(args));
	}

	@Override
	public int getPriority() {
		return 30;
	}
}
