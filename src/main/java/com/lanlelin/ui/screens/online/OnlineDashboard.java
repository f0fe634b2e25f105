/*
 * Runs the online lobby screen. It lays out three panels: the player's info with a box showing
 * available games or premium time, then tabs that switch between three game slots and three
 * invitation slots, then a row of navigation buttons. The static setters only store values and
 * raise flags. Update runs each frame, clears those flags and rewrites the matching text, using
 * the GL10 handle that setText needs. Most button clicks only record a pending Actions value,
 * which Update turns into a screen change on a later frame. The tab, trash, create, filter and
 * extra buttons act at once.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.main.lanlelin;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.ConfirmListener;
import com.lanlelin.ui.controls.ConfirmQuery;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.SelectableButton;
import com.lanlelin.ui.controls.SelectableTabButton;
import com.lanlelin.ui.controls.UserInfo;
import com.lanlelin.ui.controls.online.GameInfo;
import com.lanlelin.ui.controls.online.Temas;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.DisplayScreen;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.screens.offline.GameTypeSelection;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class OnlineDashboard extends Screen implements ClickListener, ConfirmListener
{
        /**
         * Shared instance. getSingleton(GL10) creates it on first call; the no-argument
         * getSingleton returns null until then.
         */
        protected static OnlineDashboard instance = null;

        private VubephDrawable2D container;
        private Panel topPanel;
        private Panel middlePanel;
        private Panel bottomPanel;
        private UserInfo selfInfo;
        private TextField partidasDisplayText;
        private TextField premiumDisplayText;
        private TextField premiumDisplayLabel;
        public SelectableButton btnFilter;
        public BasicButton btnTrash;
        private SelectableTabButton btnCrearPartida;
        private SelectableTabButton btnPartidas;
        private SelectableTabButton btnInvitaciones;
        /**
         * Three game slots. A slot counts as filled when its id is >= 0, and an id of -2 makes
         * Update call CommonManager.queryGame every 500 ms. invList uses the same positions and
         * only one of the two arrays is visible at a time.
         */
        public GameInfo gameList[];
        public GameInfo invList[];
        /**
         * Number of filled game slots seen by the last games-tab Update. When it changes,
         * globalInfoFlag is raised so the "Available n / total" text is rewritten.
         */
        private int showing = 0;
        /**
         * Number of filled invitation slots. When it changes, the invitation tab label is
         * rewritten. Like showing, it is only recounted while the games tab is active.
         */
        private int invshowing = 0;

        public static int partidasDisponibles;
        /**
         * The flags below are raised by the static setters and cleared by Update once it has
         * redrawn the matching text.
         */
        private static boolean partidasDisponiblesFlag;
        private static boolean premiumTimeFlag = false;
        private static String premiumTime;
        private static boolean userInfoFlag = false;
        private static boolean globalInfoFlag = false;
        public BasicButton btnRetos;
        private BasicButton btnUsuarios;
        private BasicButton btnOpciones;
        private BasicButton btnRetos2;
        private BasicButton btnUsuarios2;
        private BasicButton btnOpciones2;
        private BasicButton premiumDisplay;
        public BasicButton btnExtra;
        /**
         * Sent with CommonManager.sendClickOnExtra when btnExtra is clicked.
         */
        public String extraId;
        /**
         * Joiners drawable of the selected slot, attached to middlePanel by setJoiners. The first
         * value is a placeholder that is never added to a panel.
         */
        public VubephDrawable2D joiners;

        // Timer en milisegundos
        private long refreshTimer;

        /**
         * Request code passed to ConfirmQuery. OnConfirmResponse does not check it, because this
         * is the only confirmation the screen opens.
         */
        private static final int CONFIRM_DISCONNECT = 0;
        /**
         * Navigation requests recorded by OnClick and OnBackButton. Update carries them out, since
         * it holds the GL10 handle the new screens and the dialog need, and then resets the action
         * to Idle.
         */
        private enum Actions
        {
                Idle,
                GoGame,
                GoRetos,
                GoUsers,
                GoOptions,
                GoPremiumShop,
                Disconnect,
        }
        private Actions action = Actions.Idle;

        /**
         * Resets the static available-games count and its flag, so building the screen discards
         * any count set before it.
         */
        public OnlineDashboard(GL10 gl)
        {
                super(gl, "OnlineDashboard", true);
                partidasDisponibles = 0;
                partidasDisponiblesFlag = false;

                showMedallas = true;

                layout(gl);
        }

        private void layout(GL10 gl)
        {
                container = new VubephDrawable2D("OnlineDashboard.Container");
                container.set(25, 0);
                addChild(container);

                topPanel = new Panel(950, 205, Color.GrayDD(), Color.Gray());
                topPanel.set(0, 155);
                container.addChild(topPanel);

                selfInfo = new UserInfo(gl);
                selfInfo.set(25, 25);
                topPanel.addChild(selfInfo);

                premiumDisplay = new BasicButton(430, 154, this);
                premiumDisplay.set(495, 25);
                topPanel.addChild(premiumDisplay);

                // Horizontal centre of the premium box, nudged 5 right. If getW returns the 430
                // width passed in, this is 430*0.5+5 = 220.
                float centerPremium = premiumDisplay.getW() * 0.5f + 5.0f;

                premiumDisplayLabel = new TextField();
                premiumDisplayLabel.init(gl, res(R.string.PartidasDisponibles), Color.Black(), 40);
                premiumDisplayLabel.centerPivot();
                premiumDisplayLabel.set(centerPremium, 40);
                premiumDisplay.addChild(premiumDisplayLabel);

                premiumDisplayText = new TextField();
                premiumDisplayText.init(gl, "0", Color.Black(), 55);
                premiumDisplayText.centerPivot();
                premiumDisplayText.set(centerPremium, 105);
                premiumDisplay.addChild(premiumDisplayText);

                middlePanel = new Panel(950, 960, Color.GrayDD(), Color.Gray());
                middlePanel.set(0, 385);
                container.addChild(middlePanel);



                // The tab widths 300 + 425 + 225 add up to the 950 panel width, so the tabs sit at
                // x = 0, 300 and 725 with no gap.
                btnPartidas = new SelectableTabButton(gl, 300, 150, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.Partidas), 50, this);
                btnPartidas.set(0, 0);
                middlePanel.addChild(btnPartidas);
                btnPartidas.selected = true;

                btnInvitaciones = new SelectableTabButton(gl, 425, 150, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.Invitaciones), 50, this);
                btnInvitaciones.set(300, 0);
                middlePanel.addChild(btnInvitaciones);

                btnCrearPartida = new SelectableTabButton(gl, 225, 150, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.NUEVA), 50, this);
                btnCrearPartida.set(725, 0);
                middlePanel.addChild(btnCrearPartida);

                partidasDisplayText = new TextField();
                partidasDisplayText.setBorder(Color.Black());
                partidasDisplayText.init(gl, res(R.string.Available) + " - / -", Color.GrayL(), 45);
                partidasDisplayText.set(10, 895);
                middlePanel.addChild(partidasDisplayText);

                btnFilter = new SelectableButton(gl, 130, 85, R.drawable.filter, 55, 55, this);
                btnFilter.set(640, 855);
                middlePanel.addChild(btnFilter);

                btnTrash = new BasicButton(gl, 130, 85, R.drawable.bin, 55, 55, this);
                btnTrash.set(795, 855);
                middlePanel.addChild(btnTrash);

                // Slot k sits at x = k*312+20, giving 20, 332 and 644, with y = 200 just under the
                // 150-high tabs. Game and invitation slots overlap, and the invitation slots start
                // hidden.
                gameList = new GameInfo[3];
                invList = new GameInfo[3];
                for (int i = 0; i < 3; i++)
                {
                        gameList[i] = new GameInfo();
                        gameList[i].set(i * 312 + 20, 180 + 20);
                        middlePanel.addChild(gameList[i]);

                        invList[i] = new GameInfo();
                        invList[i].set(i * 312 + 20, 180 + 20);
                        middlePanel.addChild(invList[i]);
                        invList[i].visible = false;
                }

                joiners = new VubephDrawable2D("null_joiners");

                bottomPanel = new Panel(950, 185, Color.GrayDD(), Color.Gray());
                bottomPanel.set(0, 1375);
                container.addChild(bottomPanel);

                // Two sets of bottom buttons. Three 283.3-wide buttons are used while btnExtra is
                // hidden, and four 825/4 = 206.25-wide buttons when it is shown. Update switches
                // their visibility each frame.
                btnRetos = new BasicButton(gl, 283.3f, 135, R.drawable.retos_icon, 110, 110, this);
                bottomPanel.addChild(btnRetos);

                btnRetos2 = new BasicButton(gl, 825f / 4.0f, 135, R.drawable.retos_icon, 110, 110, this);
                bottomPanel.addChild(btnRetos2);

                btnUsuarios = new BasicButton(gl, 283.3f, 135, R.drawable.ranking, 110, 110, this);
                bottomPanel.addChild(btnUsuarios);

                btnUsuarios2 = new BasicButton(gl, 825f / 4.0f, 135, R.drawable.ranking, 110, 110, this);
                bottomPanel.addChild(btnUsuarios2);

                btnOpciones = new BasicButton(gl, 283.3f, 135, R.drawable.options_icon, 110, 110, this);
                bottomPanel.addChild(btnOpciones);

                btnOpciones2 = new BasicButton(gl, 825f / 4.0f, 135, R.drawable.options_icon, 110, 110, this);
                bottomPanel.addChild(btnOpciones2);

                btnExtra = new BasicButton(gl, 825f / 4.0f, 135, "XX", this);
                bottomPanel.addChild(btnExtra);
                btnExtra.visible = false;

                // In the four-button row each step is 206.25 + 25 = 231.25, giving x = 25, 256.25,
                // 487.5 and 718.75.
                btnRetos2.set(25, 25);
                btnUsuarios2.set(256.25f, 25);
                btnOpciones2.set(487.5f, 25);
                btnExtra.set(718.75f, 25);

                // In the three-button row each step is 283.33 + 25 = 308.33, giving x = 25, 333.33
                // and 641.66.
                btnRetos.set(25, 25);
                btnUsuarios.set(333.33f, 25);
                btnOpciones.set(641.66f, 25);


        }

        /**
         * Swaps which joiners drawable hangs on middlePanel, and does nothing when the same
         * reference is passed again. newJoiners must be non-null, because its visible field is set
         * straight away.
         */
        public void setJoiners(VubephDrawable2D newJoiners)
        {
                if(newJoiners != joiners)
                {
                        middlePanel.unChild(joiners);
                        joiners = newJoiners;
                        joiners.visible = true;
                        middlePanel.addChild(joiners);


                }
        }

        /**
         * Only stores the count and raises the flag. The next Update writes the number into the
         * premium box and flashes it red when the count is 0.
         */
        public static void setPartidasDisponibles(int newValue)
        {
                partidasDisponibles = newValue;
                partidasDisponiblesFlag = true;
        }

        /**
         * Turns ServerLink.premiumTime, in seconds, into one localized unit. Adding one unit
         * before the integer division raises the result by one. For example, 90000 s is over
         * 86400, so (90000+86400)/86400 gives 2 days. 86400 s is not over 86400, so it gives
         * (86400+3600)/3600 = 25 hours. 61 s gives (61+60)/60 = 2 minutes, and 60 s shows as 60
         * seconds.
         */
        public static void setPremiumTime()
        {
                String displayTime;
                int time = ServerLink.premiumTime;

                if(time > 0)
                {
                        int en_minutos;
                        int en_horas;
                        int en_dias;


                        if(time > (60*60*24))
                        {
                                en_dias = (time+(60*60*24))/(60*60*24);
                                displayTime = en_dias + " " + res(R.string.dias);
                        }
                        else if(time > (60*60))
                        {
                                en_horas = (time+(60*60))/(60*60);
                                displayTime = en_horas + " " + res(R.string.horas);
                        }
                        else if(time > 60)
                        {
                                en_minutos = (time+60)/60;
                                displayTime = en_minutos + " " + res(R.string.minutos);
                        }
                        else
                        {
                                displayTime = time + " " + res(R.string.segundos);
                        }

                        premiumTime = displayTime;
                }
                else
                {
                        // A time of zero or less shows the "premium time used up" string instead.
                        premiumTime = res(R.string.TiempoPremiumAgotado);
                }

                // Update shows premiumTime only when ServerLink.iplimited is false; otherwise it
                // shows the IP-limit text.
                premiumTimeFlag = true;
        }

        public static void setUserInfo()
        {
                userInfoFlag = true;
        }

        public static void setGlobalInfo()
        {
                globalInfoFlag = true;
        }

        /**
         * Lazily creates the shared screen. Callers of the no-argument getSingleton rely on this
         * having run first.
         */
        public static OnlineDashboard getSingleton(GL10 gl)
        {
                if(instance == null)
                {
                        instance = new OnlineDashboard(gl);
                }

                return instance;
        }

        public static OnlineDashboard getSingleton()
        {
                return instance;
        }

        /**
         * Runs once per frame. It returns true only on the frame that switches to the Game screen,
         * and that early return skips the rest of the update, including super.Update.
         */
        public boolean Update(GL10 gl)
        {
                // Once more than 2 s have passed since ServerLink.connectionTime, ads are shown
                // only when premiumTime is 0 or less. A connectionTime of 0 skips this. After the
                // delay the call repeats every frame.
                if((ServerLink.connectionTime != 0) && ((System.currentTimeMillis() - ServerLink.connectionTime) > 2000))
                {
                        // Mostrar anuncios o no en función de premiumTime de ServerLink
                        lanlelin.showAds((ServerLink.premiumTime <= 0));
                }

                long now = System.currentTimeMillis();

                // Exactly one of the two button rows is visible, following btnExtra.
                btnRetos.visible = !btnExtra.visible;
                btnOpciones.visible = !btnExtra.visible;
                btnUsuarios.visible = !btnExtra.visible;

                btnRetos2.visible = btnExtra.visible;
                btnOpciones2.visible = btnExtra.visible;
                btnUsuarios2.visible = btnExtra.visible;

                // On the invitations tab, any game-slot selection is cleared every frame, so only
                // invitation slots can stay selected. The counts and the available text are not
                // updated in this branch.
                if(btnInvitaciones.selected)
                {
                        boolean noneSelected;
                        for(GameInfo gi : gameList)
                        {
                                gi.selected = false;
                        }

                        // noneSelected is true here when no invitation is selected. In that case
                        // the first invitation with id >= 0 gets selected, and its joiners are
                        // shown.
                        noneSelected = true;
                        for(GameInfo gi : invList)
                        {
                                if(gi.selected)
                                {
                                        noneSelected = false;
                                }
                        }
                        if(noneSelected)
                        {
                                for(GameInfo gi : invList)
                                {
                                        if((gi.selected == false) && (noneSelected))
                                        {
                                                if(gi.id >= 0)
                                                {
                                                        gi.selected = true;
                                                        setJoiners(gi.joiners);
                                                        break;
                                                }
                                        }
                                }
                        }
                }
                else
                {
                        boolean noneSelected;
                        for(GameInfo gi : invList)
                        {
                                gi.selected = false;
                        }

                        // The same auto-select for the games tab. For example, with ids -1, 5 and
                        // 7 and nothing selected, slot 1 is selected and its joiners are shown.
                        noneSelected = !(gameList[0].selected || gameList[1].selected || gameList[2].selected);

                        if(noneSelected)
                        {
                                for(GameInfo gi : gameList)
                                {
                                        if(gi.id >= 0)
                                        {
                                                gi.selected = true;
                                                setJoiners(gi.joiners);
                                                joiners.visible = true;
                                                break;
                                        }
                                }
                        }

                        // Counts filled slots in both arrays for the "Available" text and the
                        // invitation tab label.
                        int new_showing = 0;
                        if(gameList[0].id >= 0) new_showing++;
                        if(gameList[1].id >= 0) new_showing++;
                        if(gameList[2].id >= 0) new_showing++;

                        if(showing != new_showing)
                        {
                                showing = new_showing;
                                globalInfoFlag = true;
                        }

                        int new_invshowing = 0;
                        if(invList[0].id >= 0) new_invshowing++;
                        if(invList[1].id >= 0) new_invshowing++;
                        if(invList[2].id >= 0) new_invshowing++;

                        if(invshowing != new_invshowing)
                        {
                                invshowing = new_invshowing;
                                // Appends " (n)" to the invitation tab label, where n is the
                                // number of filled invitation slots.
                                btnInvitaciones.setText(gl, res(R.string.Invitaciones) + " (" + invshowing + ")  ");
                        }

                        // This flag is raised either by a change in showing or from outside
                        // through setGlobalInfo. The total comes from ServerLink.total.
                        if(globalInfoFlag) {
                                globalInfoFlag = false;

                                partidasDisplayText.setText(res(R.string.Available) + " " + showing + " / " + ServerLink.total);
                        }
                }

                // Hides the joiners whenever no slot is both selected and visible, for example
                // when every slot on the current tab is empty.
                if(joiners != null)
                {
                        boolean anySelected = false;
                        for(GameInfo gi : gameList)
                        {
                                if(gi.selected && gi.visible)
                                {
                                        anySelected = true;
                                        break;
                                }
                        }

                        if(!anySelected)
                        {
                                for(GameInfo gi : invList)
                                {
                                        if(gi.selected && gi.visible)
                                        {
                                                anySelected = true;
                                                break;
                                        }
                                }

                                if(!anySelected)
                                {
                                        joiners.visible = false;
                                }
                        }
                }

                // Switching to Game returns straight away and leaves the rest of this frame's work
                // undone.
                if(action == Actions.GoGame)
                {
                        Root.setScreen(Game.getSingleton(), true);
                        action = Actions.Idle;
                        return true;
                }

                // At most one pending action runs per frame. Resetting it to Idle stops the same
                // screen change from repeating on the next frame.
                if(action == Actions.Disconnect)
                {
                        ConfirmQuery.Create(gl, res(R.string.PreguntaDesconectar), this, false, CONFIRM_DISCONNECT);
                        action = Actions.Idle;
                }
                else
                if(action == Actions.GoRetos)
                {
                        // Retos and Users are built fresh on each visit, while Opciones is reused.
                        // Opciones.getSingleton returns null unless Opciones.createSingleton has
                        // already run.
                        Root.setScreen(new DisplayScreen(gl, new Retos(gl), true), true);
                        action = Actions.Idle;
                }
                else
                if(action == Actions.GoUsers)
                {
                        Root.setScreen(new DisplayScreen(gl, new Users(gl), true), true);
                        action = Actions.Idle;
                }
                else
                if(action == Actions.GoOptions)
                {
                        Root.setScreen(new DisplayScreen(gl, Opciones.getSingleton(), true), true);
                        action = Actions.Idle;
                }
                else
                if(action == Actions.GoPremiumShop)
                {
                        Root.setScreen(PremiumShop.getSingleton(), true);
                        action = Actions.Idle;
                }

                // Draws the player's info once the username is known, with points and karma set to
                // 0. setUserInfo later rebuilds it with ServerLink.puntos and ServerLink.karma.
                if(!selfInfo.initialized && ServerLink.username != null)
                {
                        selfInfo.init(gl, ServerLink.id, ServerLink.username, 0, 0, 0xBBBBBB, 0xBBBBBB, true, 1.0f);
                }

                // This block runs before the premium-time block and both write the same label and
                // text fields. If both flags are raised in the same frame, the premium-time text
                // is what stays on screen.
                if(partidasDisponiblesFlag)
                {
                        premiumDisplayLabel.setText(gl, res(R.string.PartidasDisponibles));
                        premiumDisplayText.setText(gl, "" + partidasDisponibles);

                        premiumDisplayLabel.centerPivot();
                        premiumDisplayText.centerPivot();

                        partidasDisponiblesFlag = false;

                        // A red flash marks that no games are left. The flash is turned off only
                        // in the premium-time branch below.
                        if(partidasDisponibles == 0)
                        {
                                premiumDisplay.showFlash(0xFF5555);
                        }
                }

                if(premiumTimeFlag)
                {
                        premiumTimeFlag = false;

                        // When the connection is IP-limited, the label shows the IP-limit text,
                        // the value is blanked and the box flashes red.
                        if(ServerLink.iplimited)
                        {
                                premiumDisplayLabel.setText(gl, res(R.string.IPLimit));
                                premiumDisplayText.setText(gl, "");
                                premiumDisplay.showFlash(0xFF5555);
                        }
                        else
                        {
                                premiumDisplay.hideFlash();
                                premiumDisplayLabel.setText(gl, res(R.string.TiempoPremium));
                                premiumDisplayText.setText(gl, "" + premiumTime);

                                premiumDisplayLabel.centerPivot();
                                premiumDisplayText.centerPivot();
                        }
                }

                if(userInfoFlag)
                {
                        userInfoFlag = false;

                        // Releases the old info before init, so the control is rebuilt with the
                        // current points and karma.
                        selfInfo.release(gl);
                        selfInfo.init(gl, ServerLink.id, ServerLink.username, ServerLink.puntos, ServerLink.karma, 0xBBBBBB, 0xBBBBBB, true, 1.0f);
                }

                // Runs at most every 500 ms and only while the screen is visible. Each slot whose
                // id is -2 triggers its own queryGame call, so up to three calls go out per tick.
                // Because refreshTimer starts at 0, the first visible frame queries straight away.
                if(visible && (refreshTimer < (now - 500)))
                {
                        refreshTimer = now;

                        if(gameList[0].id == -2)
                        {
                                CommonManager.queryGame();
                        }

                        if(gameList[1].id == -2)
                        {
                                CommonManager.queryGame();
                        }

                        if(gameList[2].id == -2)
                        {
                                CommonManager.queryGame();
                        }
                }

                super.Update(gl);
                return false;
        }

        @Override
        public void Show(GL10 gl)
        {
                // Every time the screen is shown it goes back to the games tab with no slot
                // selected, so Update then selects the first filled game slot.
                OnClick(btnPartidas.getHash());

                super.Show(gl);
        }

        @Override
        public void Hide(GL10 gl)
        {
                // Ads are turned off whenever the lobby is hidden, and Update turns them back on
                // once it runs again.
                lanlelin.showAds(false);

                super.Hide(gl);
        }

        /**
         * Compares the id with each button's hash, and only the first match is handled. Tab,
         * trash, create, filter and extra clicks act at once; the navigation clicks only set
         * action.
         */
        public void OnClick(int id)
        {
                // The invitations tab has no filter button or "Available" line, so both are
                // hidden. All selections are cleared, and Update then picks the first filled
                // invitation.
                if(id == btnInvitaciones.getHash())
                {
                        btnFilter.visible = false;
                        partidasDisplayText.visible = false;

                        btnPartidas.selected = false;
                        btnInvitaciones.selected = true;

                        for(int i = 0; i < 3; i++)
                        {
                                gameList[i].visible = false;
                                invList[i].visible = true;
                        }

                        // TODOS Los botones deseleccionados.
                        for(GameInfo gi : invList)
                        {
                                gi.selected = false;
                        }

                        for(GameInfo gi : gameList)
                        {
                                gi.selected = false;
                        }

                }
                else
                if(id == btnPartidas.getHash())
                {
                        btnFilter.visible = true;
                        partidasDisplayText.visible = true;

                        btnPartidas.selected = true;
                        btnInvitaciones.selected = false;

                        for(int i = 0; i < 3; i++)
                        {
                                gameList[i].visible = true;
                                invList[i].visible = false;
                        }

                        // TODOS Los botones deseleccionados.
                        for(GameInfo gi : invList)
                        {
                                gi.selected = false;
                        }

                        for(GameInfo gi : gameList)
                        {
                                gi.selected = false;
                        }

                }
                else
                if(id == btnCrearPartida.getHash())
                {
                        // Aquí es donde comprobamos si podemos crear una partida o tenemos que pagar.
                        if((ServerLink.partidasDisponibles > 0) || (ServerLink.premiumTime > 0))
                        {
                                // A new game is allowed while ServerLink reports games left or
                                // premium time above 0. This reads ServerLink.partidasDisponibles,
                                // not the static field of this class.
                                Root.setScreen(GameTypeSelection.getSingleton(), true);
                        }
                        else
                        {
                                // Otherwise the premium shop opens on the next Update through the
                                // pending action.
                                action = Actions.GoPremiumShop;
                        }
                }
                else
                if(id == btnTrash.getHash())
                {
                        // Forgets every selected slot on the server side and empties it locally.
                        // Update clears the selection on the hidden tab every frame, so in
                        // practice only the current tab's selection is removed.
                        for(int i = 0; i < 3; i++)
                        {
                                if(gameList[i].selected)
                                {
                                        CommonManager.forgetGame(gameList[i].id);
                                        gameList[i].Empty();
                                }

                                if(invList[i].selected)
                                {
                                        CommonManager.forgetGame(invList[i].id);
                                        invList[i].Empty();
                                }
                        }

                }
                else
                if(id == btnFilter.getHash())
                {
                        // Opens the filter screen at once, without going through an Actions value.
                        Root.setScreen(ChangeCriteria.getSingleton(), true);
                }
                else
                if(id == btnRetos.getHash() || id == btnRetos2.getHash())
                {
                        // The three-button and four-button versions of each navigation button lead
                        // to the same action.
                        action = Actions.GoRetos;
                }
                else
                if(id == btnUsuarios.getHash() || id == btnUsuarios2.getHash())
                {
                        action = Actions.GoUsers;
                }
                else
                if(id == btnOpciones.getHash() || id == btnOpciones2.getHash())
                {
                        action = Actions.GoOptions;
                }
                else
                if(id == premiumDisplay.getHash())
                {
                        action = Actions.GoPremiumShop;
                }
                else
                if(id == btnExtra.getHash())
                {
                        // Reports a click on the extra button with the stored extraId and an empty
                        // second argument.
                        CommonManager.sendClickOnExtra(extraId, "");
                }

        }

        public boolean OnBackButton()
        {
                // Returns true after recording the request. Update then opens the disconnect
                // confirmation on the next frame.
                action = Actions.Disconnect;
                return true;
        }

        public void OnConfirmResponse(int code, boolean result)
        {
                // On yes, the theme is reset to 0 and the Initial screen is shown. The link's
                // errorFlag is cleared before Disconnect is called. On no, the lobby is shown
                // again.
                if(result == true)
                {
                        Temas.setTema(0);
                        Root.setScreen(Initial.getSingleton(), false);
                        ServerLink.getSingleton().errorFlag = false;
                        ServerLink.getSingleton().Disconnect();
                }
                else
                {
                        Root.setScreen(this, true);
                }
        }
}
