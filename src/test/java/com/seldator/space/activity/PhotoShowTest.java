/*
 * Checks the picture viewer: Ann posts a message with three uploaded icons, its detail opens, and
 * tapping the second picture opens PhotoShow at "2/3". Paging to the last item moves the counter
 * to "3/3". Once that page's image is in the disk cache, the save button shows a toast and writes
 * a .jpg into the album folder, whose latest file must match the cached bytes exactly.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.RandomFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowTest {
	/** A message's picture opens the viewer, which swipes, counts "i/N" and saves to the album. */
	@Test
	public void swipesCountsAndSavesToTheAlbum() throws Exception {
		AppRun.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		User ann = AppRun.signIn("13911160001", "Ann", 101);
		List<String> icons = AppRun.server().uploads.icons();
		Feed.Message m = MsgsScreens.post(ann, 2, "Three pictures", icons.get(0), icons.get(1), icons.get(2));
		Activity main = AppRun.next(AppRun.launch());
		Activity detail = MsgsScreens.openDetail(main, m);

		List<ImageView> pictures = new ArrayList<ImageView>();
		// Only image views with a click listener count as pictures, so index 1 is the second
		// picture and not some other image in the layout.
		for (ImageView v : MsgsScreens.all(detail.findViewById(R.id.llImages), ImageView.class)) {
			if (v.hasOnClickListeners()) {
				pictures.add(v);
			}
		}
		pictures.get(1).performClick();
		Activity photos = AppRun.next(detail);
		AppRun.settle(2000);
		assertEquals(PhotoShow.class, photos.getClass());
		TextView count = (TextView) photos.findViewById(R.id.tv_photo_num);
		assertEquals("2/3", count.getText().toString());

		((ViewPager) photos.findViewById(R.id.vp_photo_show)).setCurrentItem(2);
		AppRun.settle(1000);
		assertEquals("3/3", count.getText().toString());

		final File cached = ImageLoader.getInstance().getDiscCache().get(icons.get(2));
		// Saving copies the cached download, so the test waits until the cache file has content
		// before pressing save.
		assertTrue(MsgsScreens.until(() -> cached.length() > 0)); // downloaded for the page
		photos.findViewById(R.id.ibDown).performClick();
		AppRun.settle(500);
		assertEquals(photos.getString(R.string.photodir), ShadowToast.getTextOfLatestToast());
		File album = RandomFile.getSDCardApproot(photos);
		assertEquals(photos.getString(R.string.photodir1), album.getName());
		File[] saved = album.listFiles((dir, name) -> name.endsWith(".jpg"));
		// Files are sorted by name, and the last one is compared byte for byte with the cached
		// image.
		Arrays.sort(saved);
		assertTrue(saved.length > 0);
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(cached.toPath()),
				java.nio.file.Files.readAllBytes(saved[saved.length - 1].toPath())));
	}
}
