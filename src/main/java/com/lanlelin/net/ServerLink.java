package com.lanlelin.net;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.online.Tienda;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.ConnectionErrorMessage;
import com.lanlelin.ui.screens.online.Connections;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * The one link to the game server, shared by the three message managers. The session data is
 * static; the socket lives in the singleton.
 */
public class ServerLink extends Link {

    private static ServerLink instance = null;

    public static String id;
    public static String username;
    public static String token;
    public static String provider;
    public static long expires;

    // Hides Link's instance flag: this one is what the screens read, Link.Disconnect clears both.
    public static boolean connected = false;
    public static long connectionTime = 0;
    // Refreshed on every frame; Root warns after 10 s without one during a game.
    public static long heartbeat = 0;

    public static boolean allowGift = false;
    public static boolean checkedPremium = false;
    public static boolean iplimited = false;
    public static int premiumTime = 0;
    public static int partidasDisponibles = 0;
    public static int total = 0;
    public static int puntos = 0;
    public static int karma = 0;

    public static States state = States.Dashboard;

    // Set while the link is up: an error then shows the message once. Cleared before any wanted
    // disconnect.
    public boolean errorFlag = false;

    public static ServerLink getSingleton() {
        if (instance == null)
            instance = new ServerLink();
        return instance;
    }

    /**
     * Runs off the calling thread (Android forbids sockets on the main thread). The extras
     * catalogue is read from the web host before the socket opens, so codes 89/90 at login
     * find it.
     */
    public void ConnectTo(final String host, final String www) {
        Connections.ServerWwwAddress = www;
        // Set before connecting so a failed connect (unknown host, refused) is reported too.
        errorFlag = true;

        new Thread(new Runnable() {
            public void run() {
                // Tienda lays its grid out once, so the catalogue is only read until it loads.
                if (!Tienda.extrasLoaded) {
                    ExtraInfo.list = new LinkedList<ExtraInfo>();
                    try {
                        URL url = new URL("https://" + www + "/extras.php");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        // One item per line, comma separated; short lines are skipped.
                        String str;
                        while ((str = in.readLine()) != null) {
                            ExtraInfo ei = ExtraInfo.parse(str);
                            if (ei != null)
                                ExtraInfo.list.add(ei);
                        }
                        in.close();
                        conn.disconnect();
                        Tienda.extrasLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ConnectTo(host, Link.mainport);
            }
        }).start();
    }

    @Override
    public void onConnect() {
        CommonManager.lnk = this;
        OnWaitingManager.lnk = this;
        OnGameManager.lnk = this;

        state = States.Dashboard;
        connected = true;
        errorFlag = true;
        connectionTime = System.currentTimeMillis();
        heartbeat = connectionTime;
        // A new session: the server sends one 33 per user online again.
        Root.userCount = 0;

        // Login: 252, platform, id, username, token, expires, provider
        setByte(PackageCode.PROTOCOL);
        setByte(PackageCode.PLATFORM_ANDROID);
        setString(id);
        setString(username);
        setString(token);
        setUnsignedInt32(expires);
        setString(provider);
        send();

        // The scene tree is only touched from the GL thread.
        VubephView.view.queueEvent(new Runnable() {
            public void run() {
                Root.setScreen(OnlineDashboard.getSingleton(), true);
            }
        });
    }

    /**
     * Every caller of Disconnect means it (or shows its own message), so the reader thread's
     * error on the closed socket must not show another one: the flag is cleared before the close.
     */
    @Override
    public void Disconnect() {
        errorFlag = false;
        super.Disconnect();
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * The managers switch state themselves; OnGame and Waiting fall back to CommonManager. A
     * handler that throws must not escape, or Link.run misreads every later frame.
     */
    @Override
    public void onProcess() {
        heartbeat = System.currentTimeMillis();
        try {
            final int code = getByte();
            if (code == PackageCode.LXP_IP_LIMIT)
                iplimited = true;

            switch (state) {
                case OnGame:
                    OnGameManager.Package(code);
                    break;
                case Waiting:
                    OnWaitingManager.Package(code);
                    break;
                default:
                    CommonManager.Package(code);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first error of a session is shown; ConnectionErrorMessage goes back to the start
     * screen by itself.
     */
    @Override
    public void onError(ErrorType errorType) {
        if (errorFlag) {
            errorFlag = false;
            final String msg = VubephDrawable2D.res(R.string.ConnErrTimeout);
            VubephView.view.queueEvent(new Runnable() {
                public void run() {
                    Root.setScreen(new ConnectionErrorMessage(msg), true);
                }
            });
            Disconnect();
        }
    }

    public enum States {
        Dashboard,
        Waiting,
        OnGame
    }
}
