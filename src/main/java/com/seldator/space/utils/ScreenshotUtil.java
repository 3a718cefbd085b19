/*
 * Renders a scroll view or a linear layout into bitmaps, adds extra images around the content, and
 * writes the result to external storage. getBitmapByView adds up the children's heights in the
 * shared static h, draws the scroll view, places it between two copies of a drawable with
 * toConformBitmap, and writes a PNG to the fixed pathfile. screenShotByViewAddQrCode draws a
 * linear layout, adds a white band below it holding a scaled header image and a QR code for a URL,
 * and hands the bitmap to the private overload. That overload picks a timestamped path, and
 * saveBitamp writes the JPEG, recycles the bitmap, and opens the share screen.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.seldator.space.R;
import com.seldator.space.activity.LargPicShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件名：ScreenshotUtil
 * 功能：截屏Util
 */
public class ScreenshotUtil {

	/**
	 * Resolved once, when the class loads, to the absolute path of the external storage root.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The file name is fixed, so each getBitmapByView call overwrites the file from the previous
	 * call.
	 */
	public static String pathfile = FILE_SAVEPATH + "/ScreenshotUtil.jpg";
	/**
	 * Public and static, so every call shares it; after a capture it holds the total child height
	 * of the last scroll view drawn.
	 */
	public static int h = 0;

	/**
	 * 截屏（获取scrollview中所有组件）
	 * 
	 * @param scrollView
	 */
	public static void getBitmapByView(Context mContext,ScrollView scrollView) {
		// Needed because h is static; without the reset, heights from earlier captures would add
		// to this one.
		h = 0;
		// 获取scrollview实际高度
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			// The bitmap height is the sum of the direct children's heights, e.g. a single child
			// 2400 px tall gives 2400, not the visible height. Setting each child's background to
			// white makes the saved image opaque, and the white background stays on the views
			// after the capture.
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundResource(android.R.color.white);
		}

