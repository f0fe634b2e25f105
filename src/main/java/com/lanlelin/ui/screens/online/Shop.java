/*
 * Shows a shop list fetched as JSON and lets the player pick an item. Load starts a background
 * download through getShopInfo; Update polls its completed flag and, once it is set, builds the
 * list a single time with createList, then hides items scrolled well off screen on each frame.
 * Items the player already owns, per ExtraInfo, show a check mark. The others get a pay button
 * whose hash maps to the item's payload, which OnClick sends with the shop's id before returning
 * to the dashboard. raiseClick, raiseMove and raiseUp scroll the list between 160 and maxScroll.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends Screen implements ClickListener {

	private VubephDrawable2D scroll;
	/**
	 * Lowest y the scroll may reach, VHeight minus the list height; a positive value means the
	 * list fits and dragging is disabled.
	 */
	private float maxScroll;
	private boolean drag;
	private float sy;

	/**
	 * The response's id, sent back with each click.
	 */
	private String dialogId;
	
	private boolean loading = false;
	
	
	/**
	 * Maps a button hash to its item payload; filled in createList and read by OnClick.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
	
	public Shop() {
		super(null, "Shop", false);
	}

	private getShopInfo shopInfo;
	
	/**
	 * Update reads shopInfo only while loading is true, so it must call this before the list can
	 * appear.
	 */
	public void Load(String url){

		shopInfo = new getShopInfo(url);
		loading = true;

	}
	
	@Override
	public boolean OnBackButton() {
		Root.setScreen(OnlineDashboard.getSingleton(), false);
		return true;
	}	
	
	@Override
	public boolean Update(GL10 gl) {
		
		if(loading){
			// The screen keeps waiting until the download has parsed, and the list is then built
			// exactly once.
			if(shopInfo.completed){
				loading = false;
				createList(gl);
			}
		}
		
		if (scroll != null) {
			for (int i = 0; i < scroll.numChildren; i++) {
				VubephDrawable2D child = (VubephDrawable2D) scroll.children[i];
				float pos = child.getY() + scroll.getY();
				// Hides items whose top is more than 500 above the screen (one item plus its gap)
				// or below its bottom edge.
				child.visible = pos > -500 && pos <= VubephRenderer.VHeight;
			}
		}
		
		super.Update(gl);
		
		return false;
	}
	
	private void createList(GL10 gl){

		scroll = new VubephDrawable2D("scroll");
		scroll.setY(160f);
		addChild(scroll);
		
		try {

			// A missing id or items array throws JSONException, which stops the build at that
			// point.
			dialogId = shopInfo.json.getString("id");
			
			JSONArray list = shopInfo.json.getJSONArray("items");
			int offset = 0;
			
			for(int i = 0; i < list.length(); i++){
				
				JSONObject item = list.getJSONObject(i);
				
				String title = "";
				String category = "";
				String description = "";
				String url = "";
				String payicon = "";
				String paytext = "";
				String payload = "";
				// Missing fields default to empty text, and blocked defaults to true, so a button
				// is enabled only when the item sends blocked as false.
				boolean blocked = true;
				
				if(item.has("title")){
					title = item.getString("title");
				}

				if(item.has("category")){
					category = item.getString("category");
				}
				
				if(item.has("description")){
					description = item.getString("description");
				}
				
				if(item.has("url")){
					url = item.getString("url");
				}
				
				if(item.has("payicon")){
					payicon = item.getString("payicon");
				}
				
				if(item.has("paytext")){
					paytext = item.getString("paytext");
				}
				
				if(item.has("payload")){
					payload = item.getString("payload");
				}
				
				if(item.has("blocked")){
					blocked = item.getBoolean("blocked");
				}		
				
				Panel pnlItem = new Panel(950, 475, Color.GrayDD(), Color.Gray());
				pnlItem.set(25f, offset);
				// Each item takes 475 plus a 25 gap, so offset grows by 500 per item.
				offset += pnlItem.height + 25f;
				scroll.addChild(pnlItem);
				
				ImageLoader img = new ImageLoader(gl, 
						"https://"+ Connections.ServerWwwAddress + "/"
								+ url, 350f,
						350f);
				img.set(25f, 25f);
				pnlItem.addChild(img);
				
				TextField ttitle = new TextField();
				ttitle.setText(gl, title, Color.White(), 60f);
				ttitle.set(img.width + 50, 25f);
				pnlItem.addChild(ttitle);
				
				TextField tdescription = new TextField();
				tdescription.setText(gl, description, Color.White(), 40f);
				tdescription.split(gl, pnlItem.width - (img.width + 75));
				tdescription.set(ttitle.getX(), 110f);
				pnlItem.addChild(tdescription);

				// The category colour comes from the category string's hash mixed with dark gray,
				// so equal categories share a colour.
				Panel pnlCat = new Panel(img.width, 50f, 
						Color.Mix(category.hashCode(), 0x222222, .35f), 
						Color.Mix(category.hashCode(), 0x222222, .35f));
				pnlCat.set(25f, img.height+50);
				pnlItem.addChild(pnlCat);				
				
				TextField tcategory = new TextField();
				tcategory.setText(gl, category, Color.White(), 40f);
				tcategory.set(25f + img.width *.5f - tcategory.getRealWidth(gl) * .5f, img.height+50);
				pnlItem.addChild(tcategory);
				
				//check ExtraInfo for owned
				
				boolean owned = false;
				
				// The first ExtraInfo whose id equals the payload decides ownership; with no match
				// the item counts as not owned.
				for(int i1 = 0; i1 < ExtraInfo.list.size(); i1++){
					
					ExtraInfo ei = ExtraInfo.list.get(i1);
					
					if(ei.id.equals(payload)){
						owned = ei.owned;
						break;
					}
					
				}
				
				if(!owned){
					
					BasicButton btn = new BasicButton(gl, 350f, 120f, 
							paytext, this);
					btn.set(575f, 330f);
					// Centres the text together with the 90-wide icon and a 25 gap inside the
					// 350-wide button.
					btn.text.setX(175f - (btn.text.getRealWidth(gl) + 90f + 25) * .5f);
					btn.innerContainer.setX(0);
					btn.enabled = !blocked;
					pnlItem.addChild(btn);
					
					ImageLoader icon = new ImageLoader(gl, 
							"https://"+ Connections.ServerWwwAddress + "/"
									+ payicon, 90f,
									90f);
					icon.set(btn.text.getX() + btn.text.getRealWidth(gl) + 25, 15f);
					btn.addChild(icon);
				
					// OnClick receives this hash as its code.
					map.put(btn.getHash(), payload);
					
				}else{
					
					Image checked = new Image();
					checked.initFromResources(gl, 120f, 120f, R.drawable.checked);
					checked.set(805f, 330f);
					pnlItem.addChild(checked);
					
				}
				
			}
			
			// E.g. five items give an offset of 2500, so maxScroll is VHeight - 2500 and a full
			// scroll brings the last item near the bottom edge.
			maxScroll = (VubephRenderer.VHeight) - offset;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * Downloads the text at the given URL on its own thread, started by the constructor, and
     * parses it into json.
     */
    private static class getShopInfo implements Runnable{

    	public JSONObject json;

    	// Volatile, so the render thread sees it, and json with it.
    	public volatile boolean completed = false;
    	
    	private String surl;
    	
    	public getShopInfo(String _url){
    		
    		surl = _url;
    		
    		new Thread(this).start();
    		
    	}
    	
    	@Override
		public void run() {

    		
    		try{
    			
    			URL url = new URL(surl);
    			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

    			String str;
    			String data = "";
    			
    			while((str = in.readLine()) != null) {
    				
    				// Line breaks are dropped while the lines are joined.
    				data += str;

    		    }
    			in.close();
    			
    	        try {
    	        	
    	        	json = new JSONObject(data);
    	        	// completed is set only after a successful parse; any failure leaves it false,
    	        	// so Update keeps waiting and no list is built.
    	        	completed = true;
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	        
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
			
		}
    	
    }	

	@Override
	public void OnClick(int code) {
		
		// Looks up the payload of the button clicked, sends it with the shop's id, then leaves the
		// screen.
		String payload = map.get(code);
		
		CommonManager.sendClickOnExtra(dialogId, payload);
		
		OnBackButton();
		
	}

	@Override
	public boolean raiseClick(float cx, float cy) {

		drag = true;
		sy = cy;
		
		return super.raiseClick(cx, cy);
	}
	
	@Override
	public boolean raiseUp(float cx, float cy) {

		drag = false;
		
		return super.raiseUp(cx, cy);
	}
	
	@Override
	public boolean raiseMove(float cx, float cy) {
		
		// No dragging happens while the list fits the screen or has not been built.
		if (maxScroll > 0) {
			return false;
		}
		if (scroll == null) {
			return false;
		}
		if (drag) {
			// The scroll follows the finger's change since the last move and is clamped to
			// [maxScroll, 160].
			float new_y = scroll.getY() - (sy - cy);
			if (new_y >= 160f)
				new_y = 160f;
			if (new_y <= maxScroll)
				new_y = maxScroll;
			sy = cy;
			scroll.setY(new_y);
		}

		return super.raiseMove(cx, cy);
	}	
	
    
}
