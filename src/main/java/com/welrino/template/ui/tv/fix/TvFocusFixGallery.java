/*
 * Keeps only the selected Gallery child focusable, and moves focus to it after a D-pad left or
 * right press. prepareFocus must be called to install the behaviour. It replaces any item-selected
 * and key listeners set earlier. mKeyEvent links the two: the key listener sets it and the
 * selection listener consumes it.
 */
package com.welrino.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class TvFocusFixGallery extends Gallery {
    /**
     * Set by the key listener and cleared once focus has been requested.
     */
    private boolean mKeyEvent = false;
    
    public TvFocusFixGallery(Context context) {
        super(context);
    }

    public TvFocusFixGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFocusFixGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps TV focus on the selected item of the gallery.
     * 1. Disable all child view focus
     * 2. Make the selected view focusable and, after a left/right key, request focus on it.
     */
    public void prepareFocus() {
        setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for(int i=0; i<parent.getChildCount(); i++){
                    View child = parent.getChildAt(i);
                    // Clearing every visible child first leaves the new selection as the only
                    // focusable child.
                    child.setFocusable(false);
                }
                
                view.setFocusable(true);
                
                // Focus moves only for selections that follow a left or right key. Other selection
                // changes just make the view focusable.
                if (mKeyEvent) {
                    view.requestFocus();
                    mKeyEvent = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mKeyEvent = true;
                }
                // Returning false lets the Gallery still handle the key and move the selection,
                // which then triggers onItemSelected. Both key down and key up set the flag.
                return false;
            }
        });
    }
}
