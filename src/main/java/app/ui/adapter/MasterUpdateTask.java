/*
 * Runnable that swaps the navigation drawer adapter's master and refreshes it; since it notifies
 * the adapter, run it on the UI thread.
 */
package app.ui.adapter;

import ru.dalvetix.model.Master;

public class MasterUpdateTask implements Runnable {
	public final NavigationDrawerAdapter adapter;
	public final Master master;

	public MasterUpdateTask(NavigationDrawerAdapter adapter, Master master) {
		this.adapter = adapter;
		this.master = master;
	}

	@Override
	public void run() {
		adapter.master = master;
		adapter.notifyDataSetChanged();
	}
}
