/*
 * Turns plain text into a SpannableString for a TextView. Each bracketed key that Smiles knows
 * becomes an inline image. In setTextAndHttp and setCommentText, each http or https address also
 * becomes a clickable span that opens through Utils.openUrl. Links are marked before smiles, both
 * on the same string, and show sets LinkMovementMethod only when a link was found. setCommentText
 * also colours a leading reply prefix and starts its link search after that prefix.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文混排：表情 "[key]"（Const.SMILES，见 Smiles）显示为图片，http链接可点击（应用内打开）。
 */
public class RichText {

	/** Colour of links and of a comment's reply prefix. */
	private static final int LINK_COLOR = 0xFF3B6EA8;

	/**
	 * A key is 1 to 16 characters with no brackets; in "[[ok]]" only the inner "[ok]" matches, and
	 * its group(1) is "ok".
	 */
	private static final Pattern SMILE = Pattern.compile("\\[([^\\[\\]]{1,16})\\]");
	private static final Pattern HTTP = Pattern
			.compile("https?://[A-Za-z0-9\\-._~:/?#@!$&'()*+,;=%]+");

	/**
	 * 显示带表情的文字
	 */
	public static void setText(Context context, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		SpannableString ss = new SpannableString(text == null ? "" : text);
		addSmiles(context, ss, tv);
		tv.setText(ss);
	}

	/**
	 * 显示带表情和链接的文字
	 */
	public static void setTextAndHttp(Context context, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		SpannableString ss = new SpannableString(text == null ? "" : text);
		boolean links = addLinks(ss, 0);
		addSmiles(context, ss, tv);
		show(tv, ss, links);
	}

	/**
	 * 显示评论：前 prefixLen 个字符（"回复xx:"）着色，其余同 setTextAndHttp
	 */
	public static void setCommentText(Context context, int prefixLen, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		String str = text == null ? "" : text;
		SpannableString ss = new SpannableString(str);
		// prefixLen is clamped into the text: 10 on a 6-character text gives 6, and a negative
		// value gives 0 and no colour span.
		int end = Math.max(0, Math.min(prefixLen, str.length()));
		if (end > 0) {
			ss.setSpan(new ForegroundColorSpan(LINK_COLOR), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Starting the search at end keeps an address that begins inside the reply prefix from
		// becoming a link, so the prefix keeps one colour.
		boolean links = addLinks(ss, end);
		addSmiles(context, ss, tv);
		show(tv, ss, links);
	}

	private static void show(TextView tv, SpannableString ss, boolean links) {
		tv.setText(ss);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans;
		// text without links keeps its default movement.
		if (links) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private static boolean addLinks(SpannableString ss, int from) {
		boolean found = false;
		Matcher m = HTTP.matcher(ss.toString());
		while (m.find()) {
			// A match that starts before from is dropped whole, even if it runs past from.
			if (m.start() < from) {
				continue;
			}
			final String url = m.group();
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.openUrl(widget.getContext(), url);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(LINK_COLOR);
					ds.setUnderlineText(false);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		return found;
	}

	private static void addSmiles(Context context, SpannableString ss, TextView tv) {
		String str = ss.toString();
		// Without any '[' no smile can match, so the Smiles lookup is skipped.
		if (str.indexOf('[') < 0) {
			return;
		}
		Smiles smiles = new Smiles(context);
		// Images are square at 1.3 times the text size: 40px text gives 52px.
		int size = (int) (tv.getTextSize() * 1.3f);
		Matcher m = SMILE.matcher(str);
		while (m.find()) {
			byte[] bytes = smiles.getSmile(m.group(1));
			// Unknown keys, and bytes that do not decode to a bitmap, stay as plain text.
			if (bytes == null) {
				continue;
			}
			Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bm == null) {
				continue;
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
			drawable.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
