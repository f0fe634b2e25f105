/*
 * Hosts the active Screen inside a background box, slides screens in and out, and draws a bottom
 * bar with the medal balance, the online user count or a lag warning. Update first builds the
 * app's screens one per frame through a step counter. After that, once the incoming screen reaches
 * x 0, it shows that screen and hides the outgoing one. Completed builds the bar once, applies
 * flags that the static setters raise, and watches the server heartbeat. createInstance must run
 * before setScreen or Background, because both use instance and box.
 */
package com.lanlelin.ui.screens;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.lanlelin.main.R;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.images.statics.ImgMedalla;
import com.lanlelin.ui.controls.online.UserManagement;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.offline.ColorSelection2P;
import com.lanlelin.ui.screens.offline.ColorSelection4P;
import com.lanlelin.ui.screens.offline.DifficultySelection;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.screens.offline.GameTypeSelection;
import com.lanlelin.ui.screens.offline.OfflineDashboard;
import com.lanlelin.ui.screens.online.ChangeCriteria;
import com.lanlelin.ui.screens.online.ConnectionErrorMessage;
import com.lanlelin.ui.screens.online.Connections;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.screens.online.Opciones;
import com.lanlelin.ui.screens.online.PremiumShop;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephRendererOrientation;

import javax.microedition.khronos.opengles.GL10;

public class Root extends VubephDrawable2D {
    /**
     * Held until step 15 of initAll, the only place that reads and clears them.
     */
    private static Intent data = null;
    private static boolean processActivityResult = false;

    public static void onActivityResult(Intent _data) {
        data = _data;
        processActivityResult = true;
    }

    /**
     * current is the screen in front; last is the outgoing one, kept until current has slid into
     * place.
     */
    public static Screen current, last;

    /**
     * Raised on every screen or orientation change; nothing in this class clears it.
     */
    public static boolean newScreenSet = false;
    public static int userCount = 0;
    /**
     * Countdown of Completed calls; when it reaches zero the online text is rebuilt from
     * userCount.
     */
    public static int usersFlag = 0;

    private static float scroll = 1000.0f;

    public static float Y = 0;

    public static int saldo = 0;

    private static boolean medallasFlag = false;
    private VubephDrawable2D medallasDisplayInnerRight;
    private VubephDrawable2D medallasDisplayInnerLeft;
    private TextField medallasDisplayText;
    private TextField onlineDisplayText;
    private TextField lagWarning;
    private UserManagement friendRequest;
    private Panel medallasDisplay;

    /**
     * Dark 1000 by 2000 rectangle behind every screen; it holds the background image and is
     * rotated for landscape.
     */
    private static RectBox box;

    public static Root instance;

    public static Image rootImg;
    /**
     * Next initAll step; Update calls initAll only while this is below 20, so steps 0 to 19 run,
     * one per frame.
     */
    public static int initialize = 0;
    public static boolean initializationDone = false;

    public Root(GL10 gl) {
        super("Root");
        instance = this;

        box = new RectBox(1000.0f, 2000.0f, 0x302820);
        box.centerPivot();
        box.set(500.0f, 825.0f);
        box.visible = true;
        initialize = 0;
    }

    // Builds one piece of the UI per frame so start-up is spread over several frames
    private void initAll(GL10 gl) {
        int idebug = 50;

        if (initialize==idebug) initialize+=99;

        // Step 1 shows the Initial screen early, so something is visible while the rest are built;
        // the later steps only create singletons for later lookups to reuse. Step 2 does nothing
        // and uses up one frame.
        switch (initialize) {
            case 0:
                rootImg = new Image();
                rootImg.initFromResources(gl, 2000.0f, 2000.0f, R.drawable.general_bg_g);
                Root.Background(rootImg);
                break;
            case 1:
                Root.setScreen(Initial.getSingleton(gl), true);
                break;
            case 2:
                break;
            case 3:
                Game.createSingleton(gl);
                break;
            case 4:
                ChangeCriteria.getSingleton(gl);
                break;
            case 5:
                OnlineDashboard.getSingleton(gl);
                break;
            case 6:
                PremiumShop.getSingleton(gl);
                break;
            case 7:
                OfflineDashboard.getSingleton(gl);
                break;
            case 8:
                GameTypeSelection.getSingleton(gl);
                break;
            case 9:
                ColorSelection2P.getSingleton(gl);
                break;
            case 10:
                ColorSelection4P.getSingleton(gl);
                break;
            case 11:
                DifficultySelection.getSingleton(gl);
                break;
            case 12:
                GameOffline.createSingleton(gl);
                break;
            case 13:
                Exiting.getSingleton(gl);
                break;
            case 14:
                Opciones.createSingleton(gl);
                break;
            case 15:
                // An activity result that arrived before this frame passes its Intent to
                // Connections.getSession, and a true result switches to the Connections screen.
                if (processActivityResult) {
                    processActivityResult = false;
                    if (Connections.getSession(data))
                        Root.setScreen(Connections.getSingleton(gl), true);
                }
                break;
            default:
               // Steps 16 to 19 land here, so initializationDone is set from the frame after step
               // 15 on.
               initializationDone = true;
                break;

        }
        initialize++;
    }

