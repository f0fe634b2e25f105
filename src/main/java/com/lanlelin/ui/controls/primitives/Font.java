/*
 * Renders characters of a bundled TrueType font into square cells of a large OpenGL texture atlas
 * and records where each one lands. The constructor picks glyph and cell sizes from the screen and
 * allocates the first atlas. addGlyphs then draws each character of a string into a bitmap,
 * uploads it at the current cursor and stores a FontCharacter keyed by that character. When the
 * atlas fills up, a fresh texture is created and later glyphs go into it. Cell size, atlas size
 * and divisor are static, so every Font shares the values set by the last one constructed.
 */
package com.lanlelin.ui.controls.primitives;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Font {
	public Hashtable<String, FontCharacter> characterMap;
	public float size;
	private int x = 0, y = 0;
	private static int fullTexSize;
	public int textureIndex;
	public static float charTextureSize;
	public static float divisor;
    public static float scaleratio = 1.32f;
    public boolean border = false;
	private static Typeface tf = null;
	
	// Total number of glyphs rendered
	static int glyphs = 0;

	public Font(GL10 gl) {
		characterMap = new Hashtable<String, FontCharacter>();

		// Small screens end with text size 24 in 32-pixel cells. Each cell is larger than the text
		// size, which leaves room around the glyph.
		if (VubephRenderer.littleScreen) {
			size = 18;
			charTextureSize = 24;
			size = 24;
			charTextureSize = 32;
		} else {
			if (VubephRenderer.Width < 400) {
				size = 24;
				charTextureSize = 32;
			} else {
				size = 36;
				charTextureSize = 48;
			}
		}
		
		// After doubling, wide screens get text size 72 in 96-pixel cells.
		size *= 2.0f;
		charTextureSize *= 2.0f;
		
		createFontTexture(gl);
	}
	
	private void createFontTexture(GL10 gl) {
		// The atlas is as large as the GL maximum texture size. divisor is its reciprocal, so a
		// pixel position times divisor falls in 0..1.
		fullTexSize = TextureManager.maxTextureSize[0];
		
		divisor = 1.0f / fullTexSize;
		Bitmap bitmap = Bitmap.createBitmap(fullTexSize, fullTexSize, Bitmap.Config.ARGB_4444);

        // Mipmaps only on OpenGL ES 1.1 and larger screens
        if (!(gl instanceof GL11) || VubephRenderer.littleScreen) {
        	TextureManager.mipmapActivated = false;
        }
        
        textureIndex = TextureManager.CreateFromBitmap(gl, bitmap);
        // Resetting the flag right after creation limits the mipmap switch to this atlas texture.
        TextureManager.mipmapActivated = true;
        // Each new atlas starts filling at its top-left cell.
        x = 0;
        y = 0;
	}

	public void addGlyphs(GL10 gl, String txt) {
		String key;
		
		// The typeface is loaded on first use and shared by all instances.
		if (tf == null) {
			tf = Typeface.createFromAsset(VubephRenderer.context.getAssets(),
					"rawline-400.ttf");
		}

		Paint _paint = new Paint();
		_paint.setTextSize(size);
		_paint.setAntiAlias(true);
		_paint.setTypeface(tf);
		_paint.setARGB(255, 255, 255, 255);

		Paint border_1 = null, border_2 = null;
		
		// Border mode draws a 1-pixel light halo and a 2-pixel dark halo before the glyph, so the
		// glyph stays on top. The right-hand offsets are one pixel larger because the glyph itself
		// is drawn twice, at dx and dx+1.
		if (border) {
			border_1 = new Paint();
			border_1.setTypeface(tf);
			border_1.setTextSize(size);
			border_1.setAntiAlias(true);
			if (VubephRenderer.littleScreen) {
				border_1.setARGB(255, 255, 255, 255);
			} else {
				border_1.setARGB(224, 255, 255, 255);
			}
			
			border_2 = new Paint();
			border_2.setTypeface(tf);
			border_2.setTextSize(size);
			border_2.setAntiAlias(true);
			if (VubephRenderer.littleScreen) {
				border_2.setARGB(224, 0, 0, 0);
			} else {
				border_2.setARGB(128, 0, 0, 0);
			}
		}

		// dx leaves a 2-pixel left margin, and dy puts the baseline one pixel above the text size.
		float dx = 2.0f;
		float dy = size - 1.0f; 
		
		// An empty string draws nothing, and a null one throws at txt.length().
		for (int i = 0; i < txt.length(); i++) {
			key = txt.substring(i, i + 1);
			Bitmap bitmap = Bitmap.createBitmap((int) charTextureSize,
					(int) charTextureSize, Bitmap.Config.ARGB_4444);
			
			Canvas canvas = new Canvas(bitmap);
			bitmap.eraseColor(0);
			
			if (border) {
				canvas.drawText(key, dx-1.0f,  dy, border_1);
				canvas.drawText(key, dx+2.0f,   dy, border_1);
				canvas.drawText(key,  dx, dy-1.0f, border_1);
				canvas.drawText(key,  dx, dy+1.0f, border_1);
				canvas.drawText(key, dx-1.0f, dy+1.0f, border_1);
				canvas.drawText(key, dx-1.0f, dy-1.0f, border_1);
				canvas.drawText(key, dx+2.0f, dy+1.0f, border_1);
				canvas.drawText(key, dx+2.0f, dy-1.0f, border_1);
				
				canvas.drawText(key, dx-2.0f,  dy, border_2);
				canvas.drawText(key, dx+3.0f,  dy, border_2);
				canvas.drawText(key,  dx, dy-2.0f, border_2);
				canvas.drawText(key,  dx, dy+2.0f, border_2);
				canvas.drawText(key, dx-2.0f, dy+2.0f, border_2);
				canvas.drawText(key, dx-2.0f, dy-2.0f, border_2);
				canvas.drawText(key, dx+3.0f, dy+2.0f, border_2);
				canvas.drawText(key, dx+3.0f, dy-2.0f, border_2);
			}
			canvas.drawText(key, dx,  dy, _paint);
			canvas.drawText(key, dx+1.0f,  dy, _paint);

			// fcsize is the glyph's advance width as a fraction of the cell; for example, 36
			// pixels in a 96-pixel cell gives 0.375.
			float[] widths = new float[1];
			_paint.getTextWidths(key, widths);
			float fcsize = widths[0] / charTextureSize;

			// GLUtils.texSubImage2D writes into the texture bound to GL_TEXTURE_2D, so the atlas
			// has to be bound first.
			gl.glEnable(GL10.GL_TEXTURE_2D);
			Mesh2D.bindTexture(gl, textureIndex);
			GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bitmap);
			
			// The glyph records its cell before the cursor moves on.
			FontCharacter newGlyph = new FontCharacter(x, y, fcsize, textureIndex);
			// With a 1024 atlas and 96-pixel cells, x goes 0, 96, … 864, then wraps because 960+96
			// reaches past 1024.
			x += charTextureSize;
			
			// Wrap to the next row, then to a new texture when the atlas is full
			if (x + charTextureSize >= fullTexSize) {
				x = 0;
				y += charTextureSize;
			}
			
			if (y + charTextureSize >= fullTexSize) {
				// A new atlas resets x, y and textureIndex. Glyphs already stored keep their old
				// texture index.
				createFontTexture(gl);
			}

			// The cell bitmap is freed once its pixels are in the texture.
			bitmap.recycle();
			System.gc();
			newGlyph.key = key;
			// A repeated character is drawn into a new cell and replaces its earlier map entry.
			characterMap.put(key, newGlyph);
			
			// Counts glyphs across all Font instances.
			glyphs++;
		}
	}
}
