/*
 * Builds a rank badge from a point total. The points, scaled by width_ratio, step through a
 * growing threshold series to give a star count. Up to five star images show the top tier reached,
 * an optional bar shows progress toward the next threshold, and a label shows the points. When
 * Initial returns extra info for the uid, the stars are hidden and the label shows the event name
 * on a colored box instead.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.images.statics.ImgStar0;
import com.lanlelin.ui.controls.images.statics.ImgStar1;
import com.lanlelin.ui.controls.images.statics.ImgStar2;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class RankDisplay extends VubephDrawable2D {

	private VubephDrawable2D starsContainer;
	private TextField txtPoints;
	
	public RankDisplay(GL10 gl,String uid,int points,boolean ranking,float width_ratio) {
		super("RankDisplay");
		starsContainer = new VubephDrawable2D("starsContainer");
		int kind = 0;
		int prevThreshold=0;
		int threshold=100;
		Initial.extraInfo extraInfo = Initial.getExtraInfo(uid);
		// Each pass crosses at most one threshold, so kind ends between 0 and 15; the int multiply
		// truncates, giving 100, 165, 272, 448 and so on up to the 99000 cap.
		for (int i=0;i<15;i++) {
			if (points*width_ratio >= threshold) {
				kind++;
				prevThreshold = threshold;
				threshold *= 1.65f;
				if (threshold > 99000) threshold = 99000;
			}
		}
		// Only the last five indices are drawn, and each tier's stars start from the left: with
		// kind 7, indices 2 to 4 are ImgStar0 at x 84 to 168 and indices 5 to 6 are ImgStar1 at x
		// 0 and 42; kind 0 draws nothing.
		for (int i=(kind-5);i<kind;i++) {
			if (i<0) continue;
			if (i<5) {
				ImgStar0 star = new ImgStar0(gl,42, 42);
				star.setX(i*42);
				starsContainer.addChild(star);
			} else if (i < 10) {
				ImgStar1 star = new ImgStar1(gl,42, 42);
				star.setX((i - 5)*42);
				starsContainer.addChild(star);
			} else {
				ImgStar2 star = new ImgStar2(gl,42, 42);
				star.setX((i - 10)*42);
				starsContainer.addChild(star);
			}
		}
		starsContainer.centerPivot();
		starsContainer.setX(starsContainer.getPX());
		starsContainer.visible = (extraInfo==null);
		addChild(starsContainer);
		if (ranking) {
			RectBox back = new RectBox(180, 38, 0x777777);
			// The bar is filled by the share of the way from the previous threshold to the next.
			// For example, 200 scaled points between 165 and 272 give 174*35/107, about 57.
			RectBox adv = new RectBox(174*((points*width_ratio-prevThreshold)/(threshold-prevThreshold)), 34, 0xFFFFFF, 1, 0.7f);
			adv.set(2,2);
			back.addChild(adv);
			back.centerPivot();
			back.set(starsContainer.getPX(), 41);
			addChild(back);
		}
		txtPoints = new TextField();
		txtPoints.setBorder(Color.GrayDD());
		if (extraInfo!=null) {
			// The color is parsed as hex through long after its first two characters are dropped,
			// so an eight-digit value above the int range still parses, and the cast keeps its low
			// 32 bits.
			RectBox backPt = new RectBox(250, 60, (int)Long.parseLong(extraInfo.color.substring(2), 16));
			backPt.set(-5,-5);
			addChild(backPt);
			txtPoints.init(gl,extraInfo.event, Color.White(), 40f, 250f);
			txtPoints.centerPivot();
			txtPoints.set(120,25);
		}else{
			txtPoints.init(gl,""+points, Color.White(), 40f, 200f);
			txtPoints.centerPivot();
			txtPoints.set(starsContainer.getPX(), 42);
		}
		addChild(txtPoints);
		centerPivot();
	}
	
}
