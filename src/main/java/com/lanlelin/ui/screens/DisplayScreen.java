/*
 * Shows a target screen's display text as a centered label for a quarter second, then hands
 * control to that screen. Show arms a deadline 250 ms ahead and Update switches once it has
 * passed, clearing the deadline so the switch happens once. When the target has no display text,
 * the constructor switches at once instead.
 */
package com.lanlelin.ui.screens;

import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;

import javax.microedition.khronos.opengles.GL10;

public class DisplayScreen extends Screen {

    private Screen target;
    private boolean forward;
    /**
     * Deadline in ms for the switch; 0 means none is pending.
     */
    private long time;

    public DisplayScreen(GL10 gl, Screen _target, boolean _forward) {
        super(gl, "DisplayScreen", false);
        target = _target;
        if (target.display != null) {

            forward = _forward;
            TextField text = new TextField();
            text.setBorder(Color.Black());
            text.init(gl, target.display, Color.White(), 150);
            text.centerPivot();
            text.set(500, 800);
            addChild(text);
            time = 0;
        }
        else {
            Root.setScreen(target, _forward);

        }
    }

    @Override
    public void Show(GL10 gl) {
        time = System.currentTimeMillis() + 250;
        super.Show(gl);
    }

    @Override
    public boolean Update(GL10 gl) {
        if (time != 0 && (System.currentTimeMillis() - time > 0)) {
            Root.setScreen(target, forward);
            time = 0;
        }
        super.Update(gl);
        return false;
    }

}
