/*
 * Builds the start screen: a logo over a rotating board, Online and Offline buttons, and a news
 * area fed by a background thread that downloads event info as JSON. Button clicks only record an
 * Actions value. Update acts on it and resets it to Idle, either connecting through ServerLink
 * with credentials read from the private StoredId file or switching to the offline dashboard. The
 * private RateSuggest file holds a timestamp (or DONE) and an interval in days, and decides
 * whether a rate prompt appears three seconds after construction; the answer rewrites the file.
 * The extras map and the news lists are filled by the fetch thread and read on the render thread.
 */
package com.lanlelin.ui.screens;

import android.content.Context;

import com.lanlelin.main.R;
import com.lanlelin.main.lanlelin;
import com.lanlelin.net.Link;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.ConfirmListener;
import com.lanlelin.ui.controls.ConfirmQuery;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.images.statics.ImgRotBoard;
import com.lanlelin.ui.controls.online.Temas;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.offline.OfflineDashboard;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class Initial extends Screen implements ClickListener, ConfirmListener {

    /**
     * Single instance handed out by getSingleton; null until the first getSingleton(gl).
     */
    protected static Screen instance = null;
    public static String ServerAddress = "boardgame.example";
    public static String ServerWwwAddress = "boardgame.example";
    /**
     * Time in ms at which the rate prompt should appear; 0 means no prompt is pending.
     */
    private long showRateDialog = 0;
    /**
     * Days between rate prompts: 2 unless read from RateSuggest, and doubled after each answer.
     */
    private int rateInterval = 2;

    public Initial(GL10 gl) {
        super(gl, "Initial Screen", false);
        this.frameRate = 32;
        // Creating getEventInfo also creates the extras map and starts the download thread, so
        // getExtraInfo and getNews depend on this constructor having run.
        new getEventInfo();

        logo = new Image();
        // Mipmapping is off only while the logo texture loads and is restored right after, so
        // later textures still get it.
        TextureManager.mipmapActivated = false;
        logo.initFromResources(gl, 1100, 1100, R.drawable.logo);
        TextureManager.mipmapActivated = true;
        logo.centerPivot();

        img = new Image();
        img.initFromResources(gl, 680, 680, R.drawable.backgroundstar);
        img.set(500, 500);
        img.centerPivot();

        addChild(img);

        ImgRotBoard rotBoard = new ImgRotBoard(gl);
        // The rotating board and the logo sit 20 and 15 units above the background's centre at
        // (500, 500).
        rotBoard.set(img.getX(), img.getY() - 20);
        addChild(rotBoard);

        logo.set(img.getX(), img.getY() - 15);
        addChild(logo);

        action = Actions.Idle;

        subscr0 = new VubephDrawable2D("subscr0");
        btnOnline = new BasicButton(gl, 400, 150, res(R.string.Online), 75, this);
        subscr0.addChild(btnOnline);

        btnOffline = new BasicButton(gl, 400, 150, res(R.string.Offline), 75, this);
        subscr0.addChild(btnOffline);

        addChild(subscr0);
        this.sizeUpdated();

        btnOnline.set(75, 1280);
        btnOffline.set(525, 1280);

        Box box = new Box(850, 200, 0);
        box.set(75, 1000);


        newsTitle = new TextField();
        newsTitle.init(gl, "", Color.Black(), 54);
        newsTitle.setBorder(Color.White());
        newsTitle.set(btnOnline.getX() - 2, 926);
        addChild(newsTitle);

        newsText = new TextField();
        newsText.init(gl, "", Color.Black(), 42);
        // The news text starts at the Online button's x, which Update also uses to compute the
        // wrap width.
        newsText.set(btnOnline.getX(), 1003);
        addChild(newsText);

        height = 2000;

        // The file holds the last prompt date (or "DONE") and the interval in days.
        String FILENAME = "RateSuggest";

        try {
            FileInputStream fis = VubephRenderer.context.openFileInput(FILENAME);
            InputStreamReader is = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(is);
            String firstLine = br.readLine();
            long now = System.currentTimeMillis();
            // A null first line (an empty file) or DONE skips the date check; with DONE the second
            // line is not read, so rateInterval keeps its default.
            if (!(firstLine == null || firstLine.equals("DONE"))) {
                long date = Long.parseLong(firstLine);
                rateInterval = Integer.parseInt(br.readLine());
                // Example: with an interval of 2 days the limit is 2 * 86,400,000 = 172,800,000
                // ms; a stored date older than that schedules the prompt 3000 ms from now.
                if (now - date > (rateInterval * 24L * 60 * 60 * 1000))
                    showRateDialog = now + 3000;
            }
            try {
                br.close();
                is.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty file is seeded with the current time and interval, so the wait starts from
            // now.
            if (firstLine == null) {
                FileOutputStream fos = VubephRenderer.context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                OutputStreamWriter os = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(os);
                bw.write(now + "\n");
                bw.write(rateInterval + "\n");
                try {
                    bw.close();
                    os.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // A missing file, or a line that fails to parse, lands here and rewrites the file with
            // the current time and interval, which restarts the wait.
            try {
                FileOutputStream fos = VubephRenderer.context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                OutputStreamWriter os = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(os);
                bw.write(System.currentTimeMillis() + "\n");
                bw.write(rateInterval + "\n");

                bw.close();
                os.close();
                fos.close();
            } catch (Exception e2) {
                e.printStackTrace();
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds only the base Screen: no widgets, no event fetch and no rate-file check, and action
     * and the other fields stay unset.
     */
    public Initial(GL10 gl, String name, boolean show_logo) {
        super(gl, name, show_logo);
    }

    private Image logo;
    private Image img;

    private Actions action;
    private VubephDrawable2D subscr0;

    private BasicButton btnOnline;
    private BasicButton btnOffline;
    private TextField newsTitle;
    private TextField newsText;

    private String ntexto = "";

    /**
     * Event extras keyed by extraid; created by getEventInfo's constructor and filled by its
     * thread.
     */
    private static Map<String, extraInfo> extras;

    /**
     * Returns null for an unknown id; extras must already exist, which requires an Initial built
     * with the full constructor.
     */
    public static extraInfo getExtraInfo(String eid) {
        if (extras.containsKey(eid))
            return extras.get(eid);
        return null;
    }

    public static Screen getSingleton(GL10 gl) {
        if (instance == null)
            instance = new Initial(gl);
        return instance;
    }

    public static Screen getSingleton() {
        return instance;
    }

    /**
     * The defaults remain when an item lacks color or event; description is always taken from the
     * JSON.
     */
    public static class extraInfo {
        public String event = "";
        public String color = "0x0";
        public String description = "";
    }

    /**
     * Constructing one resets the news lists and extras and then starts a thread that runs run(),
     * which downloads once, with no retry, and fills them.
     */
    private static class getEventInfo implements Runnable {

        private static ArrayList<String> newsTitles;
        private static ArrayList<String> news;

        public getEventInfo() {
            newsTitles = new ArrayList<String>();
            news = new ArrayList<String>();
            // Filled by the fetch thread while the render thread reads it.
            extras = new ConcurrentHashMap<String, extraInfo>();
            new Thread(this).start();
        }

        // Rotates through the loaded news once a minute.
        public static synchronized String[] getNews() {
            // Two empty strings while nothing is loaded, so callers can read [0] and [1] without
            // checks.
            String[] dummy = {"", ""};
            if (news.size() == 0)
                return dummy;
            // Example: with 3 items at minute 1,000,001 since the epoch, 1,000,001 % 3 gives index
            // 2, and the pick advances each minute.
            int index = (int)(System.currentTimeMillis() / 60000) % news.size();
            String[] result = { newsTitles.get(index), news.get(index) };
            return result;
        }

        @Override
        public void run() {
            URL url;
            try {
                // The request language follows whether the localized Si resource reads "Si".
                if (VubephDrawable2D.res(R.string.Si).equals("Si"))
                    url = new URL("https://boardgame.example/eventinfo.php?lang=es");
                else
                    url = new URL("https://boardgame.example/eventinfo.php?lang=en");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                String str = in.readLine();
                String eventinfo = "";
                // All lines are joined without separators into one string.
                while (str != null) {
                    eventinfo += str;
                    str = in.readLine();
                }
                in.close();

                try {
                    // Wrapping the body as the value of a list key lets a top-level JSON array be
                    // read through getJSONArray.
                    JSONObject res = new JSONObject("{list:" + eventinfo + "}");
                    JSONArray list = res.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // Items with a title are news. Any other item must carry extraid and
                        // description, or getString throws and the inner catch drops the rest of
                        // the list; items already added stay.
                        if (item.has("title")) {
                            // Added as a pair under getNews' lock, so it never sees one alone.
                            synchronized (getEventInfo.class) {
                                newsTitles.add(item.getString("title"));
                                news.add(item.getString("description"));
                            }
                        } else {
                            String extraId = item.getString("extraid");
                            extraInfo xinfo = new extraInfo();
                            xinfo.description = item.getString("description");
                            if (item.has("color"))
                                xinfo.color = item.getString("color");
                            if (item.has("event"))
                                xinfo.event = item.getString("event");
                            // A repeated extraid replaces the earlier entry.
                            extras.put(extraId, xinfo);
                        }
                    }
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
    public void Show(GL10 gl) {
        // Each time the screen appears, the theme is reset to 0 and ads are hidden.
        Temas.setTema(0);
        lanlelin.showAds(false);
        VubephRenderer.adsShowing = false;
        super.Show(gl);
    }

    @Override
    public boolean Update(GL10 gl) {
        VubephRenderer.adsShowing = false;
        String[] nt = getEventInfo.getNews();
        // Text is reset and re-split only when the description changes, compared
        // case-insensitively, not on every frame.
        if (!ntexto.equalsIgnoreCase(nt[1])) {
            ntexto = nt[1];
            newsTitle.texto = nt[0];
            newsText.texto = nt[1];
            // The wrap width leaves equal margins on a 1000-wide layout: with x at 75, the text
            // wraps at 850.
            float size = 1000 - 2 * newsText.getX();
            newsText.split(gl, size);
        }

        boolean result = false;

        // OnClick and Reconnect only set action; the work happens here once, then action returns
        // to Idle. Values other than GoOnline and GoOffline do nothing here.
        switch (action) {
            case GoOnline:
                if (Link.isNetworkAvailable(VubephRenderer.context)) {
                    Connect();
                    // Returns true only in the frames that start a connection or switch to the
                    // offline dashboard.
                    result = true;
                } else {
                    // Without a network, the error goes to ServerLink's handler and no connection
                    // is tried.
                    ServerLink.getSingleton().onError(Link.ErrorType.NoNetworkAvailable);
                }
                action = Actions.Idle;
                break;
            case GoOffline:
                Root.setScreen(OfflineDashboard.getSingleton(gl), true);
                result = true;
                // Going offline also clears ServerLink.connected.
                ServerLink.connected = false;
                action = Actions.Idle;
                break;
        }
        if (showRateDialog > 0 && System.currentTimeMillis() > showRateDialog) {
            // Zeroing showRateDialog before creating the query makes the prompt appear once per
            // scheduled time.
            showRateDialog = 0;
            // This screen is the listener, so the answer comes back through OnConfirmResponse.
            ConfirmQuery.Create(
                    gl,
                    res(R.string.GooglePlayRateQuestion),
                    res(R.string.Later),
                    res(R.string.Rate), this, false, 0);
        }
        super.Update(gl);
        return result;
    }

    public void Reconnect() {
        // Defers the connection to the next Update, the same as clicking Online.
        action = Actions.GoOnline;
    }

    @Override
    public void OnClick(int code) {
        // Buttons are told apart by comparing the code with each button's hash.
        if (code == btnOnline.getHash())
            action = Actions.GoOnline;
        else if (code == btnOffline.getHash())
            action = Actions.GoOffline;
    }

    @Override
    public boolean OnBackButton() {
        // Uses the no-argument getter, so Exiting must already have been built with
        // getSingleton(gl).
        Root.setScreen(Exiting.getSingleton(), false);
        return true;
    }

    @Override
    public void OnConfirmResponse(int code, boolean result) {

        // Both branches double rateInterval and rewrite RateSuggest. A false result writes DONE,
        // so later constructors skip the prompt, and then calls launchMarket. Otherwise the
        // current time is stored, so the next prompt waits the doubled interval, for example 4
        // days after a first answer.
        if (result == false) {
            try {
                FileOutputStream fos = VubephRenderer.context.openFileOutput("RateSuggest", Context.MODE_PRIVATE);
                rateInterval *= 2;
                OutputStreamWriter os = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(os);
                bw.write("DONE\n");
                bw.write(rateInterval + "\n");
                try {
                    bw.close();
                    os.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VubephView.activity.launchMarket();
        } else {
            try {
                FileOutputStream fos = VubephRenderer.context.openFileOutput("RateSuggest", Context.MODE_PRIVATE);
                OutputStreamWriter os = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(os);
                bw.write(System.currentTimeMillis() + "\n");
                rateInterval *= 2;
                bw.write(rateInterval + "\n");
                try {
                    bw.close();
                    os.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both answers return to this screen.
        Root.setScreen(this, true);
    }

    enum Actions {
        Idle,
        GoOnline,
        GoOffline,
        ConfirmExit
    }

    /**
     * Reads id:username:token:expires[:provider] from StoredId into ServerLink and connects; with
     * no stored id, it opens the logout page instead of connecting.
     */
    public static void Connect() {
        String str = getStoredID();
        if (str != null) {
            String[] result = str.split(":");
            // Four fields set the provider to a fixed value and five take it from the last field;
            // other counts leave the ServerLink fields as they were before ConnectTo.
            if (result.length == 4) {
                // A token stored as the text null sends the user to the logout page and returns
                // without connecting.
                if (result[2].equals("null")) {
                    VubephView.activity.launchWeb("https://boardgame.example/sso/forcelogout");
                    return;
                }
                ServerLink.id = result[0];
                ServerLink.username = result[1];
                ServerLink.token = result[2];
                // parseLong throws NumberFormatException on a non-numeric expiry, and nothing here
                // catches it.
                ServerLink.expires = Long.parseLong(result[3]);
                ServerLink.provider = "facebook";
            }
            if (result.length == 5) {
                ServerLink.id = result[0];
                ServerLink.username = result[1];
                ServerLink.token = result[2];
                ServerLink.expires = Long.parseLong(result[3]);
                ServerLink.provider = result[4];
            }
            ServerLink.getSingleton().ConnectTo(ServerAddress, ServerWwwAddress);
        } else {
            VubephView.activity.launchWeb("https://boardgame.example/sso/forcelogout");
        }
    }

    /**
     * Returns the first line of StoredId, or null when the file is missing or empty or the line
     * has no colon.
     */
    private static String getStoredID() {
        String FILENAME = "StoredId";
        String storedId = null;

        try {
            FileInputStream fis = VubephRenderer.context.openFileInput(FILENAME);
            InputStreamReader is = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(is);
            storedId = br.readLine();
            if (storedId == null || !storedId.contains(":")) {
                storedId = null;
            }
            try {
                br.close();
                is.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storedId;
    }

    public static void setStoredID() {
        String FILENAME = "StoredId";
        try {
            FileOutputStream fos = VubephRenderer.context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            OutputStreamWriter os = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(os);
            // Writes the five-field form that Connect reads back, on one line without a newline so
            // readLine returns it whole; a field containing a colon would change the count that
            // Connect splits into.
            bw.write(ServerLink.id + ":" + ServerLink.username + ":" + ServerLink.token + ":" + ServerLink.expires + ":" + ServerLink.provider);
            try {
                bw.close();
                os.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delStoredID() {
        String FILENAME = "StoredId";

        try {
            // With the record gone, the next Connect opens the logout page rather than connecting.
            VubephRenderer.context.deleteFile(FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
