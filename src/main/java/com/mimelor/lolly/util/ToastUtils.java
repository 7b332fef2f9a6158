/*
 * Shows short toasts through the MyApplication instance, so callers need no Context of their own;
 * the text can be a plain string, a string resource id, or a resource id formatted with arguments.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mimelor.lolly.MyApplication;

public class ToastUtils {
    public static void toast(String text){
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
    public static void toast(int id){
        Toast.makeText(MyApplication.getInstance(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * A varargs call with no arguments still passes an empty array, not null, so it goes through
     * getString formatting; only an explicit null argument reaches the plain resource branch.
     */
    public static void toast(int id, Object ...objs){
        Context context = MyApplication.getInstance();
        if (objs != null){
            String str = context.getString(id, objs);
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
        }

    }


    public static void showAtLocatl(View v) {
        int[] location=new int[2];
        v.getLocationOnScreen(location);
    }
}
