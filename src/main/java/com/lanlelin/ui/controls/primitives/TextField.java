/*
 * Draws a string as a row of textured quads, one per glyph, taking each glyph's cell from a shared
 * Font atlas. init measures the text with width(), sets width and height in pixels from tsapplied
 * and Font.scaleratio, and calls sizeUpdated. setText(String) needs no GL context: it only stores
 * the text and sets a flag, and Update re-runs init later. Draw first rebuilds the shared font and
 * mesh when the GL context changes, then DrawText lays out spaces, line breaks and glyphs. split
 * rewrites texto in place, adding line breaks so each line fits a pixel width.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 *  Description: A text field made of graphical letters
 */

public class TextField extends VubephDrawable2D{
	/**
	 * Shared by every instance and rebuilt, together with the border font and the mesh, whenever
	 * VubephRenderer.contextId changes.
	 */
	private static Font fontTextDrawable;
	public String texto;
    private float ts;
    /**
     * This is ts made 10% larger on little screens, and all measuring and drawing use it; for
     * example, ts 2 becomes 2.2.
     */
    private float tsapplied;
    public int background = 0;
    public Color tc;
    public float scale = 1;
    private static Mesh2D mesh;
    /**
     * This holds the context id the static font and mesh were built for; -1 forces a build on
     * first use.
     */
    private static int scontextId = -1;
    /**
     * A unit quad drawn as a triangle fan, so the scaling in DrawText sets the glyph's size.
     */
    static float[] coords = {
				0, 0, 0,
				1, 0, 0,
				1, 1, 0,
				0, 1, 0
	};
    static short[] indexArray = {
				0, 1,
				2, 3
	};
    /**
     * This is a cap in pixels, and DrawText applies it only when it is above 0.
     */
    private float maxWidth = -1;
    private static Font fontTextDrawableBorder;
    private boolean border = false;
    
    public TextField(){
    	super("TextField");
    	tc = new Color();
    }
    
    public void setBorder(Color tc){
    	border = true;
    }
    public void init(GL10 gl, String texto, Color tc, float ts){

    	init(gl, texto, tc, ts, -1);

    }
       
    public void setText(GL10 gl, String texto, Color tc, float ts){

    	init(gl, texto, tc, ts, -1);

    }
    
    public void setText(GL10 gl, String texto){

    	init(gl, texto, tc, ts, -1);

    }    
    
    public void setText(GL10 gl, String texto, float maxWidth){

    	init(gl, texto, tc, ts, maxWidth);

    }       
    
    private boolean updateFlag = false;
    /**
     * Layout waits for the next Update, so this may be called where no GL10 is at hand.
     */
    public void setText(String texto){

    	this.texto = texto;
    	updateFlag = true;
    }  

    @Override
	public void release(GL10 gl) {
	}    
    
    public void init(GL10 gl, String texto, Color tc, float ts, float maxWidth){
    	this.texto = texto;
    	this.tc = tc;
    	this.ts = ts;
    	this.tsapplied = (VubephRenderer.littleScreen)?this.ts*1.1f:this.ts;
    	this.maxWidth = maxWidth;
    	
	   	checkInitFont(gl);
	   	
	   	// Here width(gl) gives glyph units, which become pixels plus 4 of padding; with 3.2 units,
	   	// tsapplied 2 and a scaleratio of 10, the result is 68.
	   	this.width = width(gl) * this.tsapplied * Font.scaleratio + 4;
	   	// The call to width(gl) has already set height to the line count, so this turns lines into
	   	// pixels, less 2.
	   	this.height = this.height * this.tsapplied * Font.scaleratio - 2;
	   	
	   	sizeUpdated();    
    }

    public float getRealWidth(GL10 gl){
       	return width(gl) * this.tsapplied * Font.scaleratio + 4;
    }  
    
    @Override
	public boolean Update(GL10 gl) {
    	
    	if(updateFlag){
    		updateFlag = false;
    		this.init(gl, this.texto, this.tc, this.ts, this.maxWidth);
    	}
    	
		return false;
	}
    
	@Override
	public void Draw(GL10 gl) {
		checkInitFont(gl);
		super.Draw(gl);
		
		// The font is still built even when there is no text.
		if(texto == null) return;
		
		// The color is reset to white afterwards so that later drawables are not tinted.
		gl.glColor4f(tc.r, tc.g, tc.b, 1);
		if(!border)
		DrawText(gl, fontTextDrawable);
		else
		DrawText(gl, fontTextDrawableBorder);
		gl.glColor4f(1, 1, 1, 1);
	}
	
	private void checkInitFont(GL10 gl) {

		if(fontTextDrawable == null || scontextId != VubephRenderer.contextId){
			scontextId = VubephRenderer.contextId;
			fontTextDrawable = new Font(gl);
			fontTextDrawableBorder = new Font(gl);
			fontTextDrawableBorder.border = true;
			
		   	mesh = new Mesh2D();
		   	mesh.init(coords, indexArray, GL10.GL_TRIANGLE_FAN);
		   	mesh.enableAlpha();

		   	float axis[] = new float[]{
		   			0, 0,
		   			Font.charTextureSize, 0,
		   			Font.charTextureSize, Font.charTextureSize,
		   			0, Font.charTextureSize
		   	};

		   	// These texture coordinates span one character cell, and DrawText moves the texture
		   	// matrix onto each glyph's cell.
		   	mesh.cloneTex(axis, fontTextDrawable.textureIndex);			
		}
	}