		// 创建对应大小的bitmap
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);

		// The drawable is decoded twice so the header and the footer are separate bitmaps;
		// toConformBitmap recycles all three of its inputs after drawing them.
		Bitmap bitmap1 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.def_adver);
		Bitmap bitmap2 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.def_adver);
		
		// The result is as wide as the scroll view and as tall as header plus content plus footer.
		Bitmap newbmp = toConformBitmap(bitmap1, bitmap, bitmap2);

		File savedir = new File(FILE_SAVEPATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		
		FileOutputStream out = null;
		// If the file cannot be opened, out stays null, a failure toast is shown, and the next
		// block writes nothing.
		try {
			out = new FileOutputStream(pathfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
		}
		
		try {
			if (out != null) {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				newbmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Captures the layout with a white band below it, holding the header image at the left and a
	 * QR code for url at the right, then saves and shares the result. Does nothing when
	 * linearLayout is null.
	 */
	public static void screenShotByViewAddQrCode(Activity mContext,LinearLayout linearLayout,String url){
		if(linearLayout != null){
			// As in getBitmapByView, the content height is the sum of the children's heights, and
			// the children are given white backgrounds.
			int cLinerHeight = 0;
			int cLinerWidth = linearLayout.getWidth();
			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				cLinerHeight += linearLayout.getChildAt(i).getHeight();
				linearLayout.getChildAt(i).setBackgroundResource(android.R.color.white);
			}
			
			Bitmap fTowCodeBmp = null;
			// The QR code is requested as a square of half the width minus 10, e.g. 530 px for a
			// 1080 px layout. Any exception leaves it null, and the image is then saved without a
			// code.
			try {
				// 生成二维码图片
				fTowCodeBmp = Utils.qr_code(url,cLinerWidth / 2 - 10, cLinerWidth / 2 - 10,  BarcodeFormat.QR_CODE);
			} catch (Exception e) {
			}
			
			//构造二维码的尺寸
			int fTCodeHeight = 0;
			if (fTowCodeBmp != null) {
				fTCodeHeight = fTowCodeBmp.getHeight();
			}
			
			//构造二维码头部的尺寸
			int fTCodeHeadHeight = 0;
			Bitmap fTCodeHead = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.vvv);
			Bitmap fTCodeHeadSize = null;
			if (fTCodeHead != null) {
				// The unscaled height is stored here; the band height below uses the scaled bitmap
				// instead.
				fTCodeHeadHeight = fTCodeHead.getHeight();
				Matrix matrix = new Matrix();
				// Scales the header so its width becomes half the layout width minus 60. The
				// integer part is computed first: for a 1080 px layout and a 400 px drawable, (540
				// - 60) / 400 = 1.2. Using the same factor on both axes keeps the aspect ratio.
				float sx = (float)(cLinerWidth / 2 - 60) / fTCodeHead.getWidth();
				matrix.postScale(sx, sx);
				fTCodeHeadSize = Bitmap.createBitmap(fTCodeHead, 0, 0, fTCodeHead.getWidth(), fTCodeHead.getHeight(), matrix, true);
			}
			
			//构造二维码尾部尺寸
			int fTCodeFooterHeight = 0;
				Bitmap fTCodeFooter = null;
				if (fTCodeFooter != null) {
					fTCodeFooterHeight = fTCodeFooter.getHeight();
				}
			
			int padding = 40;
			//生成最终图片的底部填充 
			int padheiht = 0;
			// The band is as tall as the taller of the scaled header plus its 20 px offset and the
			// QR code, e.g. 450 and 350 give 470. It is only set when the header decoded.
			if(fTCodeHeadSize != null){
				padheiht =  Math.max(fTCodeHeadSize.getHeight() + 20, fTCodeHeight);
			}
			
			// The bitmap is the content height plus the band height. RGB_565 has no alpha channel.
			Bitmap bitmap = Bitmap.createBitmap(linearLayout.getWidth(), cLinerHeight + padheiht, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			linearLayout.draw(canvas);
			
			Bitmap ne = Bitmap.createBitmap(cLinerWidth, padheiht, Bitmap.Config.RGB_565);
			// Fills the band with white so the rows below the layout do not keep the new bitmap's
			// initial pixels.
			new Canvas(ne).drawColor(Color.WHITE);
			canvas.drawBitmap(ne, 0, cLinerHeight, null);
                       //绘制二维码头部图片
			if(fTCodeHeadSize != null){
				// The header is drawn 30 px from the left and 20 px below the content, matching
				// the 20 px added to the band height.
				canvas.drawBitmap(fTCodeHeadSize, 30, cLinerHeight +20, null);
			}
			
			//绘制二维码尾部图片
			if (fTCodeFooter != null) {
				Rect r1 = new Rect();
				r1.left = 0;
				r1.right = linearLayout.getWidth();
				r1.top = (cLinerHeight ) + fTCodeHeadHeight + fTCodeHeight - padding - 10;
				r1.bottom = r1.top + fTCodeFooterHeight;
				NinePatch patch = new NinePatch(fTCodeFooter, fTCodeFooter.getNinePatchChunk(), null);
				patch.draw(canvas, r1);
			}

			//绘制二维码
			if (fTowCodeBmp != null) {
				// The QR code sits right of the header, at the top of the band. For example, a 480
				// px header puts it at x 510, and a 530 px code then ends at 1040 within a 1080 px
				// width.
				canvas.drawBitmap(fTowCodeBmp, fTCodeHeadSize.getWidth() + 30,cLinerHeight, null);
			}

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			
			// Resolves to the private (Context, Bitmap) overload, which chooses the output path.
			screenShotByViewAddQrCode(mContext, bitmap);
		}
	}
	
	
	/**
	 * 根据图片保存到指定的地方
	 * @param context
	 * @param bitmap
	 */
	private static void screenShotByViewAddQrCode(Context context,Bitmap bitmap) {
		// The external storage root is the default; it is replaced by
		// RandomFile.getSDCardApproot's directory when that is non-null and has a non-empty path.
		String pathdir = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		File dirfile = RandomFile.getSDCardApproot(context);
		if (dirfile != null && !TextUtils.isEmpty(dirfile.getAbsolutePath())) {
			pathdir = dirfile.getAbsolutePath();
		}
		// A millisecond timestamp gives each capture its own file name, unlike the fixed pathfile.
		String pathfile = pathdir + "/" + System.currentTimeMillis()+".jpg";
		
		saveBitamp(context, pathdir, pathfile, bitmap);
	}
	
	/**
	 * 保存bitmap 到指定目录
	 * 
	 * @param context
	 */
	private static void saveBitamp(Context context, String saveDir,String outFilePaht, Bitmap bitmap) {
		
		File savedir = new File(saveDir);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}

		FileOutputStream out = null;
		try {
			// If opening fails, out stays null and nothing below is written.
			out = new FileOutputStream(outFilePaht);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.markcutscreetfail,Toast.LENGTH_SHORT).show();
		}
		try {
			if (out != null) {
				// JPEG at quality 50. The bitmap is recycled once written, so the caller must not
				// draw or reuse it afterwards.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
				bitmap.recycle();
				// Only after a successful write: the file goes to Utils.notifyAlbumRefresh, a
				// success toast is shown, and the share screen opens with the path.
				Utils.notifyAlbumRefresh(context, new File(outFilePaht));
				Toast.makeText(context, R.string.markcutscreetscuess,Toast.LENGTH_LONG).show();
				
				startLargePicShare(context, outFilePaht);
			}
		} catch (IOException e) {
			Toast.makeText(context, R.string.markcutscreetfail,Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private static void startLargePicShare(Context context,String path){
		Intent intent = new Intent(context, LargPicShareActivity.class);
		// The receiving activity reads the path from the "filepath" extra.
		intent.putExtra("filepath", path);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * 将三张图片合成一张图片
	 * 
	 * @param head
	 * @param center
	 * @param footer
	 * @return Bitmap
	 */
	public static Bitmap toConformBitmap(Bitmap head, Bitmap center,
			Bitmap footer) {
		// The output takes the center's width. Head and footer are drawn from the left edge; a
		// narrower one gets a white strip on its right, e.g. center 1080 and head 720 give a 360
		// px strip at x 720. A wider one is cut off at the right edge.
		int headWidth = 0;
		if (head != null) {
			headWidth = head.getWidth();
		}

		int centerwidth = center.getWidth();

		int footerwidth = footer.getWidth();

		int headHeight = head.getHeight();

		int centerheight = center.getHeight();
		int footerheight = footer.getHeight();

		// The height is head plus center plus footer, stacked in that order.
		Bitmap newbmp = Bitmap.createBitmap(centerwidth, headHeight
				+ centerheight + footerheight, Config.RGB_565);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(head, 0, 0, null);// 在 0，0坐标开始画入bg
		if (headWidth < centerwidth) {
			System.out.println("绘制头");
			Bitmap ne = Bitmap.createBitmap((centerwidth - headWidth),
					headHeight, Config.RGB_565);
			new Canvas(ne).drawColor(Color.WHITE);
			cv.drawBitmap(ne, headWidth, 0, null);// 画入空白
		}

		cv.drawBitmap(center, 0, headHeight, null);
		cv.drawBitmap(footer, 0, headHeight + centerheight, null);
		if (footerwidth < centerwidth) {
			System.out.println("绘制");
			Bitmap ne = Bitmap.createBitmap((centerwidth - footerwidth),
					footerheight, Config.RGB_565);
			new Canvas(ne).drawColor(Color.WHITE);
			cv.drawBitmap(ne, footerwidth, headHeight + centerheight, null);// 画入空白
		}

		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		// All three inputs are recycled, so the caller must not use them after this returns.
		head.recycle();
		center.recycle();
		footer.recycle();
		return newbmp;
	}

	/**
	 * 图片伸缩
	 * 
	 * @param bitmap
	 *            原图像
	 * @param w
	 *            指定的宽
	 * @param h
	 *            指定的高
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		// Scales the width and height independently, so the aspect ratio can change; e.g. 200x100
		// to 100x100 uses factors 0.5 and 1.0. The input bitmap is not recycled.
		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(BitmapOrg, 0, 0, width,height, matrix, true);
	}

}
