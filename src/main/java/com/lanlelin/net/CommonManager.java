/*
 * Turns server packets into client state and writes client requests, all over the one shared Link
 * in lnk. Package takes a packet code and reads the rest of that packet's fields from lnk in a
 * fixed order, so each reader must consume exactly the fields the server wrote or every later read
 * is misaligned. Parsed values go into static state on ServerLink, OnlineDashboard, Game, Users,
 * Retos and other screens. Each sender writes a code byte, then its arguments in order, and then
 * calls send(). lnk must be assigned before any method here runs.
 */
package com.lanlelin.net;

import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.ongame.GameInfoOnGame;
import com.lanlelin.ui.controls.ongame.UserData;
import com.lanlelin.ui.controls.online.Emblemas;
import com.lanlelin.ui.controls.online.GameInfo;
import com.lanlelin.ui.controls.online.SearchCriteria;
import com.lanlelin.ui.controls.online.Temas;
import com.lanlelin.ui.controls.online.Tienda;
import com.lanlelin.ui.controls.online.UserManagement;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.Connections;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.screens.online.Retos;
import com.lanlelin.ui.screens.online.Shop;
import com.lanlelin.ui.screens.online.Users;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephView;

public class CommonManager
{
	/**
	 * Shared by every reader and sender in this class; as a static field it is null until
	 * assigned, and every method dereferences it.
	 */
	public static Link lnk;
	
