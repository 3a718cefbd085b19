/*
 * Tests the photo picker: Media, registered for the "media" authority, answers image queries from
 * an in-memory list of paths. picture() writes a JPEG file and indexes its path. Tests go from the
 * message screen to the albums, the grid and the preview, then pass each result back down the
 * chain with returnResult. They check selection counts, the cap of nine and single mode.
 */
package com.seldator.space.view.choosepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.activity.IssueMessage;
import com.seldator.space.activity.MsgsScreens;
import com.seldator.space.activity.PhotoShow1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImgFileListActivityTest {
	/** The device's picture index (MediaStore's "media" provider): rows of DATA paths, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Paths in insertion order; query reverses them so the newest comes first.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column is returned, whatever the projection, selection or sort:
			// inserting a, b and s gives rows s, b, a.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = paths.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { paths.get(i) });
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The returned id is the new list size, starting at 1.
			return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// delete and update change nothing.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity main;

	@Before
	public void picturesOnTheDevice() throws Exception {
		AppRun.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaStore's image URIs use the "media" authority, so the app's queries and picture()'s
		// inserts reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		AppRun.signIn("13911170001", "Ann", 101);
		main = AppRun.next(AppRun.launch());
	}

	/** A picture file, indexed as the camera app leaves it. */
	private static String picture(String folder, String name) throws Exception {
		// The file goes under external storage in the given folder, whose last segment is the
		// album name the tests look for, such as "Camera".
		File file = MsgsScreens.jpeg(new File(new File(Environment.getExternalStorageDirectory(), folder), name),
				0xff00aa00);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	private static ViewGroup cell(Activity imgs, int i) {
		// The cells of the window's first GridView: child 0 of a cell opens the preview and child
		// 1 is its check box.
		return (ViewGroup) MsgsScreens.all(imgs.getWindow().getDecorView(), GridView.class).get(0).getChildAt(i);
	}

	private static Activity openAlbum(Activity albums, String name) throws Exception {
		ListView list = MsgsScreens.all(albums.getWindow().getDecorView(), ListView.class).get(0);
		// Clicks every row that shows the album name; the loop does not stop at the first match.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MsgsScreens.shown(list.getChildAt(i), name) != null) {
				shadowOf(list).performItemClick(i);
			}
		}
		Activity imgs = AppRun.next(albums);
		AppRun.settle(1000);
		return imgs;
	}

	/** Albums -> grid with checks -> preview with a check -> "files" back to the message. */
	@Test
	public void picksPhotosForAMessage() throws Exception {
		String a = picture("DCIM/Camera", "a.jpg");
		String b = picture("DCIM/Camera", "b.jpg");
		picture("Pictures/Screenshots", "s.jpg");
		IssueMessage issue = MsgsScreens.issueScreen(main, 2);

		issue.findViewById(R.id.ivAdd).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 1); // from the album
		Activity albums = AppRun.next(issue);
		AppRun.settle(1000);
		String shown = AppRun.describe(albums);
		// Albums are listed by folder name with a picture count (张).
		assertTrue(shown, shown.contains("Camera\n  2张") && shown.contains("Screenshots\n  1张"));

		Activity imgs = openAlbum(albums, "Camera");
		// Cell 0 holds b, the newer picture.
		cell(imgs, 0).getChildAt(1).performClick(); // check b (newest first)
		assertTrue(AppRun.describe(imgs).contains("完成（1/9）"));
		cell(imgs, 1).getChildAt(0).performClick(); // preview a
		Activity preview = AppRun.next(imgs);
		AppRun.settle(500);
		assertEquals(PhotoShow1.class, preview.getClass());
		// The preview opens at a, second of the album's two pictures.
		assertTrue(AppRun.describe(preview).contains("2/2"));
		preview.findViewById(R.id.ibSelecte).performClick();
		assertTrue(AppRun.describe(preview).contains("完成（2/9）"));
		preview.findViewById(R.id.ibFinish).performClick();

		MsgsScreens.returnResult(imgs, preview);
		// The files come back in the order they were checked: b, then a.
		assertEquals(Arrays.asList(b, a), shadowOf(imgs).getResultIntent().getStringArrayListExtra("files"));
		MsgsScreens.returnResult(albums, imgs);
		MsgsScreens.returnResult(issue, albums);
		AppRun.settle(500);
		GridView photos = (GridView) issue.findViewById(R.id.gvGridview);
		assertEquals(3, photos.getAdapter().getCount()); // two photos and the "add" cell
	}

	/** At most 9 pictures in all; one alone in single mode (a posts' picture), picked in the preview. */
	@Test
	public void selectionIsCappedAtNineOrOne() throws Exception {
		for (int i = 0; i < 10; i++) {
			picture("DCIM/Camera", "p" + i + ".jpg");
		}
		// At most 9, none chosen yet, and an empty list of earlier paths.
		Intent many = new Intent(main, ImgFileListActivity.class).putExtra("maxselectnum", 9)
				.putExtra("haveselectnum", 0).putStringArrayListExtra("filesPathArr", new ArrayList<String>());
		Activity albums = Robolectric.buildActivity(ImgFileListActivity.class, many).setup().get();
		AppRun.settle(1000);
		Activity imgs = openAlbum(albums, "Camera");
		// Ten taps: the tenth is refused with a toast, so cell 9 stays unchecked and the count
		// stops at 9/9.
		for (int i = 0; i < 10; i++) {
			cell(imgs, i).getChildAt(1).performClick();
		}
		assertEquals(imgs.getString(R.string.phtotselectmax, 9), ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.describe(imgs).contains("完成（9/9）"));
		assertTrue(!((android.widget.CheckBox) cell(imgs, 9).getChildAt(1)).isChecked());

		Intent one = new Intent(main, ImgFileListActivity.class).putExtra("ismutlselect", false);
		albums = Robolectric.buildActivity(ImgFileListActivity.class, one).setup().get();
		AppRun.settle(1000);
		imgs = openAlbum(albums, "Camera");
		// In single mode the check box is hidden and the pick is made in the preview.
		assertEquals(android.view.View.GONE, cell(imgs, 0).getChildAt(1).getVisibility());
		cell(imgs, 3).getChildAt(0).performClick();
		Activity preview = AppRun.next(imgs);
		AppRun.settle(500);
		((ViewPager) preview.findViewById(R.id.vp_photo_show)).setCurrentItem(4);
		// Newest first, cell 3 is p6 (p9, p8, p7, p6); setCurrentItem(4) moves the preview to p5,
		// the single file expected back.
		preview.findViewById(R.id.ibFinish).performClick();
		MsgsScreens.returnResult(imgs, preview);
		ArrayList<String> files = shadowOf(imgs).getResultIntent().getStringArrayListExtra("files");
		assertEquals(1, files.size());
		assertTrue(files.get(0), files.get(0).endsWith("p5.jpg"));
	}
}
