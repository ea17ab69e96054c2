/*
 * Holds one shared instance with two floating-button colours and their translucent versions. Each
 * getInstance call stores the given context in a static field and recomputes all four colours from
 * it. getTintedDrawable uses that static context, so getInstance must run at least once before it.
 */
package com.obdelia.light;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

final public class DrawableFactory {
    private static DrawableFactory ourInstance = new DrawableFactory();
    private static Context context;
    private int childColor1,childColor2;
    private int childColor1Translucent,childColor2Translucent;


    /**
     * Keeps the RGB channels and sets alpha to 100 of 255, so 0xFF2196F3 becomes 0x642196F3.
     */
    private static int withAlpha100(int color){
        return Color.argb(100,Color.red(color),Color.green(color),Color.blue(color));
    }

    private DrawableFactory()  {
    }


    /**
     * Wraps the drawable with DrawableCompat and tints the wrapper with the given colour.
     */
    public static Drawable getTintedDrawable(int icon, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(context.getResources(), icon, null));
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }




    public static DrawableFactory getInstance(Context ctx) {
        context = ctx;
        ourInstance.childColor1 = ContextCompat.getColor(context,R.color.floatingbutton_child_color_1);
        ourInstance.childColor2 = ContextCompat.getColor(context,R.color.floatingbutton_child_color_2);
        ourInstance.childColor1Translucent = withAlpha100(ourInstance.childColor1);
        ourInstance.childColor2Translucent = withAlpha100(ourInstance.childColor2);
        return ourInstance;
    }

    public final int getChildColor1Translucent(){
        return childColor1Translucent;
    }

    public final int getChildColor2Translucent(){
        return childColor2Translucent;
    }

    public final int getChildColor1(){
        return childColor1;
    }
    public final int getChildColor2(){
        return childColor2;
    }
}
