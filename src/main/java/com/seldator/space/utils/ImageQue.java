/*
 * Caches images in two levels and downloads missing ones through a serial queue. Static tables,
 * shared by all instances and keyed by url.hashCode, hold raw bytes and weak Bitmap references,
 * and hashQue keeps them in recency order. Bytes are also written to an "imgcache" folder under
 * the app root. getImage tries the bitmap, then the bytes in memory and then on disk, and
 * otherwise queues a NetworkTask. Tasks run one at a time on new threads, and statusChanged stores
 * each result, notifies the ImageListener and starts the next task.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class ImageQue implements NetworkTask.Listener {

	public interface ImageListener {
		public void imageReady(String url, Bitmap bitmap);

		public void imageFinish();
	}

	/**
	 * At most 30 bitmap entries; hashQue holds at most 100 hashes, and evicting its oldest also
	 * drops that hash's bytes and bitmap.
	 */
	private static final int MAX_OBJECT = 30;
	private static final int MAX_BYTES = 100;
	private static final int MAX_BYTES_SIZE = 500 * 1024;
	private static final String TAG = "IMAGEQUE";
	/**
	 * Keys are String.hashCode values, so two URLs with equal hashes share one entry and one disk
	 * file.
	 */
	private static Hashtable<Integer, WeakReference<Bitmap>> imageObject = new Hashtable<Integer, WeakReference<Bitmap>>();
	private static Hashtable<Integer, byte[]> imageBytes = new Hashtable<Integer, byte[]>();
	private static Vector<Integer> hashQue = new Vector<Integer>();
	private static boolean diskcache = true;
	private final Context context;
	private ImageListener listener;
	private File cache = null;
	private NetworkTask current = null;

	/**
	 * urlque and taskque are parallel: index i in both belongs to the same URL, so every insert or
	 * removal touches both.
	 */
	private Vector<String> urlque = new Vector<String>();
	private Vector<NetworkTask> taskque = new Vector<NetworkTask>();
	private boolean pause = false;

	public ImageQue(Context context) {
		this.context = context;
		File root = RandomFile.getApproot(context);
		File cache = new File(root, "imgcache/");
		if (!cache.exists())
			cache.mkdirs();
		this.cache = cache;
	}

	public void setListener(ImageListener listner) {
		this.listener = listner;
	}

	public static void setDiskCache(boolean cache) {
		ImageQue.diskcache = cache;
	}

	public byte[] getImageBytes(String url) {
		byte[] bytes = null;
		if (url == null)
			return null;
		int hash = url.hashCode();
		bytes = imageBytes.get(hash);
		if (bytes == null && diskcache && cache != null) {
			// The disk file name is the decimal hash, which can be negative, such as "-1203945".
			bytes = RandomFile.read(cache, "" + hash);
		}
		return bytes;
	}

	public Bitmap getImage(String url) {
		if (url == null)
			return null;
		Bitmap bitmap = null;
		byte[] bytes = null;

		int hash = url.hashCode();
		// A hit refreshes recency even if the weak reference has been cleared, in which case the
		// lookup falls through to the bytes.
		if (imageObject.get(hash) != null) {
			update(hash);
			WeakReference<Bitmap> w = imageObject.get(hash);
			if (w.get() != null) {
				return w.get();
			}
		}
		bytes = imageBytes.get(hash);
		if (bytes == null && diskcache && cache != null) {
			bytes = RandomFile.read(cache, "" + hash);
			if (bytes != null) {
				imageBytes.put(hash, bytes);
			}
		}
		if (bytes != null) {
			try {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap != null) {
					update(hash, bitmap);
				}
				// Bytes that decode to null return null without queuing a download; an exception
				// or out-of-memory error falls through to addTask.
				return bitmap;
			} catch (Exception ex) {
			} catch (OutOfMemoryError oom) {
			}
		}

		// The caller gets null now and the bitmap later through imageReady.
		addTask(url);
		return bitmap;
	}

	public void getImageForShare(String url) {
		addTask(url);
	}

	/**
	 * A URL already downloading is ignored. A queued URL moves to the front with a fresh task, so
	 * [a,b,c] plus c becomes [c,a,b]. A new URL goes to the back.
	 */
	private synchronized void addTask(String url) {
		if (url == null)
			return;
		if (current != null && url.equals(current.getUrlString())) {
			return;
		}
		NetworkTask task = new NetworkTask(context, url, this);
		if (urlque.contains(url)) {
			int index = urlque.indexOf(url);
			urlque.remove(index);
			taskque.remove(index);
			urlque.insertElementAt(url, 0);
			taskque.insertElementAt(task, 0);

		} else {
			urlque.add(url);
			taskque.add(task);
		}
		if (!pause && current == null && taskque.size() > 0) {
			urlque.remove(0);
			current = taskque.remove(0);
			new Thread(current).start();
		}
	}

	/**
	 * Because hash is an Integer, hashQue.remove here and below removes by value, not by index.
	 */
	private void update(Integer hash) {
		if (hashQue.contains(hash)) {
			hashQue.remove(hash);
			hashQue.insertElementAt(hash, 0);
		} else {
			int size = hashQue.size();
			// When 100 hashes are tracked, the least recent one at the end is evicted from every
			// table before the new hash goes in front.
			if (size >= MAX_BYTES) {
				Integer id = hashQue.get(size - 1);
				imageBytes.remove(id);
				imageObject.remove(id);
				hashQue.remove(id);
			}
			hashQue.insertElementAt(hash, 0);
		}
	}

	private void update(Integer hash, Bitmap bitmap) {
		update(hash);
		if (!imageObject.containsKey(hash)) {
			// With 30 bitmaps held, the least recent hash that still has a bitmap loses it.
			if (imageObject.size() >= MAX_OBJECT) {
				for (int i = hashQue.size() - 1; i >= 0; i--) {
					if (imageObject.remove(hashQue.get(i)) != null)
						break;
				}
			}
			imageObject.put(hash, new WeakReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Forgets queued tasks and the running one; a thread already started still finishes.
	 */
	public void clearQue() {
		current = null;
		urlque = new Vector<String>();
		taskque = new Vector<NetworkTask>();
	}

	/**
	 * Affects every instance, since the tables are static; files on disk are kept.
	 */
	public static void clear() {
		imageBytes.clear();
		imageObject.clear();
		hashQue.clear();
		System.gc();
	}

	public void deleteCacheFiles() {
		RandomFile.delete(cache);
	}

	public void pause(boolean pause) {
		this.pause = pause;
		// Unpausing starts the next queued URL at once when no download is running.
		if (!pause && current == null && urlque.size() > 0) {
			urlque.remove(0);
			current = taskque.remove(0);
			new Thread(current).start();
		}
	}

	public boolean allReady() {
		return taskque.size() == 0 && current == null;
	}

	@Override
	public void statusChanged(NetworkTask task, int status) {
		// Status 7 of the current task frees the slot and starts the next queued URL. If the queue
		// is empty or paused, imageFinish is sent instead. The end of a task that clearQue let go
		// leaves the slot to the task that runs now.
		if (status == 7 && task == current) {
			current = null;
			if (urlque.size() > 0 && !pause) {
				urlque.remove(0);
				current = taskque.remove(0);
				new Thread(current).start();
			} else if (listener != null) {
				listener.imageFinish();
			}
		} else if (status == 3) {
			// Status 3 stores the response bytes in memory and on disk under the URL hash before
			// decoding can fail.
			Integer id = task.getUrlString().hashCode();
			update(id);
			byte[] abytes = task.getResponseContent();
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(abytes, 0,
						abytes.length);
				imageBytes.put(id, abytes);
				RandomFile.write(cache, "" + id, abytes);
				// Bytes that decode to null are still cached, and the listener receives a null
				// bitmap.
				if (bitmap != null) {
					update(id, bitmap);
				}
				if (listener != null) {
					listener.imageReady(task.getUrlString(), bitmap);
				}
			} catch (Exception ex) {
				Log.e(TAG, task.getUrlString() + ": " + ex.toString());
			} catch (OutOfMemoryError oom) {
				Log.e(TAG, task.getUrlString() + ": " + oom.toString());
			}
		}
	}
}
