// Stand-in for MaterialRoundButton's MaterialButton (com.karlgao.materialroundbutton): a Button; the app only
// finds it, clicks it, sets its text and shows or hides it.
package com.karlgao.materialroundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
