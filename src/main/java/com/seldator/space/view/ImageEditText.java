package com.seldator.space.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.seldator.space.utils.ImageTools;
import com.seldator.space.utils.Smiles;

/**
 * 可以显示图片的文本框
 */
public class ImageEditText extends EditText {
	/**
	 * Picture source for insertImage, created once per view in each constructor.
	 */
	private Smiles smile;

	public ImageEditText(Context context) {
		super(context);
		smile = new Smiles(context);
	}

	public ImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		smile = new Smiles(context);
	}

	/**
	 * 插入图片
	 * 
	 * @param name
	 *            图片的名称
	 * */
	public void insertImage(String name) {
		// The ImageSpan only changes how these characters are drawn, so the text still holds the
		// bracketed name.
		String img = "[" + name + "]";
		SpannableString ss = new SpannableString(img);
		byte[] abytes = smile.getSmile(name + "");
		if (abytes == null) {
			insertString(img);
			insertStr("[图片丢失]", Color.RED, false, false);
		} else {

			Bitmap bm = BitmapFactory.decodeByteArray(abytes, 0, abytes.length);
			bm = Smiles.getScaleSmile(bm);
			ImageSpan span = new ImageSpan(getContext(), bm, ImageSpan.ALIGN_BOTTOM);
			ss.setSpan(span, 0, img.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Replaces any selected range, or inserts at the cursor, then puts the cursor after
			// the placeholder; with the cursor at 5 and name "a", "[a]" is inserted and the cursor
			// moves to 8.
			int start = getSelectionStart();
			int end = getSelectionEnd();
			if (start == end) {
				getText().insert(start, ss);
			} else {
				getText().replace(start, end, ss);
			}
			setSelection(start + ss.length());
		}
	}

	/**
	 * 插入字符串
	 * 
	 * @param str
	 */
	public void insertString(String str) {
		// Unlike the other insert methods, this one does not call setSelection afterwards.
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end) {
			getText().insert(start, str);
		} else {
			getText().replace(start, end, str);
		}
	}

	/**
	 * 插入带样式的字符串
	 * 
	 * @param str
	 */
	public void insertStr(String str, int color, boolean underline, boolean italic) {

		// 设置文字颜色
		SpannableString tSS = new SpannableString(str);
		// The same flag value is used for every span set in this method.
		tSS.setSpan(new ForegroundColorSpan(color), 0, str.length(), 33);
		// 将输入的文字设置为带有下划线
		if (underline)
			tSS.setSpan(new UnderlineSpan(), 0, str.length(), 33);
		// 将输入的文字设置为带有斜体
		if (italic)
			tSS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, str.length(), 33);
		// The cursor ends after the inserted text, so a following insert lands after it, as
		// insertImage relies on for its red notice.
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end) {
			getText().insert(start, tSS);
		} else {
			getText().replace(start, end, tSS);
		}
		setSelection(start + tSS.length());
	}

	public void addURLSpan(String str) {
		// Uses its own Smiles instance rather than the field.
		Smiles smile = new Smiles(getContext());
		try {
			SpannableString ss = new SpannableString(str);

			char[] chs = str.toCharArray();
			// 最高位置
			int l = str.length() - 10;
			// 增加超链接
			for (int i = 0; i < l; i++) {
				if (chs[i] == 'h' && chs[i + 1] == 't' && chs[i + 2] == 't' && chs[i + 3] == 'p' && chs[i + 4] == ':' && chs[i + 5] == '/' && chs[i + 6] == '/') {
					StringBuffer sb = new StringBuffer("http://");
					int j = i + 7;
					while (j < chs.length && chs[j] != ' ') {
						sb.append(chs[j]);
						j++;
					}
					Log.d("http", sb.toString());
					ss.setSpan(new URLSpan(sb.toString()), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Jumping to the end of the link means the following i++ also skips the space
					// that ended it.
					i = j;
				}
			}

			// 增加@@超链接
			// 字符数
			l = str.length();
			StringBuffer sb = null;
			boolean start = false;
			int startIndex = 0;
			for (int i = 0; i < l; i++) {
				// Each '@' starts a new mention and drops any unfinished one. "@bob: hi" gets a
				// span over "@bob" (indexes 0 to 3) with the fixed prefix plus "bob". An '@' with
				// no later ':' gets no span.
				if (chs[i] == '@') {
					start = true;
					sb = new StringBuffer("weibo://weibo.view/");
					startIndex = i;
					continue;
				}
				if (start) {
					if (chs[i] == ':') {
						ss.setSpan(new URLSpan(sb.toString()), startIndex, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb = null;
						start = false;
						continue;
					}
					sb.append(chs[i]);
				}
			}
			// 增加emotion

			BitmapDrawable drawable = null;
			int len = 0;
			int starts = 0;
			int end = 0;
			String content = str;
			String phrase;
			// Finds the next '[' from starts and the next ']' from end. For "a[x]b", starts=1 and
			// end=3 give the phrase "x" and a span over 1 to 3. Then starts=3 and end=4; no
			// further '[' exists, so the else branch increments both until len reaches the length.
			while (len < content.length()) {
				if (content.indexOf("[", starts) != -1 && content.indexOf("]", end) != -1) {
					starts = content.indexOf("[", starts);
					end = content.indexOf("]", end);
					phrase = "";
					// When ']' is not at least two past '[', the phrase stays empty.
					if (end > starts + 1)
						phrase = content.substring(starts + 1, end);
					drawable = null;
					byte[] abytes = smile.getSmile(phrase);

					if (abytes != null) {

						Bitmap bm = BitmapFactory.decodeByteArray(abytes, 0, abytes.length);
						bm = ImageTools.resizeImage(bm, 2.5f);
						drawable = new BitmapDrawable(getContext().getResources(), bm);
					}

					if (drawable != null) {
						// An ImageSpan built from a Drawable draws it within its bounds, so the
						// bounds are set to the scaled bitmap's own size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						// 创建图片span
						ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
						// 设定图文混排
						ss.setSpan(span, starts, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}

					len = starts = end;
					end++;
				} else {
					starts++;
					len = ++end;
				}
			}

			// 设置到页面上
			setText(ss);
		} catch (Exception e) {
			// Any failure skips setText, so the previous content is left unchanged.
			e.printStackTrace();
		}
	}
}
