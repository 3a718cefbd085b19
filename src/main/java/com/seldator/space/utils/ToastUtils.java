/*
 * Thin wrappers that show a string as a short or a long Toast.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

  
    public static void showShortTost(Context context,String str){
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
    
    public static void showLongTost(Context context,String str){
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
    
    
}
