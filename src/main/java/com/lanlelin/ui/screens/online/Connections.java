/*
 * Shows a connecting panel for the online mode and keeps the player's server login on device
 * storage. setStoredID writes ServerLink's id, username, token and expiry as one colon-separated
 * line to the private file StoredId. getStoredID reads that line back and accepts it only when it
 * contains a colon. Back leaves to the initial screen and disconnects the server link.
 */
package com.lanlelin.ui.screens.online;

import android.content.Context;
import android.content.Intent;

import com.lanlelin.main.R;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephRendererOrientation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.microedition.khronos.opengles.GL10;

public class Connections extends Screen {
	
	public static String ServerAddress   = "game-server.example";
	public static String ServerWwwAddress= "game-server.example";
	private static final String PREFS_NAME = "LocosParchisPrefsFile";
	private static final String FBTOKEN_ID = "LxpFBToken";
	private static final String FBEXPIRES_ID= "LxpFBExpires";
	/**
	 * Keys of the intent extras read by getSession.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private PanelLabel  connecting;
	private VubephDrawable2D container;
	private BasicButton btnFb;
	protected static Connections instance=null;
	
	public Connections(GL10 gl) {
		super(gl, "Connections", false);
		container = new VubephDrawable2D("Connections.Container");

		connecting = new PanelLabel(gl, 900, 200, 
				Color.GrayL(), 
				Color.GrayDD(),
				Color.Gray(),
				res(R.string.Conectando), 
				70);

		container.addChild(connecting);
		
		addChild(container);
	}

	/**
	 * Created lazily; the gl argument matters only on the first call.
	 */
	public static Connections getSingleton(GL10 gl)
	{
		if (instance==null) instance=new Connections(gl);
		return instance;
	}
	
	@Override
	public void propagateOrientation(VubephRendererOrientation orientation){
		super.propagateOrientation(orientation);
		if(orientation == VubephRendererOrientation.Portrait){
			// Centres the container on (500, 900) in portrait and on (900, 500) in landscape.
			container.set(500-container.getW()*.5f, 900-container.getH()*.5f);		
		}else{
			container.set(900-container.getW()*.5f, 500-container.getH()*.5f);		
		}
	}
	
	public void FacebookConnect(){
	}
	
	public static boolean getSession(Intent data) {
	    if (data != null) {
	    	data.getStringExtra(TOKEN);
	    	data.getStringExtra(EXPIRES);
	    }
		return false;
	}

	private static void getFBData() {
	}

	private String getStoredID() {
		try {
			String FILENAME = "StoredId";
			FileInputStream fis = VubephRenderer.context.openFileInput(FILENAME);
			InputStreamReader is = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(is);
			// Only the first line is read; a null or colon-free line counts as no stored login,
			// and null is returned.
			String ret = br.readLine();
			br.close();
			if(ret != null && ret.contains(":")) 
				return ret;
			else{
				 try{
					 br.close();
					 is.close();
					 fis.close();
				 }catch (Exception e) {
					 e.printStackTrace();
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

	
	public static void setStoredID() {
		try {
			String FILENAME = "StoredId";
			// MODE_PRIVATE replaces any earlier file, so only the latest login is kept.
			FileOutputStream fos = VubephRenderer.context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter os = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(os);
			bw.write(ServerLink.id+":"+ServerLink.username+":"+ServerLink.token+":"+ServerLink.expires);
			 try{
				 bw.close();
				 os.close();
				 fos.close();
			 }catch (Exception e) {
				 e.printStackTrace();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean OnBackButton() {
		Root.setScreen(Initial.getSingleton(), false);
		ServerLink.getSingleton().Disconnect();
		return true;
	}
}
