/*
 * Handles the packets received during a match and sends the player's moves. Package switches on a
 * packet code. Each handler reads its payload from the static lnk in field order, then updates the
 * Game singleton's board and gameInfo, the Ficha pieces and the sounds. Codes not matched here go
 * to CommonManager. Chat and join go to OnWaitingManager. penalizado, rendido and timeover retry
 * on a background thread, once a second, until gameInfo.joiner exists. mueveFicha builds and sends
 * the outgoing move frame.
 */
package com.lanlelin.net;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.KarmaQuery;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.ongame.GameInfoOnGame;
import com.lanlelin.ui.controls.ongame.UserData;
import com.lanlelin.ui.effects.WitchDeath;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.vubeph.SoundManager;

public class OnGameManager {
    /**
     * Must be assigned before Package or mueveFicha is used. Every read takes bytes from the frame
     * lnk currently holds.
     */
    public static Link lnk;

    /**
     * Cases that read no payload leave its bytes unread. This does no harm, because Link sets
     * rsize back to 0 for each frame.
     */
    public static void Package(int code) {
        switch (code) {
            case PackageCode.CHAT_CODE  :
                OnWaitingManager.chat();
                break;
            case PackageCode.PLAYER_CONFIRM :
            case PackageCode.INVITE_TO :
                break;
            case PackageCode.LEAVING_CODE : {
                playerLeave();
                break;
            }
            case PackageCode.JOIN_PLAYER:
                OnWaitingManager.joinPlayer();
                break;
            case PackageCode.TURNO_F : {
                // el primer byte se ignora
                lnk.getByte();
                final int t = lnk.getByte();
                Game.getSingleton().board.setTurno(t);
                break;
            }
            case PackageCode.DADO_F:{
                final int dado = lnk.getByte();
                Game.getSingleton().board.setDado(dado);
                SoundManager.playSound(SoundManager.TURNO);
                break;
            }
            case PackageCode.FICHAS_F   :
                posicionFichas();
                break;
            case PackageCode.MOVIMIENTOS_F   :
                movimientosFichas();
                break;
            case PackageCode.START_F    :{
                // No payload: the start message names the player in the slot given by board.turno.
                final String nombre = Game.getSingleton().gameInfo.slot[Game.getSingleton().board.turno].nombre;
                Game.getSingleton().board.ShowFlashMessage (nombre,"", R.string.Sale);
                break;
            }
            case PackageCode.TIMEOVER   : {
                final int slot = lnk.getByte();
                final int amount = lnk.getByte();
                timeover (slot, amount);
                break;
            }
            case PackageCode.PENALIZADO :{
                final int slot = lnk.getByte();
                penalizado (slot);
                break;
            }
            case PackageCode.ME_RINDO  : {
                final int slot = lnk.getByte();
                rendido (slot);
                break;
            }
            case PackageCode.VICTORIA_F  : {
                Game.onGame = Game.GameState.Victoria;
                victoria();
                break;
            }
            case PackageCode.TIMER_F    : {
                int seconds = lnk.getByte();
                Game.getSingleton().gameInfo.setClock (seconds);
                break;
            }
            // Always reads three bytes, whatever the sub-code. A sub-code with no case is ignored.
            case PackageCode.EXTENDED_F : {
                final int e_code = lnk.getByte();
                final int ext_opt_a = lnk.getByte();
                final int ext_opt_b = lnk.getByte();
                switch (e_code) {
                    case PackageCode.COME_FICHA_F  :
                        final int come = ext_opt_a; //item[come]
                        final int comida = ext_opt_b; //item[comida]
                        // The piece at index ext_opt_b is told to wait for the piece at index
                        // ext_opt_a.
                        Ficha.item[comida].waitFor (come);
                        break;
                    case PackageCode.MAS10_F :
                        Game.getSingleton().board.setBonus10();
                        break;
                    case PackageCode.MAS20_F :
                        Game.getSingleton().board.setBonus20();
                        break;
                    case PackageCode.EVENT_HALLOWEEN  :
                        // This event uses only the second option byte.
                        new WitchDeath (ext_opt_b);
                        break;
                }
                break;
            }
            case PackageCode.PUBLISH_MSG: {
                break;
            }
            default:
                CommonManager.Package(code);
        }
    }

    /**
     * Keeps the slot's data and only marks it disconnected, unlike the waiting-room leave, which
     * clears the slot.
     */
    private static void playerLeave() {
        final int slot = lnk.getByte();

        GameInfoOnGame gi = Game.getSingleton().gameInfo;
        gi.slot[slot].conectado = false;

        gi.joiner[slot].setConectado(false);
    }