	private void DrawText(GL10 gl, Font fnt) {
		gl.glPushMatrix();

		gl.glScalef(this.scale, this.scale, 1);		
		
		// Only the x axis is squeezed; a width of 300 with a maxWidth of 200 scales x by about
		// 0.667.
		if(width>this.maxWidth && this.maxWidth>0){
			gl.glScalef(this.maxWidth / this.width, 1, 1);	
		}		
		
		gl.glScalef(tsapplied* Font.scaleratio, tsapplied * Font.scaleratio, 1);

		FontCharacter fc; 
		String key;

		// This push marks the start of a line. A line break pops back to it, moves down one unit
		// and pushes again, so every line starts at the left edge.
		gl.glPushMatrix();
		for(int i = 0; i < texto.length(); i++){
			key = texto.substring(i, i+1);
			
			if(key.equals(" ")){

				gl.glTranslatef(0.2f, 0, 0); 

			}else if(key.equals("\n")){
				gl.glPopMatrix();
				gl.glTranslatef(0, 1, 0); 
				gl.glPushMatrix();
			}else{

				// Glyphs are added to the font's atlas the first time they are used.
				fc = fnt.characterMap.get(key);

				if(fc == null){
					fnt.addGlyphs(gl, key);
					fc = fnt.characterMap.get(key);
				}

				// The texture matrix picks the glyph's cell from the atlas, and it is reset after
				// drawing so that other meshes sample normally.
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glScalef(Font.divisor, Font.divisor, 1);
				gl.glTranslatef(fc.x, fc.y, 0);
				gl.glMatrixMode(GL10.GL_MODELVIEW);

				Mesh2D.bindTexture(gl, fc.textureindex);
				mesh.setTexture(fc.textureindex);
				mesh.Draw(gl);
				
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);

				gl.glTranslatef(fc.size, 0, 0); 
			}
		}
	
		gl.glPopMatrix();
		gl.glPopMatrix();

		

	}
	
	/**
	 * Returns the width of the widest line in glyph units. As a side effect it sets height to the
	 * number of lines, and it always measures with the non-border font.
	 */
	private float width(GL10 gl){
		int i;
		FontCharacter fc;
		Font fnt = fontTextDrawable;
		String key;
		float max = 0, res = 0;
		
		this.height = 1;
		
		for(i = 0; i < texto.length(); i++){
			key = texto.substring(i, i+1);

			if(key.equals(" ")) res +=0.2f;
			else if(key.equals("\n")){
				
				if(res>max) max = res;
				res = 0;
				this.height++;
			}			
			else{
				fc = fnt.characterMap.get(key);

				if(fc != null)
					res += fc.size;

				else{ // La fuente no esta calculada, hay que calcularla
					fnt.addGlyphs(gl, key);
					// The same character is tried again now that its glyph exists.
					i--;
				}
			}
		}
		// The last line has no trailing line break, so it is compared with the widest line here.
		if(max>res) res = max;
		return res; 
	}
	
	/**
	 * Wraps the text greedily, checking each line's pixel width with the same formula as
	 * getRealWidth.
	 */
	public void split(GL10 gl, float maxwidth){
		
		int i,lastSpace = -1, lastSplit = 0;
		FontCharacter fc;
		Font fnt = fontTextDrawable;
		String key;
		float res = 0;
		String result = "";
		this.height = 1;

		for(i = 0; i < texto.length(); i++){
			key = texto.substring(i, i+1);

			if(key.equals(" ")){
				lastSpace = i;
				res +=0.2f;
			}
			else if(key.equals("\n")){
				// Since lastSplit becomes i, the existing line break is copied at the start of the
				// next segment.
				result += this.texto.substring(lastSplit, i);
				lastSplit = i;
				lastSpace = -1;
				res = 0;
				this.height++;
			}			
			else{
				fc = fnt.characterMap.get(key);

				if(fc == null){
					fnt.addGlyphs(gl, key);
					fc = fnt.characterMap.get(key);
				}
				
				res += fc.size;

				if(res * tsapplied * Font.scaleratio + 4 > maxwidth){
					res = 0;
					res += fc.size;
					// The line breaks at the last space, the space itself is dropped, and scanning
					// starts again after it. A space at index 0 is never used as a break.
					if(lastSpace>0){
						result += this.texto.substring(lastSplit, lastSpace);
						result+="\n";
						lastSplit = lastSpace+1;
						lastSpace = -1;
						// The new line is measured again from its first character.
						res = 0;
						i = lastSplit - 1;
					}else{
						result += this.texto.substring(lastSplit, i);
						result+="\n";
						lastSplit = i;
						lastSpace = -1;
						i = lastSplit;
					}
				}
			}
		}
		
		result += this.texto.substring(lastSplit);
		this.texto = result;
		
	}


}
