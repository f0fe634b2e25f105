/*
 * Stacks levels faint BoxFull children, each larger than this rectangle and centered on it apart
 * from a 2-unit shift in y.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.VubephDrawable2D;

public class DropShadow extends VubephDrawable2D {
    private BoxFull[] boxs;

    public DropShadow(float width, float height, int levels) {
        super("DropShadow");
        this.width = width;
        this.height = height;
        boxs = new BoxFull[levels];
        for (int i=0; i<levels;i++) {
            // The margin per side grows by 3 each level: i=0 gives 6, which makes a box 12 larger
            // placed at (-6,-4).
            float decal = (i+2) * 3.0f;
            boxs[i] = new BoxFull(width +decal*2.0f, height+decal*2.0f, 0, 0.066f, 1.0f);
            boxs[i].set(-decal, 2.0f-decal);
            addChild(boxs[i], false);
        }

    }
}