    /**
     * Locks all 16 pieces, copies the first gi.num players' names and ids into KarmaQuery, then
     * reads the winner's slot byte and the second winner's slot byte. The flash message shows the
     * winner, plus the second winner on a new line when there is one.
     */
    public static void victoria() {
        for (int i = 0; i < 16; i++)
            Ficha.item[i].setMovable(false);

        GameInfoOnGame gi = Game.getSingleton().gameInfo;

        KarmaQuery.slot = new UserData[gi.num];
        for(int i = 0 ; i< gi.num ; i++) {
            KarmaQuery.slot[i] = new UserData();
            KarmaQuery.slot[i].nombre = gi.slot[i].nombre;
            KarmaQuery.slot[i].id = gi.slot[i].id;
        }
        KarmaQuery.num = gi.num;

        final int winner = lnk.getByte();
        final int secondWinner = lnk.getByte();

        boolean win = false;
        String winMsg_0 = gi.slot[winner].nombre;
        String winMsg_1 = "";

        gi.setClock (0);
        gi.slot[winner].laureles = true;
        gi.joiner[winner].setLaureles(true);

        // The local player wins if either laureled slot carries ServerLink.id, and this picks the
        // WIN or LOSE sound.
        if(gi.slot[winner].id.equals(ServerLink.id))
            win = true;

        // A value of 4 or more means there is no second winner. For example, winner 2 and second 4
        // give laurels to slot 2 only, and winMsg_1 stays empty.
        if(secondWinner < 4) {
            gi.slot[secondWinner].laureles = true;
            gi.joiner[secondWinner].setLaureles(true);
            winMsg_1 = "\n" + gi.slot[secondWinner].nombre;
            if(gi.slot[secondWinner].id.equals(ServerLink.id))
                win = true;
        }

        Game.getSingleton().board.ShowFlashMessage(winMsg_0, winMsg_1, R.string.Victoria);

        if (win)
            SoundManager.playSound(SoundManager.WIN);
        else
            SoundManager.playSound(SoundManager.LOSE);

        // Goes back to Waiting after the result is shown.
        ServerLink.state = ServerLink.States.Waiting;
    }

    /**
     * Marks slot i as penalized. When the local player's own slot is penalized, the game state
     * switches to RendidoOPenalizado. If the joiner array is not built yet, a new thread waits one
     * second and calls this again, repeating until the array exists.
     */
    public static void penalizado(final int i) {
        if (Game.getSingleton().gameInfo.joiner != null) {
            Game.getSingleton().gameInfo.slot[i].penalizado = true;
            Game.getSingleton().gameInfo.joiner[i].setPenalizado();

            if (Game.getSingleton().gameInfo.slot[i].id.equals(ServerLink.id)) {
                Game.onGame = Game.GameState.RendidoOPenalizado;
            }
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    penalizado(i);
                }
            })).start();
        }
    }

    /**
     * Does the same as penalizado, but sets the surrender flag and applies the same one-second
     * retry.
     */
    public static void rendido(final int i) {
        if(Game.getSingleton().gameInfo.joiner != null) {
            Game.getSingleton().gameInfo.slot[i].rendido = true;
            Game.getSingleton().gameInfo.joiner[i].setRendido();

            if (Game.getSingleton().gameInfo.slot[i].id.equals(ServerLink.id)) {
                Game.onGame = Game.GameState.RendidoOPenalizado;
            }
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    rendido(i);
                }
            })).start();
        }
    }

    /**
     * a is the new red-card total and is stored as given, not added. If joiner exists but its
     * entry for slot is null, the event is dropped without a retry.
     */
    public static void timeover(final int slot, final int a) {
        if (Game.getSingleton().gameInfo.joiner != null) {
            if(Game.getSingleton().gameInfo.joiner[slot] != null){

                SoundManager.playSound(SoundManager.RED_CARD);

                Game.getSingleton().gameInfo.slot[slot].redCards = a;
                Game.getSingleton().gameInfo.joiner[slot].setRedCard(a);
            }
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeover(slot, a);
                }
            })).start();
        }
    }

    /**
     * Reads 16 position bytes, four per player. Piece index i*4+j means player i, piece j: for
     * example, i=2 and j=1 is item 9. Ficha.locMap turns each byte into a location, and every
     * piece is left unmovable.
     */
    public static void posicionFichas() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                final int f = lnk.getByte();
                Ficha.item[i*4 + j].moveTo(Ficha.locMap (f, i, j));
                Ficha.item[i*4 + j].setMovable(false);
            }
        }
    }

    public static void movimientosFichas() {
        boolean movable = false;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                final int f = lnk.getByte();
                // Any byte except 250 makes the piece movable.
                movable = f != 250;
                Ficha.item[i*4 + j].setMovable(movable);
            }
        }
        // Called only after all 16 movable flags are set.
        Ficha.setHelpers();
    }

    /**
     * f is a piece index from 0 to 15, sent as player in the high nibble and piece number plus one
     * in the low nibble. For example, f=9 gives t=2, i=1 and val = 32 + 2 = 34.
     */
    public static void mueveFicha(int f) {
        final int t = f/4;
        final int i = f%4;
        final int val = (t<<4)+i+1;

        lnk.setByte (PackageCode.MUEVE_FICHA);
        lnk.setByte (val);

        lnk.send();
    }
}
