/*
 * Runs on the GL thread. The first frame builds a splash screen, the second creates Root, and
 * later frames show loading progress until Root.initializationDone, then update, project and draw
 * the Root tree at a capped rate. setup maps the visible window onto a virtual canvas at least
 * 1000 units wide with a 1000 by 1650 design area centred in it. It stores the result in static
 * fields that the UI and the touch mapping read. Touch and back events arrive on this thread
 * through queueEvent and are scaled from pixels to virtual units before propagation.
 */
package com.lanlelin.ui.vubeph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanlelin.main.R;
import com.lanlelin.net.OnWaitingManager;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VubephRenderer implements GLSurfaceView.Renderer {
	/**
	 * Pixel size of the visible display frame, recomputed by setup.
	 */
	public static int Width ;
	public static int Height ;
	/**
	 * Virtual units per pixel, used to scale touch positions.
	 */
	public static float RatioW;
	public static float RatioH;
	public static int cut = 0;
	/**
	 * Minimum milliseconds between updated frames; 22 caps the rate near 45 per second.
	 */
	public static long frameTime = 22;

	private VubephRendererOrientation orientation;
	public static float VHeight;
	public static float VWidth;
	/**
	 * Model-view translation that centres the virtual canvas on the camera axis and pushes it to
	 * the depth where its full height fills the view.
	 */
	private static float offsetx;
	private static float offsety;
    private static float offsetz;
	private Image noigtma;
	
	private long startTime;
	private long fpsTime;
	private int frames;

	public static Context context;

	public static int contextId = 0;
	
	public static boolean adsShowing = false;
	private static boolean adsShowingSet = false;

	public Root root;
	private static boolean splash = true;

	public static boolean reSetup = false;

	private static int hardHeight;

	public static VubephRenderer instance;
	public static String chatText = "";

	public static int navBarOffset = 0;

	private Box progressBack;
	private Box progressFill;
	private TextField text;
	private TextField title;

	public static boolean isAspectBreakZoom = false;

	/**
	 * x0 and y0 are where the 1000 by 1650 design area starts inside the virtual canvas; x1 and y1
	 * are the same margins measured from the far edges.
	 */
	public static float x0,y0,x1,y1;
	public float x,y;

	public static boolean littleScreen = false;
	
	public VubephRenderer(Context _context) {
		super();
		VubephRenderer.context = _context;
		VubephRenderer.Width = 0;
		VubephRenderer.Height = 0;
		this.startTime = System.currentTimeMillis();
		this.fpsTime = System.currentTimeMillis();
		this.frames = 0;
		VubephRenderer.instance = this;
	}
	
	/**
	 * Redraws the whole splash on each call, in an orthographic space 1000 units wide with y
	 * growing downward.
	 */
	private void showNoigtmaLogo(GL10 gl) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glClearColor(0f, 0f, 0f, 1f);
	   	gl.glLoadIdentity();
	    float VW = 1000f;
	    float VH = VHeight * (VW/VWidth);
	   	GLU.gluOrtho2D(gl,0,VW,VH,0);
		
	    this.progressBack.set(150f, VH * 0.75f);
		// Fill width follows Root.initialize over 18 steps: initialize 8 gives 9/18 × 690 = 345
		// units, and a full 690 leaves 5 units on each side of the 700-wide background, matching
		// the 5-unit offset below.
		this.progressFill = new Box((Root.initialize+1)/18f*690f, 40, 0xaa66dd66);
		this.progressFill.set(155, VH * 0.75f + 5);

		gl.glPushMatrix();
		this.noigtma.Draw(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		this.progressBack.Draw(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		this.progressFill.Draw(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		this.text.Draw(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		this.title.Draw(gl);
		gl.glPopMatrix();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// onSurfaceChanged has already run setup, so VWidth and VHeight are known for the splash
		// layout; AspectBreakZoom changes them only on little screens.
		if (splash) {
			splash = false;
			this.AspectBreakZoom(gl, true);
			this.noigtma = new Image();
			this.noigtma.initFromResources(gl, 900, 900, R.drawable.noigtma);
			this.noigtma.set(50, (VHeight - 1050f)/2);
			this.text = new TextField();
			this.text.init(gl, "Copyright \u00a9 2012-2017, Sample Studio", Color.White(), 40f);
			this.text.set(VubephRenderer.VWidth/2f - this.text.width/2f, VubephRenderer.VHeight - this.text.height - 20f);
			this.title = new TextField();
			this.title.init(gl, "Locos por el Parchis", Color.White(), 50f);
			this.title.set(VubephRenderer.VWidth/2f - this.title.width/2f, VubephRenderer.VHeight - this.title.height - 85f);

			this.progressBack = new Box(700f,50f, 0xff333333);
			this.showNoigtmaLogo(gl);
		}
		else	
			if (this.root==null) {
				// setup right after creation places Root at (x0, y0) and passes it the
				// orientation.
				this.root = Root.createInstance(gl);
				this.setup(gl);
				this.showNoigtmaLogo(gl);
			}
			else {
				if (reSetup) {
					reSetup = false;
					this.setup(gl);
				} 
				// While loading, Root still gets onUpdateFrame each frame, but only the splash is
				// drawn.
				if (!Root.initializationDone) {
					this.root.onUpdateFrame(gl);
					this.showNoigtmaLogo(gl);
				}
				else {
					// startTime is reset just before the update below, so dt measures from the
					// previous update: if 10 ms have passed, the thread sleeps 12.
					long dt = System.currentTimeMillis()-this.startTime;
					if (dt < VubephRenderer.frameTime) {
						try {
							Thread.sleep(VubephRenderer.frameTime - dt);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A change of adsShowing reruns setup once; while it stays set and cut is 0,
					// setup runs every frame.
					if (VubephRenderer.adsShowing!=VubephRenderer.adsShowingSet) {
						VubephRenderer.adsShowingSet = VubephRenderer.adsShowing;
						this.setup(gl);
						Root.refreshMedallas();
					}
					if (VubephRenderer.adsShowingSet) if (VubephRenderer.cut==0) {
						this.setup(gl);
						Root.refreshMedallas();
					}
					this.startTime = System.currentTimeMillis();
					this.root.onUpdateFrame(gl);

					if (Root.newScreenSet) {
						Root.newScreenSet = false;
					}

					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity(); 
					
					// The eye sits at the origin looking along +z with up as -y, so y grows
					// downward as on screen.
					GLU.gluPerspective(gl, 60.0f, VWidth/VHeight, 0.0001f, 10000f);
					final float px = 0; final float py = 0; final float pz = 0;
					final float vx = 0; final float vy = 0; final float vz = 1;
					final float ux = 0; final float uy = -1; final float uz = 0;
					GLU.gluLookAt(gl, px, py, pz, vx, vy, vz, ux, uy, uz);
					
					// Switch to the model-view matrix and clear it
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();
					
					// With VHeight 1650, offsety is -825 and offsetz about 1429 (825 × √3), the
					// distance at which 825 units span the 30-degree half angle of the 60-degree
					// view.
					gl.glTranslatef(offsetx, offsety, offsetz);
					this.root.onDrawFrame(gl);

					if (chatText.length() > 0) {
						OnWaitingManager.sendChat(chatText);
						chatText = "";
					}
					
					frames++;
					float elapsed = System.currentTimeMillis()-this.fpsTime;
					if (elapsed > 1000) {
						float fps = frames*1000f / elapsed;
						frames = 0;
						this.fpsTime = System.currentTimeMillis();
					}
				}
			}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Increases on every surface change, so the current value differs from that of any earlier
		// surface.
		VubephRenderer.contextId++;
		// Set OpenGL parameters and buffers for the given size
		
		// Define basic parameters
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_FRONT);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(256);
		gl.glDisable(GL10.GL_DEPTH_TEST);
        // The source colour is added unscaled, the blend used for premultiplied-alpha images.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0.25f, 0.2f, 0.2f, 0);
		
		VubephRenderer.hardHeight = height;
		VubephRenderer.Width = width;
		Log.d("onSurfaceChanged", "onSurfaceChanged");
	   	// setup overwrites Width and Height from the visible frame; the height argument survives
	   	// only in hardHeight.
	   	this.setup(gl);
	}

	private int navBarHeight() {
		Resources resources = context.getResources();
		// Reads the platform's navigation bar dimension, or 0 when the resource is absent.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}
	
	private void setup(GL10 gl) {
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		final FrameLayout content = (FrameLayout)VubephView.activity.findViewById(android.R.id.content);
		final View mChildOfContent = content.getChildAt(0);
		// Uses the window's visible display frame, which excludes areas covered by system
		// decorations.
		Rect r = new Rect(); mChildOfContent.getWindowVisibleDisplayFrame(r); final int h = r.bottom-r.top;
		VubephRenderer.Height = h; VubephRenderer.Width = r.right-r.left;
		
		if (VubephRenderer.adsShowingSet) {
		}
		
		VubephRenderer.isAspectBreakZoom = false;
		VubephRenderer.littleScreen = VubephRenderer.Height < 400;

		this.orientation = VubephRendererOrientation.Portrait;
		VubephRenderer.VWidth = 1000f;

		// Virtual width starts at 1000 and the height keeps the aspect ratio: 1080 × 1920 pixels
		// gives 1777.8, which passes both checks below unchanged.
		VubephRenderer.VHeight = VubephRenderer.Height * 1000f / VubephRenderer.Width;
		
		VubephRenderer.navBarOffset = hasBackKey ? 0 : this.navBarHeight();
		// 1080 × 1620 gives 1500, so VHeight becomes 1650 and VWidth 1080 × 1535 / 1620 ≈ 1023.3;
		// heights from 1535 up to 1650 become 1650 with a width of 1000.
		if (VubephRenderer.VHeight < 1535) {
			VubephRenderer.VHeight = 1650f;
			VubephRenderer.VWidth = VubephRenderer.Width * 1535f / VubephRenderer.Height;
		}
		else {
			if (VubephRenderer.VHeight < 1650) {
				VubephRenderer.VHeight = 1650f;
				VubephRenderer.VWidth = 1000f;
			}
		}
		// For 1080 × 1920, x0 = 0 and y0 = (1777.8 - 1650) / 2 ≈ 63.9.
		VubephRenderer.x0 = (VubephRenderer.VWidth - 1000f)*0.5f;
		VubephRenderer.y0 = (VubephRenderer.VHeight - 1650f)*0.5f; 
		VubephRenderer.x1 = VubephRenderer.VWidth - VubephRenderer.x0; 
		VubephRenderer.y1 = VubephRenderer.VHeight - VubephRenderer.y0;
		VubephRenderer.RatioW = VubephRenderer.VWidth / (float)VubephRenderer.Width;
		VubephRenderer.RatioH = VubephRenderer.VHeight / (float)VubephRenderer.Height;
		
		// The viewport starts navBarOffset pixels up from the bottom, which is 0 on devices with a
		// back key.
		gl.glViewport(0, VubephRenderer.navBarOffset, VubephRenderer.Width, VubephRenderer.Height);

		if (this.root!=null) {
			this.root.set(VubephRenderer.x0, VubephRenderer.y0);
			this.root.propagateOrientation(this.orientation);
		}
		
		VubephRenderer.offsetx = -VubephRenderer.VWidth * 0.5f;
		VubephRenderer.offsety = -VubephRenderer.VHeight * 0.5f;
        VubephRenderer.offsetz = VubephRenderer.offsety * -1.7320508f;
		Log.d("Renderer", "setup="+VubephRenderer.VWidth+"x"+VubephRenderer.VHeight);
	}
	
	/**
	 * Acts only on little screens when abz is true: the canvas narrows to 950 units, x0 becomes
	 * -25 so the design area overhangs each side, and y0 is 0. With abz false it just reruns
	 * setup.
	 */
	public void AspectBreakZoom (GL10 gl, boolean abz) {
		if (abz) {
			if (VubephRenderer.littleScreen) {
				this.orientation = VubephRendererOrientation.Portrait;
				VubephRenderer.VWidth = 950f;
				VubephRenderer.VHeight = VubephRenderer.Height * 950f / VubephRenderer.Width;
				VubephRenderer.x0 = (VubephRenderer.VWidth - 1000f) * 0.5f;
				VubephRenderer.y0 = 0;
				VubephRenderer.isAspectBreakZoom = true;
				VubephRenderer.x1 = VubephRenderer.VWidth - VubephRenderer.x0;
				VubephRenderer.y1 = VubephRenderer.VHeight - VubephRenderer.y0;
				VubephRenderer.RatioW = VubephRenderer.VWidth / (float)VubephRenderer.Width; 
				VubephRenderer.RatioH = VubephRenderer.VHeight / (float)VubephRenderer.Height;
				if (this.root!=null) {
					this.root.set(VubephRenderer.x0, VubephRenderer.y0);
					this.root.propagateOrientation(this.orientation);
				}

				VubephRenderer.offsetx = -VubephRenderer.VWidth * 0.5f;
				VubephRenderer.offsety = -VubephRenderer.VHeight * 0.5f;
				VubephRenderer.offsetz = VubephRenderer.offsety * -1.7320508f;
			}
		}
		else setup(gl);
	}

	/**
	 * Maps a design-area x back to pixels; getInversedLocY also flips y to count from the bottom,
	 * so _y = 0 with y0 = 0 gives Height.
	 */
	public int getInversedLocX(float _x) {
		return (int)((VubephRenderer.x0+_x)*VubephRenderer.Width/VubephRenderer.VWidth);
	}

	public int getInversedLocY(float _y) {
		return (int) (VubephRenderer.Height - (VubephRenderer.y0 + _y) * VubephRenderer.Height / VubephRenderer.VHeight);
	}

	/**
	 * With RatioW = 1000 / 1080, a tap at pixel 540 becomes 500 units.
	 */
	public void onTouchEvent(float cx, float cy) {
		// Transformación (Screen 2 Local)
		float fixCy = cy-VubephRenderer.cut;
		this.x = VubephRenderer.RatioW * cx;
		this.y = VubephRenderer.RatioH * fixCy;
		if (this.root!=null) this.root.propagateClick(this.x, this.y);
	}

    public void onMoveEvent(float cx, float cy) {
		float fixCy = cy-VubephRenderer.cut;
		this.x = VubephRenderer.RatioW * cx;
		this.y = VubephRenderer.RatioH * fixCy;
		if (this.root!=null) this.root.propagateMove(this.x, this.y);
    }

	public void onUpEvent(float cx, float cy) {
		float fixCy = cy-VubephRenderer.cut;
		this.x = VubephRenderer.RatioW * cx;
		this.y = VubephRenderer.RatioH * fixCy;
		if (this.root!=null) this.root.propagateUp(this.x, this.y);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * The click sound plays even before Root exists.
	 */
	public void onBackButtonEvent() {
		if (this.root!=null) this.root.propagateBackButton();
		SoundManager.playSound(SoundManager.CLICK);
	}

}
