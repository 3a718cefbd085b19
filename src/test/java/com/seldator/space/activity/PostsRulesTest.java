package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.seldator.space.AppRun;
import com.seldator.space.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PostsRulesTest {

	/** The text of the dialog shown last, or "" when it is gone. */
	private static String dialog() {
		return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? ""
				: ChannelsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void press(int button) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppRun.settle(300);
	}

	/**
	 * The draft is kept with each part: leaving asks to keep editing or drop it; the next editor
	 * offers it back (title too); declined or dropped, it is not offered again.
	 */
	@Test
	public void draftIsSavedOfferedBackAndDropped() throws Exception {
		AppRun.install();
		AppRun.signIn("13780000061", "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		IssuePostsMessage first = PostsTest.editor(main, 2, "邻里闲聊");
		PostsTest.field(first, R.string.input_title).setText("Draft one");
		PostsTest.text(first, "a");
		PostsTest.text(first, "b");
		first.findViewById(R.id.btnBack).performClick();
		assertTrue(dialog(), dialog().contains(first.getString(R.string.quitpost)));
		press(R.id.btn_left); // keep editing
		assertFalse(first.isFinishing());

		IssuePostsMessage second = PostsTest.editor(main, 2, "邻里闲聊");
		assertTrue(dialog(), dialog().contains(second.getString(R.string.loadpost)));
		press(R.id.btn_right); // restore
		assertEquals("a|b", PostsTest.order(second));
		assertEquals("Draft one", PostsTest.field(second, R.string.input_title).getText().toString());
		second.onBackPressed();
		press(R.id.btn_right); // drop
		assertTrue(second.isFinishing());
		PostsTest.editor(main, 2, "邻里闲聊");
		assertEquals("", dialog());

		IssuePostsMessage third = PostsTest.editor(main, 2, "邻里闲聊");
		PostsTest.text(third, "c");
		PostsTest.editor(main, 2, "邻里闲聊");
		press(R.id.btn_left); // not restored: dropped
		PostsTest.editor(main, 2, "邻里闲聊");
		assertEquals("", dialog());
	}

	/**
	 * Where a new part goes: at the end, after the text part being edited, first while the title is
	 * being edited, at the end again from the text field; the arrows stop at the ends.
	 */
	@Test
	public void newPartsGoWhereTheFocusIsAndArrowsStopAtTheEnds() throws Exception {
		AppRun.install();
		AppRun.signIn("13780000062", "Ann", 101);
		IssuePostsMessage editor = PostsTest.editor(AppRun.next(AppRun.launch()), 2, "邻里闲聊");
		PostsTest.text(editor, "one");
		PostsTest.text(editor, "two");
		EditText one = MsgsScreens.all(PostsTest.row(editor, 0), EditText.class).get(0);
		one.requestFocus();
		PostsTest.text(editor, "three");
		assertEquals("one|three|two", PostsTest.order(editor));
		PostsTest.field(editor, R.string.input_title).requestFocus();
		PostsTest.text(editor, "zero");
		assertEquals("zero|one|three|two", PostsTest.order(editor));
		PostsTest.field(editor, R.string.input_word).requestFocus();
		PostsTest.text(editor, "four");
		assertEquals("zero|one|three|two|four", PostsTest.order(editor));

		PostsTest.row(editor, 0).findViewById(R.id.up).performClick();
		assertEquals(editor.getString(R.string.posts_move_first), ShadowToast.getTextOfLatestToast());
		PostsTest.row(editor, 1).findViewById(R.id.down).performClick();
		assertEquals("zero|three|one|two|four", PostsTest.order(editor));
	}
}
