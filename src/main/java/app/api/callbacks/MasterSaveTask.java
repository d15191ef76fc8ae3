package app.api.callbacks;

import android.os.AsyncTask;

import ru.dalvetix.model.Master;

/**
 * Stores the master that came with a login result, off the main thread. persist keeps the stored
 * slots and settings that the response lacks.
 */
public class MasterSaveTask extends AsyncTask<Void, Void, Void> {
	public final LoginCallback owner;
	public final Master master;

	public MasterSaveTask(LoginCallback owner, Master master) {
		this.owner = owner;
		this.master = master;
	}

	@Override
	public Void doInBackground(Void... params) {
		if (master != null) {
			master.save();
		}
		return null;
	}
}