    /**
     * Replaces whatever the box held, and null leaves it empty; the image is centred at 500, 1000.
     */
    public static void Background(VubephDrawable2D bg) {
        box.clearChildren();
        if (bg != null) {
            bg.centerPivot();
            bg.set(500.0f, 1000.0f);
            box.addChild(bg);
        }
    }

    public static Root createInstance(GL10 gl) {
        if (instance == null) instance = new Root(gl);
        return instance;
    }

    @Override
    public void propagateOrientation(VubephRendererOrientation orientation) {
        super.propagateOrientation(orientation);

        // Portrait puts the box at 500, 825 unrotated; landscape rotates it 90 degrees and swaps
        // the coordinates. The rotation check raises newScreenSet once per real change.
        if (orientation == VubephRendererOrientation.Portrait) {
            if (box.rotation != 0) {
                box.rotation = 0;
                box.set(500.0f, 825.0f);

                newScreenSet = true;
            }
        } else {
            if (box.rotation != 90) {
                box.rotation = 90;
                box.set(825.0f, 500.0f);

                newScreenSet = true;
            }
        }
    }

    public boolean propagateClick(float cx, float cy) {
        boolean result = false;
        // Converts the click to local coordinates: with x 10 and pivot_x 0, a click at 110 becomes
        // 100. The friend request overlay gets the click first, and the screen sees it only if the
        // overlay does not consume it.
        if (current != null) {
            cx -= x;
            cx += pivot_x;
            cy -= y;
            cy += pivot_y;

            if ((friendRequest == null) || (!friendRequest.propagateClick(cx, cy)))
                result = current.propagateClick(cx, cy);
        }
        return result;
    }

    public boolean Update(GL10 gl) {
        
        if (initialize < 20) initAll(gl);

        // setScreen sets showflag together with current, so current is not null here; Show runs
        // only once the slide has brought current to x 0.
        if (showflag)
            if (current.getX() == 0) {
                showflag = false;
                current.Show(gl);

                if (last != null) {
                    last.Hide(gl);
                    last = null;
                }
            }

        if (friendRequest != null)
            friendRequest.onUpdateFrame(gl);

        showMem();

        return true;
    }

    private long checkMem = 0;

    /**
     * Queries memory info at most once per 5000 ms; checkMem starting at 0 makes the first call
     * query at once.
     */
    private void showMem() {
        // Query memory info each 5 secs...
        long now = System.currentTimeMillis();
        if (now - checkMem >= 5000) {
            checkMem = now;

            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager actman = (ActivityManager) VubephRenderer.context.getSystemService(Context.ACTIVITY_SERVICE);


            actman.getMemoryInfo(info);
        }
    }