	/**
	 * A code that matches no case reads nothing more from lnk.
	 */
	public static void Package(int code)
	{
		// Slots checked by the FORGET_GAME case; each list has three entries.
		GameInfo gi0, gi1, gi2, inv0, inv1, inv2; 
		int pid;
		
		switch (code)
		{
			case PackageCode.FRIEND_INFO: // Informacion de usuario
				readFriendInfo();
				break;
			case PackageCode.INVITE_TO: // Resultado de invitacion
				invResult();
				break;
			case PackageCode.GLOBALDATA_F: // Numero de jugadores totales
				// The total is stored first so the dashboard refresh right after shows it.
				ServerLink.total=lnk.getInt32();
				OnlineDashboard.setGlobalInfo();
				break;
			case PackageCode.SEARCH_RESULT: // Resultado de busqueda
				searchResult();
				OnlineDashboard.setGlobalInfo();
				break;
			case PackageCode.FORGET_GAME: // Partida olvidada: se quita de las listas
				// The checks are independent ifs, not else-ifs, so every game slot and every
				// invitation slot that holds this id is emptied, including one in each list.
				pid=lnk.getInt32();
				gi0=OnlineDashboard.getSingleton().gameList[0];
				gi1=OnlineDashboard.getSingleton().gameList[1];
				gi2=OnlineDashboard.getSingleton().gameList[2];
				inv0=OnlineDashboard.getSingleton().invList[0];
				inv1=OnlineDashboard.getSingleton().invList[1];
				inv2=OnlineDashboard.getSingleton().invList[2];
				if (gi0.id==pid)
					gi0.Empty();
				if (gi1.id==pid)
					gi1.Empty();
				if (gi2.id==pid)
					gi2.Empty();
				if (inv0.id==pid)
					inv0.Empty();
				if (inv1.id==pid)
					inv1.Empty();
				if (inv2.id==pid)
					inv2.Empty();
				OnlineDashboard.setGlobalInfo();
				break;
			case PackageCode.JOIN_RESULT: // Resultado de crear/unirse
				joinResult();
				break;
			case PackageCode.PREMIUM: // Tiempo premium
				ServerLink.premiumTime=lnk.getInt32();
				OnlineDashboard.setPremiumTime();
				break;
			case PackageCode.GAME_STACK: // Cantidad de partidas disponibles gratuitas
				int pd = lnk.getInt32();
				ServerLink.partidasDisponibles=pd;
				// Values of 2000 or more are stored but not shown on the dashboard.
				if (pd<2000)
					OnlineDashboard.setPartidasDisponibles(pd);
				
				if (ServerLink.premiumTime<=0&&ServerLink.checkedPremium&&pd==0)
				{
					if (Root.current!=Game.getSingleton())
					{
					}
				}
				// Set only after the check above, so that check can pass only from the second
				// GAME_STACK packet onward.
				ServerLink.checkedPremium=true;
				break;
			case PackageCode.USER_LIST: // Usuarios conectados nuevos
				readUser();
				break;
			case PackageCode.FRIEND_REQ: // Solicitud de nuevo amigo
				// The name comes before the id in this packet.
				String uname = lnk.getString();
				String uid = lnk.getString();
				UserManagement.add(uname,uid);
				break;
			case PackageCode.FRIEND_REM: // Remover amigo
				removeFriend();
				break;
			case PackageCode.BLACKLIST_REM: // Desbloquear usuario
				uid = lnk.getString();
				// Repeats until contains is false, so duplicate entries are all removed; the
				// BLACKLIST case adds without checking for duplicates.
				while (UserManagement.blacklist.contains(uid))
					UserManagement.blacklist.remove(uid);
				break;
			case PackageCode.BLACKLIST: // Bloquear usuario
				uid = lnk.getString();
				UserManagement.blacklist.add(uid);
				break;
			case PackageCode.TOP10_CODE: // Top 10 users
				readTop10();
				break;
			case PackageCode.TOPWEEK_CODE: // topweek
				readTopWeek();
				break;
			case PackageCode.TOPHOT_CODE: // tophot
				readTopHot();
				break;
			case PackageCode.ALLOW_GIFT: // permiso para regalos
				int i = lnk.getByte();
				// Only a byte of exactly 1 allows gifts; any other value turns them off.
				ServerLink.allowGift=(i==1);
				break;
			case PackageCode.SET_EXTRAITEM: // items extra
				Tienda.set(lnk.getString());
				break;
			case PackageCode.SEND_EXTRAITEM: // item comprado
				itemOwned();
				break;
			case PackageCode.REWARDS_CODE: // estado de objetivos y premios
				readRewards();
				break;
			case PackageCode.SALDO_CODE: // numero de medallas
				Root.setMedallas(lnk.getInt32());
				break;
			case PackageCode.RETOS_CODE: // estado de los retos
				readRetos();
				break;
			case PackageCode.SUGGEST_BUY: // buy item local
				// Final so the Runnable can capture it; the purchase runs later on the activity
				// handler's thread rather than inside this call.
				final String orderId = lnk.getString();
				VubephView.activity.mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						VubephView.activity.buyItem(orderId);
					}
				});
				break;
			case PackageCode.EXTRA_BUTTON: // Extra button
				String extraButtonId = lnk.getString();
				String iconUrl = lnk.getString();
				// The icon path from the server is relative to the www host; the 110x110 image
				// gets its pivot at its centre (55,55) and is placed at 105,65.
				ImageLoader icon = new ImageLoader("https://"+Connections.ServerWwwAddress+ "/"+iconUrl,110f,110f);
				icon.setPivot(55f,55f);
				icon.set(105,65);
				OnlineDashboard.getSingleton().btnExtra.ReplaceIcon(icon);
				OnlineDashboard.getSingleton().btnExtra.visible=true;
				// Keeps the server's id for the extra button beside its new icon.
				OnlineDashboard.getSingleton().extraId=extraButtonId;
				break;
			case PackageCode.SHOW_DIALOG: // Extra shop
				String url = lnk.getString();
				Shop shop = new Shop();
				shop.Load("https://" + Connections.ServerWwwAddress + "/" + url);
				Root.setScreen(shop,true);
				break;
			case PackageCode.EXTRA_COUNTER: // Texto del boton extra
				// The leading string is read only to keep the stream aligned; only the integer
				// becomes the button text.
				lnk.getString();
				String extraText = ""+lnk.getInt32();
				OnlineDashboard.getSingleton().btnExtra.setText(extraText);
				break;
			case PackageCode.KICK: // Double user
				ServerLink.getSingleton().onError(Link.ErrorType.DoubleUser);
				break;
			case PackageCode.SET_EXTRAITEM_ONGAME: // Item hecho con control
				readExtraItemOnGame();
				break;
		}
	}
	
	/**
	 * Reads slot, item id and payload before searching, so the packet is fully consumed even when
	 * no item matches. For a kind "F" item it sets custom images on that slot's four Ficha
	 * entries.
	 */
	private static void readExtraItemOnGame()
	{
		ExtraInfo einfo;
		int slot=lnk.getByte();
		String itemId = lnk.getString();
		String payload = lnk.getString();

		int i=0;
		while (i<ExtraInfo.list.size())
		{
			einfo = ExtraInfo.list.get(i);
			if (itemId.equals(einfo.id))
			{
				if (einfo.kind.equals("E"))
				{
				}
				else if (einfo.kind.equals("F"))
				{
					String url=einfo.url;
					// Each slot owns four consecutive entries starting at slot*4; with 16 entries,
					// slot 3 uses 12..15 and slot 4 is rejected. The break leaves the search loop.
					if (slot<0 || slot*4+3>=Ficha.item.length)
						break;
					// An empty payload applies all four images.
					if (payload.equals(""))
					{
						for (int j=0; j<4; j++)
							Ficha.item[slot*4+j].setCustom(url+"."+j+".png");
					}
					else
					{
						// Cada caracter del payload es un indice de ficha ('0'..'3')
						for (int j=0; j<payload.length(); j++)
						{
							// For example, a payload of "02" sets entries slot*4+0 and slot*4+2 to
							// url+".0.png" and url+".2.png".
							int c=payload.charAt(j);
							c=c-48;
							if (c<0 || c>3)
								continue;
							Ficha.item[slot*4+c].setCustom(url+"."+c+".png");
						}
					}
				}
				else if (einfo.kind.equals("A"))
				{
				}
				// Only the first item with a matching id is handled.
				break;
			}
			i++;
		}
	}
	
	/**
	 * Marks the first item with this id as owned and, if it has a buy button, hides that button
	 * and its lock overlay.
	 */
	private static void itemOwned()
	{
		ExtraInfo einfo;
		String itemId = lnk.getString();
		
		int i=0;
		while (i<ExtraInfo.list.size())
		{
			einfo = ExtraInfo.list.get(i);
			if (itemId.equals(einfo.id))
			{
				einfo.owned=true;
				// blocked is dereferenced without its own check, so it must be set whenever button
				// is.
				if (einfo.button!=null)
				{
					einfo.button.visible=false;
					einfo.blocked.visible=false;
				}
				break;
			}
			i++;
		}
	}
	
	/**
	 * Needs at least six characters; each one minus 'A' gives an index or count, so "CB..." gives
	 * TemaSel 2 and TemaDelock 1.
	 */
	private static void readRewards()
	{
		String sts = lnk.getString();
		int ACode=65;
		int TemaSel = sts.charAt(0)-ACode;
		int TemaDelock = sts.charAt(1)-ACode;
		int TemaItems = sts.charAt(2)-ACode;
		int EmbSel = sts.charAt(3)-ACode;
		int EmbDelock = sts.charAt(4)-ACode;
		int EmbItems = sts.charAt(5)-ACode;
		
		Temas.setTema(TemaSel);
		Temas.setDelock(TemaDelock,TemaItems);
		Emblemas.setEmblema(EmbSel);
		Emblemas.setDelock(EmbDelock, EmbItems);
	}
	
	private static void readUser()
	{
		String uinfo = lnk.getString();
		// An "A" prefix adds one to the user count and anything else subtracts one; usersFlag is
		// set to 8 either way.
		if (uinfo.startsWith("A"))
		{
			Root.userCount++;
			Root.usersFlag=8;
		}
		else
		{
			Root.userCount--;
			Root.usersFlag=8;
		}
	}
	
	private static void readRetos()
	{
		// Both arrays are replaced with the length of lvl, so sts must be at least that long.
		String lvl = lnk.getString();
		String sts = lnk.getString();
		Retos.Level = new int[lvl.length()];
		Retos.State = new int[lvl.length()];
		for (int i = 0;i<lvl.length();i++)
		{
			Retos.Level[i]=lvl.charAt(i)-65;
			Retos.State[i]=sts.charAt(i)-65;
			// Each character minus 'A' is a number; with lvl "B" and sts "D", level 1 is below
			// state 3, so the challenges button flashes.
			if (Retos.Level[i]<Retos.State[i])
				OnlineDashboard.getSingleton().btnRetos.showFlash(0xFFFFFF);
		}
	}
	
	private static void joinResult()
	{
		// Both states are set before the id is read, so they apply even when the join fails.
		ServerLink.state = ServerLink.States.Waiting;
		Game.onGame=Game.GameState.EnEspera;
		
		int partidaId = lnk.getInt32();
		// A negative id ends the packet; nothing more is read.
		if (partidaId >= 0)
		{
			Game.onlineFriends.resetInvites();
			
			GameInfoOnGame gi = Game.getSingleton().gameInfo;
			int equiposN = lnk.getByte();
			boolean equipos = false;
			// Team mode only when the byte is exactly 2.
			if (equiposN == 2)
				equipos = true;
			
			int numJug = lnk.getInt32();
			int tturn = lnk.getInt32();
			
			// Obtenemos los datos de cada slot
			for (int Y = 0; Y < numJug; Y++)
			{
				int puntos = lnk.getInt32();
				String name = "";
				String pid = "";
				String emblema = "";
				int emblema_int = 0;
				String adorno = "";
				String fichas = "";
				int karma =0;
				// Negative points mark an empty seat: no further fields are read for it, and the
				// slot gets empty strings and zero karma.
				if (puntos >= 0)
				{
					name = lnk.getString();
					pid = lnk.getString();
					karma= lnk.getInt32();
					emblema = lnk.getString();
					// The string "--" means one extra byte follows with the emblem as a number.
					if (emblema.equals("--"))
						emblema_int = lnk.getByte();
					adorno = lnk.getString();
					fichas = lnk.getString();
					
					// A player whose extra info names the Halloween or Christmas event switches
					// the music to that event's track.
					Initial.extraInfo einfo = Initial.getExtraInfo(pid);
					if (einfo!=null)
					{
						if (einfo.event.equals("Halloween"))
						{
							SoundManager.playMusic(SoundManager.HALLOWEEN_MUSIC);
						}
						
						if (einfo.event.equals("Navidad") || einfo.event.equals("Christmas"))
						{
							SoundManager.playMusic(SoundManager.NAVIDAD_MUSIC);
						}
					}
				}
				
				// Players beyond the slot array are still read from the stream but not stored; the
				// count passed to setup is clamped to match.
				if (Y >= gi.slot.length)
					continue;
				
				gi.slot[Y].id=pid;
				gi.slot[Y].nombre=name;
				gi.slot[Y].puntos=puntos;
				gi.slot[Y].karma=karma;
				gi.slot[Y].conectado=true;
				gi.slot[Y].redCards=0;
				gi.slot[Y].laureles=false;
				gi.slot[Y].penalizado=false;
				gi.slot[Y].rendido=false;
				gi.slot[Y].adorno=adorno;
				gi.slot[Y].fichas=fichas;
				gi.slot[Y].emblema=emblema;
				gi.slot[Y].emblema_int=emblema_int;
			}
			// The screen is shown and emblems are set up only after setup has filled the game
			// info.
			gi.setup(partidaId, Math.min(numJug, gi.slot.length), tturn, equipos);
			Root.setScreen(Game.getSingleton(), true);
			Game.getSingleton().SetupEmblemas();
		}
	}
	
	private static void removeFriend()
	{
		// Only the id is filled in before the same object is removed from both lists.
		UserData ud = new UserData();
		ud.id = lnk.getString();
		Game.onlineFriends.RemoveUser(ud);
		Users.friends.RemoveUser(ud);
	}
	
	private static void readFriendInfo()
	{
		// Mensaje: 9-pid-name-status-puntos-karma
		UserData ud = new UserData();
		ud.id = lnk.getString();
		ud.nombre = lnk.getString();
		ud.estado = lnk.getString();
		ud.puntos = lnk.getInt32();
		ud.karma = lnk.getInt32();
		// A "fb:" prefix is removed and recorded in fb, so "fb:123" becomes id "123"; the
		// comparison with ServerLink.id below uses the stripped id.
		if (ud.id.startsWith("fb:"))
		{
			ud.id = ud.id.substring(3);
			ud.fb = true;
		}
		else
		{
			ud.fb = false;
		}
		
		if (ud.id.equals(ServerLink.id))
		{
			ServerLink.puntos=ud.puntos;
			ServerLink.karma=ud.karma;
			OnlineDashboard.setUserInfo();
		}
		else
		{
			// An "offline" status takes the friend out of the in-game online list; any other
			// status adds or updates them there.
			Game.onlineFriendsFlag = true;
			
			if (ud.estado.equals("offline"))
				Game.onlineFriends.RemoveUser(ud);
			else
				Game.onlineFriends.UpdateUser(ud);
		}
		
		// The friends list is updated in every case, including for the local user.
		Users.friends.UpdateUser(ud);
	}
	
	/**
	 * Always reads exactly 20 entries of id, name, points and karma, then trims the list to 10.
	 */
	private static void readTop10()
	{
		for (int i=0;i<20;i++)
		{
			UserData ud = new UserData();
			ud.id = lnk.getString();
			ud.nombre = lnk.getString();
			ud.puntos = lnk.getInt32();
			ud.karma = lnk.getInt32();
			
			Users.top10.UpdateUser(ud);
		}
		Users.top10.Cut(10);
	}
	
	/**
	 * Same 20-entry layout and trim to 10 as readTop10, but for the tophot list.
	 */
	private static void readTopHot()
	{
		for (int i=0;i<20;i++)
		{
			UserData ud = new UserData();
			ud.id = lnk.getString();
			ud.nombre = lnk.getString();
			ud.puntos = lnk.getInt32();
			ud.karma = lnk.getInt32();
			
			Users.tophot.UpdateUser(ud);
		}
		Users.tophot.Cut(10);
	}
	
	/**
	 * Same 20-entry layout and trim to 10 as readTop10, but for the topweek list.
	 */
	private static void readTopWeek()
	{
		for (int i=0;i<20;i++)
		{
			UserData ud = new UserData();
			ud.id = lnk.getString();
			ud.nombre = lnk.getString();
			ud.puntos = lnk.getInt32();
			ud.karma = lnk.getInt32();
			
			Users.topweek.UpdateUser(ud);
		}
		Users.topweek.Cut(10);
	}
	
	private static void searchResult()
	{
		int partidaId = lnk.getInt32();
		if (partidaId>=0)
		{
			GameInfo gi0 = OnlineDashboard.getSingleton().gameList[0];
			GameInfo gi1 = OnlineDashboard.getSingleton().gameList[1];
			GameInfo gi2 = OnlineDashboard.getSingleton().gameList[2];
			
			// A slot already holding this id comes first; otherwise the first free slot, marked by
			// id -2.
			GameInfo gi = null;
			if (gi0.id==partidaId)
				gi = gi0;
			else if (gi1.id==partidaId)
				gi = gi1;
			else if (gi2.id==partidaId)
				gi = gi2;
			else if (gi0.id==-2)
				gi = gi0;
			else if (gi1.id==-2)
				gi = gi1;
			else if (gi2.id==-2)
				gi = gi2;
			else
			{
				// Sin hueco libre: se olvida la partida salvo que sea la actual
				if (partidaId!=Game.getSingleton().gameInfo.id)
					forgetGame(partidaId);
				return;
			}
			
			readGameInfo(gi, partidaId);
		}
	}
	
	private static void invResult()
	{
		// The leading string is discarded; the rest matches the search result layout.
		lnk.getString();
		int partidaId = lnk.getInt32();
		if (partidaId>=0)
		{
			GameInfo gi0 = OnlineDashboard.getSingleton().invList[0];
			GameInfo gi1 = OnlineDashboard.getSingleton().invList[1];
			GameInfo gi2 = OnlineDashboard.getSingleton().invList[2];
			
			GameInfo gi = null;
			if (gi0.id==partidaId)
				gi = gi0;
			else if (gi1.id==partidaId)
				gi = gi1;
			else if (gi2.id==partidaId)
				gi = gi2;
			else if (gi0.id==-2)
				gi = gi0;
			else if (gi1.id==-2)
				gi = gi1;
			else if (gi2.id==-2)
				gi = gi2;
			else
			{
				// Sin hueco libre: se olvida la partida salvo que sea la actual
				if (partidaId!=Game.getSingleton().gameInfo.id)
					forgetGame(partidaId);
				return;
			}
			
			readGameInfo(gi, partidaId);
			// Set after readGameInfo, whose setup call comes first.
			gi.notDropable=true;
		}
	}
	
	/**
	 * Reads the shared game layout: team byte (2 means teams), player count, turn time, then per
	 * player the points and, when the points are not negative, name, id and karma. The stream must
	 * be at the team byte when this is called.
	 */
	public static void readGameInfo(GameInfo gi, int partidaId)
	{
		boolean equipos = false;
		int equiposN = lnk.getByte();
		if (equiposN == 2)
			equipos = true;

		int numJug = lnk.getInt32();
		int tturn = lnk.getInt32();
		
		// Obtenemos los datos de cada slot
		for (int Y = 0; Y < numJug; Y++)
		{
			int puntos = lnk.getInt32();
			String name = "";
			String pid = "";
			int karma =0;
			if (puntos >= 0)
			{
				name = lnk.getString();
				pid = lnk.getString();
				karma= lnk.getInt32();
			}
			
			if (Y >= gi.slot.length)
				continue;
			
			gi.slot[Y].id=pid;
			gi.slot[Y].nombre=name;
			gi.slot[Y].puntos=puntos;
			gi.slot[Y].karma=karma;
		}
		gi.setup(partidaId, Math.min(numJug, gi.slot.length), tturn, equipos);
	}
	
	public static void queryGame()
	{
		// Criteria bytes are followed by a trailing zero byte.
		lnk.setByte(PackageCode.SEARCH_QUERY);
		lnk.setByte(SearchCriteria.team);
		lnk.setByte(SearchCriteria.numPlayers);
		lnk.setByte(SearchCriteria.time);
		lnk.setByte(0);
		lnk.send();
	}
	
	public static void sendClickOnExtra(String id, String payload)
	{
		lnk.setByte(PackageCode.CLICK_ON_EXTRA);
		lnk.setString(id);
		lnk.setString(payload);
		lnk.send();
	}
	
	public static void joinRequest(int gindex, int slot)
	{
		lnk.setByte(PackageCode.JOIN_REQUEST);
		// The game id goes as a 32-bit integer and the slot as one byte.
		lnk.setInt32(gindex);
		lnk.setByte(slot);
		lnk.send();
	}
	
	public static void retoResponse(int index)
	{
		lnk.setByte(PackageCode.RETOS_CODE);
		lnk.setByte(index);
		// index must be valid for Retos.Level as filled by the last RETOS_CODE packet.
		lnk.setByte(Retos.Level[index]);
		lnk.send();
	}
	
	public static void forgetGame(int gindex)
	{
		lnk.setByte(PackageCode.FORGET_GAME);
		lnk.setInt32(gindex);
		lnk.send();
	}
	
	public static void exitGame()
	{
		lnk.setByte(PackageCode.CONFIRM_CANCEL);
		lnk.send();
	}
	
	public static void sendKarma(int slot, boolean positive)
	{
		lnk.setByte(PackageCode.KARMA_FEEDBACK);
		// The flag, 1 or 0, is written before the slot.
		lnk.setByte(positive?1:0);
		lnk.setByte(slot);
		lnk.send();
	}
	
	public static void create(int pop, int team, int num, int tiempo, int slot)
	{
		// Field order is pop, team, num, tiempo, slot, each as one byte.
		lnk.setByte(PackageCode.CREATE_GAME);
		lnk.setByte(pop);
		lnk.setByte(team);
		lnk.setByte(num);
		lnk.setByte(tiempo);
		lnk.setByte(slot);
		lnk.send();
	}
	
	public static void acceptFriend(String friendId)
	{
		lnk.setByte(PackageCode.FRIEND_ACP);
		lnk.setString(friendId);
		lnk.send();
	}
	
	public static void requestNewFriend(String friendId)
	{
		lnk.setByte(PackageCode.FRIEND_REQ);
		lnk.setString(friendId);
		lnk.send();
	}
	
	public static void removeFriend(String friendId)
	{
		lnk.setByte(PackageCode.FRIEND_REM);
		lnk.setString(friendId);
		lnk.send();
	}
	
	public static void blockUser(String friendId)
	{
		// Blocking sends BLACKLIST_REQ, while unblocking below reuses BLACKLIST_REM, the code of
		// the incoming unblock packet.
		lnk.setByte(PackageCode.BLACKLIST_REQ);
		lnk.setString(friendId);
		lnk.send();
	}
	
	public static void unblockUser(String friendId)
	{
		lnk.setByte(PackageCode.BLACKLIST_REM);
		lnk.setString(friendId);
		lnk.send();
	}
	
	public static void setTema(int index)
	{
		lnk.setByte(PackageCode.SET_TEMA);
		lnk.setByte(index);
		lnk.send();
	}
	
	public static void setEmblema(int index)
	{
		lnk.setByte(PackageCode.SET_EMBLEMA);
		lnk.setByte(index);
		lnk.send();
	}
	
	public static void buyTemaItem()
	{
		lnk.setByte(PackageCode.BUY_ON_TEMA);
		lnk.send();
	}
	
	public static void buyEmblemaItem()
	{
		lnk.setByte(PackageCode.BUY_ON_EMBLEMA);
		lnk.send();
	}
	
	public static void giftRequested(String token)
	{
		lnk.setByte(PackageCode.GIFT_REQUESTED);
		lnk.setString(token);
		lnk.send();
	}
	
	public static void buyAdorno(String aid)
	{
		lnk.setByte(PackageCode.BUY_ON_ADORNO);
		lnk.setString(aid);
		lnk.send();
	}
	
	public static void setExtraItem(String eid)
	{
		// Uses the same code that Package handles for incoming extra items.
		lnk.setByte(PackageCode.SET_EXTRAITEM);
		lnk.setString(eid);
		lnk.send();
	}
}
