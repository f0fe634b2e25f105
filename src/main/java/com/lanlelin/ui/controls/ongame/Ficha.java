/*
 * Draws and animates one game piece: the constructor builds five circle meshes and two textured
 * images, moveTo and directMoveTo fill a Path with board coordinates from Board.fichasLoc, and
 * Update moves x and y along that path each frame. All pieces share the static item array.
 * releaseDobles and setDobles scan it to spread apart two pieces that share a location, and
 * setHelpers scans it to push each movable piece's helper image away from nearby movable pieces.
 * Textures are shared statically and recreated whenever VubephRenderer.contextId changes, so Draw
 * rechecks the context before drawing.
 */
package com.lanlelin.ui.controls.ongame;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.Path;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Ficha extends VubephDrawable2D
{
	 
	/**
	 * All pieces on the board; waiting indexes into it, and setHelpers reads exactly indices 0 to
	 * 15, so it needs at least 16 entries.
	 */
	static public Ficha[] item;
		
	/**
	 * Context in which the shared textures were last created; -1 forces creation on first use.
	 */
	private static int scontextId=-1;
	
	/**
	 * Sets the helper image size to helperRange*1.4 (109.2 at 78) and the select ring radius to
	 * helperRange*.7 (54.6). setHelpers treats two pieces as close below a squared distance of
	 * 2*78*78 = 12168.
	 */
	public static float helperRange = 78;
	
	/**
	 * Texture ids shared by every piece, valid only for the context recorded in scontextId.
	 */
	private static int fichaTex = -1;
	private static int helperTex = -1;
	
    private Image fichaImg = null;
    private Image helperImg = null;
    private ImageLoader customImg = null;
    private String customUrl = null;
    
    public boolean fixed = false;
	/**
	 * Index in item of the piece this one waits for, or -1; while set, Update holds this piece
	 * still and the doubles logic ignores it.
	 */
	private int waiting = -1;
	
	private Color color;
	/**
	 * Board location; Board.fichasLoc stores its x at loc*2 and its y at loc*2+1.
	 */
	public int loc;
	
	protected long settime;
	
	public float scale;
	
	public Path path;
	
	private Mesh2D colormesh;
	private Mesh2D specmesh;
	private Mesh2D linemesh;
	private Mesh2D selectmesh;
	private Mesh2D lselectmesh;
	
	/**
	 * Offset of the helper image, summed by setHelpers and reset to zero by setMovable.
	 */
	public float dx;
	public float dy;
	
	public float boardrot;
	
	private boolean movable;
	
	public Ficha(GL10 gl, Color color)
	{		
		super("Ficha");
		
		checkInitTextures(gl);
		
		contextId = VubephRenderer.contextId;
		
		fichaImg = new Image();
		fichaImg.initClone(gl,46,46,fichaTex);
		fichaImg.setPivot(46/2, 46/2);
		
		helperImg = new Image();
		helperImg.initClone(gl,helperRange*1.4f,helperRange*1.4f,helperTex);
		helperImg.setPivot(helperRange*.7f, helperRange*.7f);
	    
		this.color = color;
		this.loc = 0;
		this.settime = 0;
		width = 512;
		height = 512;
		sizeUpdated();
		scale = 1;
		path = new Path();
		colormesh = new Mesh2D();
    	specmesh = new Mesh2D();
    	linemesh = new Mesh2D();
    	selectmesh = new Mesh2D();
    	lselectmesh = new Mesh2D();
		
    	int i;
    	short iIdx;
    	// Sixteen vertices around each circle, with one index per vertex in vIndices (2*16/2 =
    	// 16).
    	int iRes = 16;
    	
    	float vCoords[] = new float[3*iRes];
        float vScoords[] = new float[3*iRes];
    	float vColors[] = new float[4*iRes];
        float vSColors[] = new float[4*iRes];
    	float vLColors[] = new float[4*iRes];
    	float vSLColors[] = new float[4*iRes];
    	short vIndices[] = new short[2*iRes/2];
    	
    	for (i = 0; i < iRes; i++)
    	{
    		iIdx = (short)(3*i);
            // Vertex i sits at angle i*2π/16 on radius 20, so vertex 0 is (0,-20) and vertex 4 is
            // (20,0).
            vCoords[iIdx++] = (float)(20*Math.sin(i*2*Math.PI/iRes));
            vCoords[iIdx++] = (float)(-20*Math.cos(i*2*Math.PI/iRes));
            vCoords[iIdx] = 0;
            
            iIdx = (short)(3*i);
            vScoords[iIdx++] = (float)(Math.sin(i*2*Math.PI/iRes)*helperRange*.7f);
            vScoords[iIdx++] = (float)(-Math.cos(i*2*Math.PI/iRes)*helperRange*.7f);
            vScoords[iIdx] = 0;
            
            iIdx = (short)(4*i);
            vColors[iIdx++] = color.r*.925f;
            vColors[iIdx++] = color.g*.925f;
            vColors[iIdx++] = color.b*.925f;
            vColors[iIdx] = 1;
            
            iIdx = (short)(4*i);
            vSColors[iIdx++] = color.r*.6f;
            vSColors[iIdx++] = color.g*.6f;
            vSColors[iIdx++] = color.b*.6f;
            // Alpha is (1-cos(1+angle))/3, which ranges from 0 to 2/3 around the rim; at i=0 it is
            // (1-0.540)/3 ≈ 0.153.
            vSColors[iIdx] = (float)(-Math.cos(1+i*2*Math.PI/iRes)+1)/3;
            
            iIdx = (short)(4*i);
            vLColors[iIdx++] = color.r*.2f;
            vLColors[iIdx++] = color.g*.2f;
            vLColors[iIdx++] = color.b*.2f;
            vLColors[iIdx] = .8f;
            
            iIdx = (short)(4*i);
            vSLColors[iIdx++] = color.r*.5f;
            vSLColors[iIdx++] = color.g*.5f;
            vSLColors[iIdx++] = color.b*.5f;
            vSLColors[iIdx] = .25f;
            
            vIndices[i] = (short)i;
        }
    	
    	// Fan and line-loop meshes share the small vertex ring, and both select meshes use the
    	// larger ring.
    	colormesh.init(vCoords, vIndices, GL10.GL_TRIANGLE_FAN);
    	colormesh.setColors(vColors);
    	specmesh.init(vCoords, vIndices, GL10.GL_TRIANGLE_FAN);
    	specmesh.setColors(vSColors);
    	linemesh.init(vCoords, vIndices, GL10.GL_LINE_LOOP);
    	linemesh.setColors(vLColors);
    	selectmesh.init(vScoords, vIndices, GL10.GL_TRIANGLE_FAN);
    	selectmesh.setColors(vSLColors);
    	lselectmesh.init(vScoords, vIndices, GL10.GL_LINE_LOOP);
    	lselectmesh.setColors(vLColors);
    	
    	movable = false;
    	
	}

	private void checkInitTextures(GL10 gl) 
	{
		// Runs from both the constructor and Draw, so textures come back after the renderer's
		// context id changes.
		if( scontextId != VubephRenderer.contextId)
		{
			scontextId = VubephRenderer.contextId;
			
			fichaTex = TextureManager.Create(gl, R.drawable.ficha);
			helperTex = TextureManager.Create(gl, R.drawable.helper);
			
		}
	}
	
	/**
	 * Only stores the url and drops the current custom image; Update builds the new ImageLoader
	 * because that needs a GL handle.
	 */
	public void setCustom(String url)
	{
		customUrl = url;
		if (customImg != null)
		{
			removeChild(customImg);
			customImg = null;
		}
		if (url==null)
		{
			customImg = null;
		}
	}
	
	/**
	 * Rewrites only the vertex colours of the existing meshes; the factors and alphas differ from
	 * the constructor's (fill .85, outline alpha .6).
	 */
	public void changeColor(Color newcolor)
	{
		int i;
    	short iIdx;
    	int iRes = 16;
    	
    	this.color = newcolor;
    	
    	float vColors[] = new float[4*iRes];
        float vSColors[] = new float[4*iRes];
    	float vLColors[] = new float[4*iRes];
    	float vSLColors[] = new float[4*iRes];
    	
    	for (i = 0; i < iRes; i++)
    	{
            
            iIdx = (short)(4*i);
            vColors[iIdx++] = newcolor.r*.85f;
            vColors[iIdx++] = newcolor.g*.85f;
            vColors[iIdx++] = newcolor.b*.85f;
            vColors[iIdx] = 1;
            
            iIdx = (short)(4*i);
            vSColors[iIdx++] = newcolor.r*.6f;
            vSColors[iIdx++] = newcolor.g*.6f;
            vSColors[iIdx++] = newcolor.b*.6f;
            vSColors[iIdx] = (float)(-Math.cos(1+i*2*Math.PI/iRes)+1)/3;
            
            iIdx = (short)(4*i);
            vLColors[iIdx++] = newcolor.r*.2f;
            vLColors[iIdx++] = newcolor.g*.2f;
            vLColors[iIdx++] = newcolor.b*.2f;
            vLColors[iIdx] = .6f;
            
            iIdx = (short)(4*i);
            vSLColors[iIdx++] = newcolor.r*.925f;
            vSLColors[iIdx++] = newcolor.g*.925f;
            vSLColors[iIdx++] = newcolor.b*.925f;
            vSLColors[iIdx] = .15f;
            
        }
    	
    	colormesh.setColors(vColors);
    	specmesh.setColors(vSColors);
    	linemesh.setColors(vLColors);
    	selectmesh.setColors(vSLColors);
    	lselectmesh.setColors(vLColors);
	}
	
	/**
	 * Maps 0 to 76+pindex*4+itemIdx, 255 to 92+pindex*4+itemIdx, and values of 200 or more to
	 * loc-91+pindex*8. Values 1 to 68 are shifted by an amount that grows at each corner.
	 * Examples: 20 becomes 21, 34 becomes 36, and 0 with pindex 1 and itemIdx 2 becomes 82. Values
	 * 69 to 199 come back unchanged.
	 */
	public static int locMap(int loc, int pindex,int itemIdx)
	{
		     if (loc == 0) loc = 76 + pindex*4 + itemIdx;
	    else if (loc == 255) loc = 92 + pindex*4 + itemIdx;
		else if (loc >= 200) loc = loc - 92 +1 + pindex*8;
		else if (loc <17) loc = loc-1; // izquierda al norte
		else if (loc == 17) loc = loc+0;
		else if (loc <34) loc = loc+1; // norte a derecha
		else if (loc == 34) loc = loc+2;
		else if (loc <51) loc = loc+3; // derecha al sur
		else if (loc == 51) loc = loc+4;
		else if (loc <68) loc = loc+5; // sur a izquierda
		else if (loc == 68) loc = loc+6;
		
		return loc;
	}
	
	/**
	 * Moves in one 500 ms straight segment, skipping the squares that moveTo walks through; the
	 * doubles handling applies only when the old or the new loc is at most 68.
	 */
	public void directMoveTo(int nLoc)
	{
		if(loc != nLoc)
		{
			settime = System.currentTimeMillis();
			if (loc<=68) releaseDobles();
			// Clearing first makes the animation start from the current x and y.
			path.clear();
			path.add(x, y);
	        path.add(Board.fichasLoc[nLoc*2], Board.fichasLoc[nLoc*2+1]);
	        path.set(settime,500);
	        loc = nLoc;
	        if (loc<=68) setDobles();
		}
    }
	
	public void moveTo(int nLoc)
	{
		if (loc!=nLoc)
		{		
			settime = System.currentTimeMillis();
			releaseDobles();
			
			path.add(x, y);
			// Reaching a location in 92 to 107 rings the bell.
			if (nLoc >= 92 && nLoc <= 107)
			{
				SoundManager.playSound(SoundManager.BELL);
			}
			while (loc!=nLoc)
			{
		        // Jumps straight to the target when leaving or entering 76 to 91, or when at 115,
		        // 123, 131 or 139. At 55, 36, 17 or 74 it turns into the lane starting at 132,
		        // 124, 116 or 108 when the target lies in that lane or in its 4-location end
		        // range. Otherwise it steps around the 76-square ring, wrapping 75 to 0 (70 to 5
		        // passes 71 to 75, then 0 to 5), or counts upward.
		        if ((loc>=76 && loc<92) || (nLoc>=76 && nLoc<92) || loc == 115 || loc == 123 || loc == 131 || loc == 139) loc = nLoc;
		        else if (nLoc>=104 && nLoc<=107 && loc==55) loc = 132;
		        else if (nLoc>=132 && loc==55) loc = 132;
		        else if (nLoc>=100 && nLoc<=103 && loc==36) loc = 124;
		        else if (nLoc>=124 && nLoc<=131 && loc==36) loc = 124;
		        else if (nLoc>=96 && nLoc<=99 && loc==17) loc = 116;
		        else if (nLoc>=116 && nLoc<=123 && loc==17) loc = 116;
		        else if (nLoc>=92 && nLoc<=95 && loc==74) loc = 108;
		        else if (nLoc>=108 && nLoc<=115 && loc==74) loc = 108;
		        else if (nLoc<76) loc = ((loc + 1) % 76);
		        else 
		        {
		        	 loc +=1;
		        	 // Running past the table size jumps to nLoc, which also ends the loop.
		        	 if (loc>Board.fichasLoc.length) loc = nLoc;
		        }
		        
		        // The destination point is left out here so that setDobles can put an offset
		        // endpoint there instead.
		        if (loc != nLoc) path.add(Board.fichasLoc[loc*2], Board.fichasLoc[loc*2+1]);
			}
	        // A true result means no other piece shares the square, so the exact centre is added.
	        if (setDobles())
	        {	
	        	path.add(Board.fichasLoc[loc*2], Board.fichasLoc[loc*2+1]);
	        }
	        // Time grows with the number of points: 5 points give 80*5+120 = 520 ms.
	        path.set(settime,80*path.size()+120);
		}
	}
	
	/**
	 * When this piece leaves a square, the first other non-waiting piece still on it is sent from
	 * its offset position back to the square's centre over 250 ms.
	 */
	private void releaseDobles()
	{
		if (waiting<0 )
		{
			for (Ficha f : item)
			{
				if (f != this && f.waiting == -1)
				{
					if (loc == f.loc)
					{
						f.path.set(settime, 250);
						f.path.add(f.x, f.y);
						f.path.add(Board.fichasLoc[loc*2], Board.fichasLoc[loc*2+1]);
						return;
					}
				}
			}
		}
	}
	
	public void waitFor(int index)
	{
		waiting = index;
	}
	
	/**
	 * If another non-waiting piece already holds loc, this piece's path ends at the square plus
	 * (dx,dy) and false is returned. The other piece then moves to the square minus (dx,dy),
	 * starting 250 ms later. One axis gets ±20 by board segment and the other gets loc%2. For
	 * example, loc 10 gives (0,20) for this piece and (0,-20) for the other.
	 */
	private boolean setDobles()
	{
        if (waiting<0)
        {
        	float dx=0,dy=0;
			Ficha otra = null;
			for (Ficha f : item)
			{
				if (f != this && f.waiting == -1 )
				{
					if (loc == f.loc)
					{
						otra = f;
						
						if (loc<8) {
							dy = loc%2;
							dx = 20;
						}
						else if (loc<18) {
							dx = loc%2;
							dy = 20;
						}
						else if (loc<27) {
							dx = loc%2;
							dy = -20;
						}
						else if (loc<38) {
							dy = loc%2;
							dx = 20;
						}
						else if (loc<46) {
							dy = loc%2;
							dx = -20;
						}
						else if (loc<57) {
							dx = loc%2;
							dy = -20;
						}
						else if (loc<65) {
							dx = loc%2;
							dy = 20;
						}
						else if (loc<70) {
							dy = loc%2;
							dx = -20;
						}
						else if (loc<116) {
							dy = loc%2;
							dx = 20;
						}
						else if (loc<124) {
							dx = loc%2;
							dy = -20;
						}
						else if (loc<132) {
							dy = loc%2;
							dx = -20;
						}
						else {
							dx = loc%2;
							dy = 20;
						}
						
						break;
					}
				}
			}
			
			if (otra!=null)
			{
				path.add(Board.fichasLoc[loc*2]+dx, Board.fichasLoc[loc*2+1]+dy);
				otra.path.set(settime+250, 250);
				otra.path.add(Board.fichasLoc[loc*2], Board.fichasLoc[loc*2+1]);
				otra.path.add(Board.fichasLoc[loc*2]-dx, Board.fichasLoc[loc*2+1]-dy);	
				return false;
			}
        }
        return true;
	}
	
	/**
	 * Always returns false.
	 */
	@Override public boolean Update(GL10 gl)
	{
		if (!fixed)
		{
			// A waiting piece keeps pushing its path start to now until the awaited piece comes
			// within Board.dist 2800; it then rings the bell and resumes.
			if (waiting>=0)
			{
				float xw = item[waiting].x;
				float yw = item[waiting].y;
				
				if (Board.dist(xw, yw, x, y) < 2800)
				{
					SoundManager.playSound(SoundManager.BELL);
					waiting = -1;
				}
				else path.deferredSet(System.currentTimeMillis(), 1200);
			}
			else 
			{
				path.place();
				x = path.x;
				y = path.y;
			}
		}

    	// Clearing customUrl means the image is built once per setCustom call.
    	if (customUrl!=null)
    	{
    		customImg = new ImageLoader(gl, customUrl, 46, 46);
    		customImg.set(0, 0);
    		customImg.setPivot(46/2, 46/2);
    		addChild(customImg);
    		customUrl = null;
    	}
        
    	if (customImg != null) 
    	{
    		// Counter-rotates by boardrot, cancelling the board's rotation.
    		customImg.rotation = -boardrot;
    		customImg.Update(gl);
    	}
    	super.Update(gl);
    	return false; 
	}
	
	/**
	 * Resets the colour to white so later drawing isn't tinted by this piece.
	 */
	@Override public void Completed(GL10 gl)
    {
		gl.glColor4f(1, 1, 1, 1);
    }

	public void setMovable(boolean b) {
		movable = b;
		
		dx = 0;
		dy = 0;
	}
	
	/**
	 * Pass one counts movable partners and, for pairs closer than √12168 ≈ 110.3, pushes each
	 * offset away by the pair's separation; offsets add onto current values, which setMovable
	 * zeroes. Pass two rescales offsets longer than 30 to length 78*.7-20 = 34.6. Shorter offsets,
	 * such as two pieces that overlap exactly, instead take the swapped components (dly,dlx)
	 * toward the first close later piece, negated when loc is even.
	 */
	public static void setHelpers()
	{
		float r2 = helperRange*helperRange*2;
		int i,j;
		
		int near[] = new int[16];
		for (i = 0; i < 16; i++) near[i]=0;
		
		for (i = 0; i < 16; i++)
		{
			for (j = i+1; j < 16; j++)
			{
				if (item[i].movable && item[j].movable)
				{
					near[i]++;
					near[j]++;
					
					// squared distance against r2
					float dlx = item[i].x - item[j].x;
					float dly = item[i].y - item[j].y;
					
					if (dlx*dlx + dly*dly < r2)
					{
						item[i].dx += dlx;
						item[i].dy += dly;

						item[j].dx -= dlx;
						item[j].dy -= dly;
					}
				}
			}
		}
		
		float d2 = helperRange*0.7f-20;
		for (i = 0; i < 16; i++)
		{
			if (near[i]>0)
			{
				double modulo = Math.sqrt(item[i].dx*item[i].dx + item[i].dy*item[i].dy);
				
				if (modulo>30)
				{
					item[i].dx = (float) (item[i].dx*d2/modulo);
					item[i].dy = (float) (item[i].dy*d2/modulo);
					continue;
				}
				
				for (j = i+1; j < 16; j++)
				{
					if (item[i].movable && item[j].movable)
					{
						near[i]++;
						
						float dlx = item[i].x - item[j].x;
						float dly = item[i].y - item[j].y;
						
						if (dlx*dlx + dly*dly < r2)
						{
							modulo = Math.sqrt(dlx*dlx + dly*dly);
							item[i].dx = (float) (dly*d2/modulo);
							item[i].dy = (float) (dlx*d2/modulo);
							
							if (item[i].loc % 2 == 0)
							{
								item[i].dx = -item[i].dx;
								item[i].dy = -item[i].dy;
							}
							
							break;
						}
					}
				}
			}
		}
	}
	
	public boolean isMovable()
	{
		return movable;
	}

	@Override public void Draw(GL10 gl)
	{    	
    	checkInitTextures(gl);
    	
    	// Image clones follow this piece's own contextId, separately from the shared textures.
    	if (contextId != VubephRenderer.contextId)
    	{
    		contextId = VubephRenderer.contextId;
    		
    		fichaImg.initClone(gl,46,46,fichaTex);
    		fichaImg.setPivot(46/2, 46/2);
    		
    		helperImg.initClone(gl,helperRange*1.4f,helperRange*1.4f,helperTex);
    		helperImg.setPivot(helperRange*.7f, helperRange*.7f);
    	}
    	
    	super.Draw(gl);
    	
    	gl.glScalef(scale, scale, 1);
    	
        if (movable)
        {
        	// Push and pop keep the (dx,dy) translation from moving the piece image itself.
        	gl.glPushMatrix();
        	gl.glTranslatef(dx, dy, 0);
        	gl.glColor4f(color.r,color.g,color.b,.5f);
        	
        	helperImg.Draw(gl);
        	
        	gl.glPopMatrix();
        }
        
    	gl.glColor4f(color.r,color.g,color.b,1);
        
    	// A custom image, once loaded, replaces the default piece image.
    	if (customImg == null)
    	{
        	fichaImg.rotation = -boardrot;
    		fichaImg.Draw(gl);
    		
    		gl.glColor4f(1, 1, 1, 1);
    	}
    }
}