    public void Completed(GL10 gl) {
        super.Completed(gl);

        // Built on the first call because it needs gl. It is 1010 wide at x -5, so it overhangs
        // both edges by 5, and it starts just below the visible height.
        if (medallasDisplay == null) {
            medallasDisplay = new Panel(1010, 300, Color.GrayDD(), Color.Black());
            medallasDisplay.set(-5, VubephRenderer.VHeight + 1);
            medallasDisplayInnerRight = new VubephDrawable2D("grupoMedallas");
            medallasDisplayInnerLeft = new VubephDrawable2D("grupoMedallas");

            medallasDisplay.addChild(medallasDisplayInnerRight);
            medallasDisplay.addChild(medallasDisplayInnerLeft);
            final ImgMedalla imgMedalla = new ImgMedalla(gl, 50.0f, 50.0f);
            imgMedalla.set(0, 2);
            medallasDisplayInnerRight.addChild(imgMedalla);

            medallasDisplayText = new TextField();
            medallasDisplayText.init(gl, "0", Color.White(), 48);
            medallasDisplayText.set(50, 0);
            medallasDisplayInnerRight.addChild(medallasDisplayText);

            onlineDisplayText = new TextField();
            onlineDisplayText.init(gl, "0 " + res(R.string.usuariosonline), Color.FromInt(0x66EE66), 48);
            onlineDisplayText.set(25, 0);
            medallasDisplayInnerLeft.addChild(onlineDisplayText);

            lagWarning = new TextField();
            lagWarning.init(gl, "LAG WARNING", Color.FromInt(0xEE2222), 48);
            lagWarning.set(25, 0);
            lagWarning.visible = false;
            // Shares the online text's position; the heartbeat check below shows exactly one of
            // the two.
            medallasDisplayInnerLeft.addChild(lagWarning);

            medallasDisplayInnerRight.set(medallasDisplay.getW() - 100 - medallasDisplayText.getW() * 1.25f, 0);
        }

        if (friendRequest == null)
            friendRequest = new UserManagement();

        // The static setters only raise the flag; the text is rebuilt here with gl, and the group
        // is moved by the new width, W minus 80 minus text width.
        if (medallasFlag) {
            medallasDisplayText.setText(gl, "" + saldo);
            medallasDisplayInnerRight.set(medallasDisplay.getW() - 80 - medallasDisplayText.width, 5);
            medallasDisplayInnerLeft.set(0, 5);
            medallasFlag = false;
        }

        // More than 10 s without a heartbeat during a game swaps the online count for the lag
        // warning. Past 15 s the heartbeat is pushed 60 s ahead, so both checks stay quiet for
        // about 70 s while the error screen shows and the link reconnects.
        if (System.currentTimeMillis() - ServerLink.heartbeat > 10000 && Game.onGame == Game.GameState.EnJuego) {
            onlineDisplayText.visible = false;
            lagWarning.visible = true;

            if (System.currentTimeMillis() - ServerLink.heartbeat > 15000) {
                ServerLink.heartbeat = System.currentTimeMillis() + 60000;
                setScreen(new ConnectionErrorMessage(res(R.string.ConnErrTimeout)), true);
                ServerLink.getSingleton().Disconnect();
                ((Initial) Initial.getSingleton()).Reconnect();
            }
        } else {
            onlineDisplayText.visible = true;
            lagWarning.visible = false;
        }


        // For example, a usersFlag of 3 updates the text on the third Completed; the shown count
        // is userCount plus 1.
        if (usersFlag > 0) {
            usersFlag--;
            if (usersFlag == 0)
                onlineDisplayText.setText(gl, "" + (userCount + 1) + " " + res(R.string.usuariosonline));

        }

        // Eases the bar halfway toward 1590 when the screen wants it shown, or toward 2000 to hide
        // it: from 2000 it goes to 1795, then 1692.5, and so on.
        if (current.showMedallas)
            medallasDisplay.setY((medallasDisplay.getY() + 1590.0f) * .5f);
        else
            medallasDisplay.setY((medallasDisplay.getY() + 2000.0f) * .5f);
        medallasDisplay.onDrawFrame(gl);
        friendRequest.onDrawFrame(gl);

        Y = y;
    }

    public static void setMedallas(int _saldo) {
        saldo = _saldo;
        medallasFlag = true;
    }

    public static void refreshMedallas() {
        medallasFlag = true;
    }

    private static boolean showflag = false;

    /**
     * Does nothing for null or for the screen already current. The children are rebuilt as box,
     * last, current, which is the drawing order. With newR true the old screen slides to -scroll
     * and the new one comes from +scroll; false mirrors this. frameTime stays at 32 until the new
     * screen's Show applies its own rate.
     */
    public static final void setScreen(Screen scr, boolean newR) {
        if ((current != scr) && (scr != null)) {
            last = current;
            current = scr;
            current.visible = true;

            instance.clearChildren();
            instance.addChild(box);
            
            long now = System.currentTimeMillis();

            if (last != null) {
                instance.addChild(last);
                last.path.clear();
                last.path.add(0, 0);
                last.path.add((newR) ? -scroll : scroll, 0);
                last.path.set(100 + now, 400);
                last.Place();
            }

            instance.addChild(current);
            newScreenSet = true;
            showflag = true;
            current.path.clear();
            current.path.add((newR) ? scroll : -scroll, 0);
            current.path.add(0, 0);

            current.path.set(100 + now, 400);
            current.Place();
            VubephRenderer.frameTime = 32;
        }
    }

    @Override
    public void propagateBackButton() {
        // The back button reaches the current screen only when UserManagement.backButton returns
        // true.
        if (UserManagement.backButton()) {
            current.propagateBackButton();
        }
    }
}
