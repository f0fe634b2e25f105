/*
 * Handles the packets received while players gather before a match: chat, joins, leaves, ready
 * marks and the confirm-and-start sequence. Codes not matched here go to CommonManager. It also
 * sends the lobby's outgoing requests through the static lnk. Each send method writes a code byte
 * and its fields, then calls send, so frames go out one at a time. lnk must be assigned before any
 * of these methods runs.
 */
package com.lanlelin.net;

import android.util.Log;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.UserInfo;
import com.lanlelin.ui.controls.ongame.GameInfoOnGame;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.vubeph.SoundManager;

public class OnWaitingManager {
    public static Link lnk;

    public static void Package(int code) {
        switch (code) {
            case PackageCode.CHAT_CODE  :
                OnWaitingManager.chat();
                break;
            case PackageCode.JOIN_PLAYER:
                joinPlayer();
                break;
            case PackageCode.LEAVING_CODE: {
                // A leave does not move the game out of the karma-rating or victory states.
                if (Game.onGame != Game.GameState.ValorarKarma && Game.onGame != Game.GameState.Victoria) {
                    Game.onGame = Game.GameState.EnEspera;
                }
                SoundManager.stopMusic();
                playerLeave();
                break;
            }
            case PackageCode.CONFIRM_CANCEL  : {
                Game.getSingleton().exit();
                ServerLink.state = ServerLink.States.Dashboard;
                break;
            }
            case PackageCode.PLAYER_CONFIRM : {
                final int slot =  lnk.getByte();
                // A missing joiner array or an out-of-range slot is only logged, so the accept
                // sound still plays.
                try {
                    Game.getSingleton().gameInfo.joiner[slot].ready.visible = true;
                }
                catch (Exception e) {
                    Log.w("PLAYER_CONFIRM",e.toString());
                }
                SoundManager.playSound(SoundManager.ACCEPT);
                break;
            }
            case PackageCode.CONFIRM_CODE:
                // Asks for confirmation. CONFIRM_OK then moves to EnJuego and sets up the board
                // through start.
                Game.onGame =Game.GameState.ConfirmarInicio;
                break;
            case PackageCode.CONFIRM_OK:
                Game.onGame = Game.GameState.EnJuego;
                start();
                break;
            default:
                CommonManager.Package (code);
        }
    }

    public static void chat() {
        final int who = lnk.getByte();
        final String txt = lnk.getString();

        GameInfoOnGame gi = Game.getSingleton().gameInfo;

        // A sender value of 4 or more is shown with a fixed sender name instead of a slot's name.
        if(who>=4) {
            GameInfoOnGame.chatLine("Locos por el parchis", txt,who);
        }
        else {
            GameInfoOnGame.chatLine (gi.slot[who].nombre,txt,who);
        }
    }

    /**
     * Clears the slot's identity and refreshes the info panel. It then resets the emblem and piece
     * fields, which SetupEmblemas applies afterward.
     */
    private static void playerLeave() {
        final int slot = lnk.getByte();

        GameInfoOnGame gi = Game.getSingleton().gameInfo;

        gi.slot[slot].id = "";
        gi.slot[slot].nombre = "";
        gi.slot[slot].puntos = 0;
        gi.slot[slot].karma = 0;
        gi.slot[slot].penalizado = false;
        gi.slot[slot].rendido = false;
        gi.UpdateInfo();

        gi.slot[slot].emblema = "--";
        gi.slot[slot].emblema_int = 0;
        gi.slot[slot].fichas = "";
        Game.getSingleton().SetupEmblemas();
    }

    /**
     * Fields are read in this order: slot byte, points int32, name, id, karma int32, emblem
     * string, an extra emblem byte only when the emblem is "--", then adorno and fichas strings.
     */
    public static void joinPlayer() {
        final int slot = lnk.getByte();

        final int puntos = lnk.getInt32();

        final String name = lnk.getString();

        final String id =  lnk.getString();

        final int karma =  lnk.getInt32();

        final String emblema = lnk.getString();
        int emblema_int = 0;
        if (emblema.equals("--")) {
            emblema_int = lnk.getByte();
        }

        final String adorno = lnk.getString();
        final String fichas = lnk.getString();

        GameInfoOnGame gi = Game.getSingleton().gameInfo;

        // Penalty, surrender, red cards and laurels are cleared only when a different id takes the
        // slot. A player who rejoins keeps them.
        if(!gi.slot[slot].id.equals(id)) {
            gi.slot[slot].penalizado = false;
            gi.slot[slot].rendido = false;
            gi.slot[slot].id = id;
            gi.slot[slot].redCards = 0;
            gi.slot[slot].laureles = false;
        }
        gi.slot[slot].nombre = name;
        gi.slot[slot].puntos = puntos;
        gi.slot[slot].karma = karma;
        gi.slot[slot].conectado = true;

        gi.slot[slot].adorno = adorno;
        gi.slot[slot].fichas = fichas;

        gi.slot[slot].emblema = emblema;
        gi.slot[slot].emblema_int = emblema_int;

        gi.UpdateInfo();
        Game.getSingleton().SetupEmblemas();
    }

    /**
     * Switches to OnGame, resets the board and shows the start message. It then clears each
     * player's status and hides the ready marks.
     */
    private static void start() {
        ServerLink.state = ServerLink.States.OnGame;

        Game.getSingleton().board.reset();
        
        Game.getSingleton().board.ShowFlashMessage ("", "", R.string.Empezamos);
        
        // Double dice are on only when exactly two players are in the game.
        Game.getSingleton().board.dadodoble = Game.getSingleton().gameInfo.num == 2;
        
        try {
            final GameInfoOnGame gi = Game.getSingleton().gameInfo;
            for (int i = 0; i < gi.num; i++) {
                gi.slot[i].redCards = 0;
                gi.slot[i].penalizado = false;
                gi.slot[i].rendido = false;
                gi.slot[i].laureles = false;
            }
            gi.UpdateInfo();

            for (UserInfo i : Game.getSingleton().gameInfo.joiner)
                i.ready.visible = false;

        } catch (Exception e) {
            // Exceptions are only printed, so SetupEmblemas below still runs.
            e.printStackTrace();
        }
        
        Game.getSingleton().SetupEmblemas();
    }

    public static void confirmOk() {
        lnk.setByte (PackageCode.CONFIRM_OK);
        lnk.send();
    }

    public static void sendChat(String texto) {
        // Text shorter than two characters is not sent.
        if(texto.length()>=2) {
            lnk.setByte(PackageCode.CHAT_CODE);
            lnk.setString(texto);
            lnk.send();
        }
    }
    /**
     * Frame: code byte, invited id string, then this game's id as an int32.
     */
    public static void sendInvitation(String id) {
        lnk.setByte(PackageCode.INVITE_TO);
        lnk.setString(id);
        lnk.setInt32(Game.getSingleton().gameInfo.id);
        lnk.send();
    }

    public static void swapColor(int slot) {
        // Frame: code byte, then the slot to swap colours with.
        lnk.setByte(PackageCode.SWAP_COLOR);
        lnk.setByte(slot);
        lnk.send();
    }
}
