/*
 * Previews a feed post (image, optional title, wrapped message) and, when Publish is pressed,
 * sends it as a form POST to the Facebook Graph feed endpoint on a worker thread. Both
 * constructors prefix the image name with a fixed image host, build the preview panel and place a
 * Publish button below it, and back holds the screen to return to. After a post completes without
 * an exception the worker reports giftToken, if set, through CommonManager and leaves through
 * OnBackButton; on an I/O failure it enables the button again for another try.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PublishEntry extends Screen implements ClickListener
{


	private Screen back;
	private String img_url;
	public String titulo="Locos por el parchis!";
	private String mensaje;
	private BasicButton publish;
	public String link="https://apps.facebook.com/APP_NAMESPACE/";
	
	/**
	 * Public and null by default; when non-null it is passed to CommonManager.giftRequested after
	 * a post completes without an exception.
	 */
	public String giftToken=null;
	
	public PublishEntry(GL10 gl,String _img_url,String _mensaje,Screen _back)
	{
		super(gl,"Publish",true);
		back=_back;

		img_url="https://game-images.example/"+_img_url;
		mensaje=_mensaje;
		
		Panel	panel=new Panel(950,350,Color.GrayDD(),Color.Gray());
		panel.centerPivot();
		panel.set(500,750);
		addChild(panel);
		
		ImageLoader img=new ImageLoader(gl,300,300);
		img.Load(img_url);
		img.set(25,25);
		panel.addChild(img);
		
		TextField	text=new TextField();
		text.init(gl, format(mensaje), Color.White(),42	);
		text.set(340,25); 
		panel.addChild(text);
		
		publish=new BasicButton(gl, 500, 150, res(R.string.Publicar), 80, this);publish.centerPivot();	publish.set(500,1050);	addChild(publish);
	}

	/**
	 * Also shows titulo as a heading 900 wide; the panel grows by the heading's height, and the
	 * image and message move down below it.
	 */
	public PublishEntry(GL10 gl,String _img_url,String _titulo,String _mensaje,Screen _back)
	{
		super(gl,"Publish",true);
		titulo=_titulo;
		link="https://apps.facebook.com/APP_NAMESPACE/";
		back=_back;

		img_url="https://game-images.example/"+_img_url;
		mensaje=_mensaje;

		TextField	textC=new TextField();
		textC.init(gl, titulo, Color.White(),52,900	);
		textC.set(25,25); 

		
		// Example: a heading 60 high gives a panel 440 high and puts the image at y 110.
		Panel	panel=new Panel(950,380+textC.height,Color.GrayDD(),Color.Gray());
		panel.centerPivot();
		panel.set(500,750);
		addChild(panel);
		panel.addChild(textC);
		
		ImageLoader img=new ImageLoader(gl,300,300);
		img.Load(img_url);
		img.set(25,50+textC.height);
		panel.addChild(img);
		
		TextField	text=new TextField();
		text.init(gl, format(mensaje), Color.White(),42	);
		// The message starts level with the image's top, just right of it (25 + 300 + 15 = 340).
		text.set(340,img.getY()); 
		panel.addChild(text);
		
		publish=new BasicButton(gl, 500, 150, res(R.string.Publicar), 80, this);publish.centerPivot();	publish.set(500,1100);	addChild(publish);
	}
	
	
	/**
	 * Breaks txt into lines of at most 27 characters. For longer text it scans back from index 27
	 * to index 10 for a space and cuts there, and that space starts the next line; with no space
	 * in that range it cuts at 27 and adds a hyphen. The result starts with one space, and every
	 * line ends in a newline. Example: a 40-character text whose last space at or before index 27
	 * is at index 20 gives its first 20 characters, then the remaining 20, which start with that
	 * space. An empty txt gives a space and a newline.
	 */
	private String format(String txt)
	{
		String wrapped=" ";
		String linea;
		do{
			if(txt.length()>27)
			{
				int 	p  =27;
				while(p>=10 && txt.charAt(p)!=' ')p--;
				if(p<10)
				{
					linea=txt.substring(0,27)+"-";
					txt  =txt.substring(27);
				}
				else
				{
					linea=txt.substring(0,p);
					txt  =txt.substring(p);
				}
			}
			else
			{
				linea=txt;
				txt="";
			}
			
			wrapped+=linea+"\n";
		}while(txt.length()>0);
		return wrapped;
	}
	
	@Override
	public boolean OnBackButton()
	{
		Root.setScreen(back,false);
		return true;
	}

	@Override
	public void OnClick(int code)
	{
		// Disabled first so that more clicks cannot start a second post while this one runs; the
		// click code is not checked, so any click publishes.
		publish.enabled=false;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				 HttpClient httpclient = new DefaultHttpClient();
				    HttpPost httppost = new HttpPost("https://graph.facebook.com/me/feed/");
				    try
				    {
				        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
				        nameValuePairs.add(new BasicNameValuePair("picture", img_url));
				        // The caption turns ñ and lower-case accented vowels into HTML entities
				        // before form encoding, while the title converts only ñ.
				        nameValuePairs.add(new BasicNameValuePair("caption", mensaje.replace("ñ","&ntilde;")
				        		.replace("á","&aacute;")
				        		.replace("é","&eacute;")
				        		.replace("í","&iacute;")
				        		.replace("ó","&oacute;")
				        		.replace("ú","&uacute;")));
				        nameValuePairs.add(new BasicNameValuePair("name", titulo.replace("ñ","&ntilde;")));
				        nameValuePairs.add(new BasicNameValuePair("link",link));
				        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs);
				        httppost.setEntity(ent);

				        // Execute HTTP Post Request
				        HttpResponse responsePOST = httpclient.execute(httppost);
				        responsePOST.getEntity();

				        if(giftToken!=null)
				        	CommonManager.giftRequested(giftToken);
					    
				        // Called from the worker thread. It is skipped when an exception is
				        // caught, so the screen stays open then, with Publish enabled again.
				        OnBackButton();
				    }
				    catch (MalformedURLException e)
				    {
				        e.printStackTrace();
				        publish.enabled=true;
				    }
				    catch (IOException e)
				    {
				        e.printStackTrace();
				        publish.enabled=true;
				    }				
			}
		}
		).start();	
	}
	
}
