/*
 * Bounded blocking queue that mirrors its contents to a file using Java serialization. The
 * constructor reloads whatever objects the file holds. add, remove, clear and take each rewrite
 * the whole file from the current contents, in head-to-tail order.
 */
package app.notifications.worker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;

public class PersistentQueue<T extends Serializable> extends LinkedBlockingQueue<T> {
	public String path;

	public PersistentQueue(String filePath) {
		// Capacity is 999, and add on a full queue throws IllegalStateException before save runs.
		super(999);
		this.path = filePath;

		ObjectInputStream inputStream = null;
		try {
			File file = new File(path);
			if (!file.exists())
				return;
			// super.clear and super.add bypass the overrides below, so loading never rewrites the
			// file.
			super.clear();
			FileInputStream fi = new FileInputStream(path);
			inputStream = new ObjectInputStream(fi);
			// Reads until readObject throws. A damaged file keeps the entries that were read
			// before the damage.
			while (true)
				super.add((T) inputStream.readObject());
		} catch (IOException e) {
			// reading stops with an exception at the end of the file
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public T take() throws InterruptedException {
		T t = super.take();
		save();
		return t;
	}

	/**
	 * Truncates and rewrites the file on every call, creating parent directories the first time.
	 * An IOException is printed, and the file stays as far as writing got.
	 */
	public final void save() {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fo = new FileOutputStream(file, false);
			ObjectOutputStream outputStream = new ObjectOutputStream(fo);
			for (T entry : this) {
				outputStream.writeObject(entry);
			}
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean add(T t) {
		boolean added = super.add(t);
		save();
		return added;
	}

	@Override
	public void clear() {
		super.clear();
		save();
	}

	@Override
	public boolean remove(Object t) {
		boolean removed = super.remove(t);
		save();
		return removed;
	}
}
