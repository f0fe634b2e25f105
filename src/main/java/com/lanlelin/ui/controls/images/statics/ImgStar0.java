/*
 * Draws a w by h alpha-blended quad textured with the star0 image. Each Draw runs textureCheck
 * before drawing the mesh, and that check attaches the texture once per renderer context. The
 * texture index is static, so the first instance in a context uploads the image and every later
 * instance reuses it through cloneTex.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgStar0 extends VubephDrawable2D {

	private static int texture = -1;
	public static int scontextId = -1;
	public int contextId = -1;

	private Mesh2D mesh;

	public ImgStar0(GL10 gl, float w, float h) {
		super("ImgStar0");

		width = w;
		height = h;
		sizeUpdated();

		mesh = new Mesh2D();

		float vertices[] = {
				0.0f, 0.0f, 0.0f,
				width, 0.0f, 0.0f,
				width, height, 0.0f,
				0.0f, height, 0.0f
		};

		short indices[] = { 0, 1, 2, 3 };

		mesh.init(vertices, indices, GL10.GL_TRIANGLE_FAN);
		mesh.enableAlpha();
	}

	private void textureCheck(GL10 gl) {
		// A new renderer context makes the shared index stale, so it is reset and the image is
		// uploaded again.
		if (scontextId != VubephRenderer.contextId) {
			scontextId = VubephRenderer.contextId;
			texture = -1;
		}

		if (contextId != scontextId) {
			contextId = scontextId;

			float textureCoordinates[] = {
					0.0f, 0.0f,
					1.0f, 0.0f,
					1.0f, 1.0f,
					0.0f, 1.0f
			};

			if (texture < 0) {
				mesh.setTex(gl, textureCoordinates, R.drawable.star0);
				texture = mesh.getTextureIndex();
			}
			else mesh.cloneTex(textureCoordinates, texture);
		}
	}

	public void Draw(GL10 gl) {
		super.Draw(gl);

		textureCheck(gl);
		mesh.Draw(gl);
	}

}
