/*
 * A plain View with no drawing or behaviour of its own, with the three standard constructors so it
 * can be built in code or from layout XML.
 */
package com.obsazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ListDefaultView extends View{

    public ListDefaultView(Context context) {
        super(context);
    }

    public ListDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListDefaultView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

}
