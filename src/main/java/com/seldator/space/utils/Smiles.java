/*
 * Caches PNG bytes for named emoticons loaded from the app's assets. keypairs maps each name to an
 * asset base name taken from Const.SMILES. Both tables are static, so every instance shares them;
 * the constructor runs init when either table is empty. init fills keypairs first and then
 * preloads each image. Lookups use the cache or read smiles/<path>.png, caching the bytes on
 * success and returning null when there is no mapping or the read fails.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldator.space.Const;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 图像资源
 */
@SuppressWarnings("deprecation")
public class Smiles {

	private static Hashtable<String, byte[]> smiles = new Hashtable<String, byte[]>();//字符串对应的图片数据
	/**
	 * Public and mutable; any entry added here becomes loadable on the next lookup.
	 */
	public static Hashtable<String, String> keypairs =new Hashtable<String, String>();//字符串对应字符串

	private Context context;

	public Smiles(Context context) {
		this.context = context;
		// If only one table is empty, init puts every key again, overwriting the existing entries.
		if (smiles.size() == 0 || keypairs.size() == 0)
			init(context);
	}

	public static final void init(Context context) {
		// keypairs must be filled before the preload loop, because getSmile finds each asset path
		// through it.
		for (int i = 0; i < Const.SMILES.length; i++) {
		    keypairs.put(Const.SMILES[i][0], Const.SMILES[i][1]);
		}
		for (int i = 0; i < Const.SMILES.length; i++) {
		    getSmile(context,Const.SMILES[i][0]);
		}
	}
	
	
	private static byte[] getSmile(Context context, String name){
        byte abytes[];
        if(smiles.containsKey(name)){
            abytes = smiles.get(name);
        }else{
            String path = keypairs.get(name);
            if(path != null)
                try{
                    InputStream inputstream = context.getResources().getAssets().open("smiles/" + path + ".png");
                    // The array is sized by available() and filled by one read call.
                    abytes = new byte[inputstream.available()];
                    inputstream.read(abytes);
                    inputstream.close();
                    // Only successful reads are cached, so a name that failed is tried again on
                    // the next lookup.
                    smiles.put(name, abytes);
                    return abytes;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            abytes = null;
        }
        return abytes;
    }

	
	/**
	 * Same logic as the static getSmile, but it uses the instance's context and ignores read
	 * errors without logging them.
	 */
	public byte[] getSmile(String name) {
		byte abytes[];
        if(smiles.containsKey(name)){
            abytes = smiles.get(name);
        }else{
            String path = keypairs.get(name);
            if(path != null)
                try{
                    InputStream inputstream = context.getResources().getAssets().open("smiles/" + path + ".png");
                    abytes = new byte[inputstream.available()];
                    inputstream.read(abytes);
                    inputstream.close();
                    smiles.put(name, abytes);
                    return abytes;
                }
                catch(Exception exception){
                }
            abytes = null;
        }
        return abytes;
    }
	
	
	/**屏幕适配缩放*/
	public static final Bitmap getScaleSmile(Bitmap bm) {
		// Scales the bitmap by passing Env.density1 to ImageTools.resizeImage.
		return ImageTools.resizeImage(bm, Env.density1);
	}
	public static final Bitmap getNoScaleSmile(Bitmap bm) {
		return bm;
	}
	
}
