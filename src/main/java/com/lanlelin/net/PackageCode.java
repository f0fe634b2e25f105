/*
 * Holds the network protocol's integer codes as public static final constants and has no behaviour
 * of its own. Several codes share a value: 1 is used by COME_FICHA_F, WITCH_DEATH, TURNO_F and
 * CONFIRM_CODE, 2 by DADO_F, MAS10_F and PLATFORM_ANDROID, and 4 by EVENT_HALLOWEEN and START_F,
 * so a receiver can only tell them apart by the context the number arrives in.
 */
package com.lanlelin.net;

public class PackageCode {

	public static final int SET_EXTRAITEM_ONGAME = 253;

	public static final int PROTOCOL = 252;

	public static final int EXTENDED_F = 255;

	/**
	 * In decimal, 0xF5 to 0xFA are 245 to 250, so SUGGEST_BUY, EXTRA_BUTTON, SHOW_DIALOG,
	 * CLICK_ON_EXTRA, EXTRA_COUNTER and KICK fill 245 to 250, just below PROTOCOL,
	 * SET_EXTRAITEM_ONGAME and EXTENDED_F.
	 */
	public final static int CLICK_ON_EXTRA = 0xF8;
	public final static int SHOW_DIALOG = 0xF7;
	public static final int SUGGEST_BUY = 0xF5;

	public final static int EXTRA_BUTTON = 0xF6;
	public final static int EXTRA_COUNTER = 0xF9;
	public static final int KICK = 0xFA;

	public static final int CHAT_CODE = 0;

	public static final int COME_FICHA_F = 1;
	
	public static final int WITCH_DEATH = 1;

	public static final int TURNO_F = 1;

	public static final int DADO_F = 2;

	public static final int EVENT_HALLOWEEN = 4;
	
	public static final int MAS10_F = 2;

	public static final int MAS20_F = 3;

	public static final int START_F = 4;

	/**
	 * FICHAS_F, VICTORIA_F and TIMER_F are each a single power of two (8, 64 and 0x80, which is
	 * 128), unlike the small sequential codes around them.
	 */
	public static final int FICHAS_F = 8;

	public static final int VICTORIA_F = 64;

	public static final int TIMER_F = 0x80;

	public static final int CONFIRM_CODE = 1;

	public static final int CONFIRM_OK = 10;

	public static final int CONFIRM_CANCEL = 11;

	public static final int LEAVING_CODE = 12;

	public static final int INVITE_TO = 14;

	public static final int KARMA_FEEDBACK = 15;

	public static final int PLAYER_CONFIRM = 17;

	public static final int JOIN_PLAYER = 20;

	public final static int USER_INFO = 29;

	public static final int CREATE_GAME = 28;

	public static final int PREMIUM = 30;
	
	public static final int GAME_STACK=31;

	public static final int MOVIMIENTOS_F = 32;

	public static final int USER_LIST = 33;

	public static final int OLD_TOPWEEK = 34;

	public static final int VIEW_GAME = 35;

	public static final int PENALIZADO = 36;

	public static final int TIMEOVER = 37;

	public static final int MUEVE_FICHA = 38;

	public static final int ME_RINDO = 39;

	public static final int SYSTEM_MSG = 42;

	public static final int BLACKLIST_REQ = 54;

	public static final int BLACKLIST_REM = 55;
	
	public static final int BLACKLIST = 56;

	public static final int SWAP_COLOR = 53;

	public static final int FRIEND_REQ = 50;

	public static final int FRIEND_ACP = 51;

	public static final int FRIEND_REM = 52;

	/**
	 * The order of declarations here does not follow numeric order, so look up a value by
	 * searching for it rather than reading down the list.
	 */
	public static final int FRIEND_INFO = 9;

	public static final int FORGET_GAME = 25;

	public static final int JOIN_REQUEST = 26;

	public static final int JOIN_RESULT = 27;

	public static final int SET_EXTRAITEM = 89;
	
	public static final int SEND_EXTRAITEM = 90;

	public static final int SEND_GIFT = 80;

	public static final int RELOAD_LXP = 87;

	public static final int GIFT_SENT = 83;

	public static final int GIFT_EXPIRED = 85;

	public static final int GIFT_RECEIVED = 84;

	public static final int LXP_IP_LIMIT = 88;

	public static final int ALLOW_GIFT = 81;

	public static final int GIFT_REQUESTED = 82;

	public static final int GLOBALDATA_F = 22;

	public static final int REWARDS_CODE = 94;

	public static final int SALDO_CODE = 97;

	public static final int PUBLISH_MSG = 99;

	public static final int PLATFORM_ANDROID = 2;

	public static final int SEARCH_QUERY = 23;

	public static final int SEARCH_RESULT = 24;

	public static final int TOP10_CODE = 70;

	public static final int TOPWEEK_CODE = 71;

	public static final int TOPHOT_CODE = 72;
	
	public static final int RETOS_CODE=98;
	
	public final static int BUY_ON_ADORNO=91;

	public final static int SET_EMBLEMA=92;
	/**
	 * 0x5f is 95, which falls between REWARDS_CODE (94) and BUY_ON_TEMA (96).
	 */
	public final static int BUY_ON_EMBLEMA=0x5f;
	public final static int SET_TEMA=93;
	public final static int BUY_ON_TEMA=96;
}
