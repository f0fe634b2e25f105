// Stand-in for the Android phone and its GL thread (NOT a real device, and no part of the game): it
// launches the real com.lanlelin.main.lanlelin activity under Robolectric on a 1080x1920 portrait
// display, plays the GLSurfaceView's GL thread with a GL10 that draws nothing, takes the user's
// input as one command a line and shows what the game shows as lines with their positions: each
// text, and each thing without a text (images by their drawable's name, pieces, dice, control states).
//
// Must run inside a Robolectric test (see DeviceSession, DeviceStartTest) with native graphics
// (@GraphicsMode(NATIVE)), so text is measured as on a phone. Everything runs on the test's
// main thread: a frame is drawn, then the main looper is idled for the real time that passed, so
// Handler work and GL frames run in turn, in step with the wall clock that the game reads.
//
// Commands: tap X Y | swipe X1 Y1 X2 Y2 | key N | type TEXT | login ID NAME PROVIDER | wait MS | quit, and an empty line
// (or "look") just shows the screen. X, Y are the game's units (1000 wide), as printed.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.lanlelin.game.GameParams;
import com.lanlelin.main.lanlelin;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.GameMode;
import com.lanlelin.ui.controls.PanelFlashing;
import com.lanlelin.ui.controls.RankDisplay;
import com.lanlelin.ui.controls.SelectableButton;
import com.lanlelin.ui.controls.SelectableTabButton;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgQBoard;
import com.lanlelin.ui.controls.ongame.Dado;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.primitives.Font;
import com.lanlelin.ui.controls.primitives.FontCharacter;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public final class Device {
    /** 1080x1920 portrait phone. */
    public static final String QUALIFIERS = "w360dp-h640dp-port-xxhdpi";
    /** A frame never takes less than one display refresh. */
    public static final long VSYNC_MS = 16;
    /** A phone's GL_MAX_TEXTURE_SIZE; the game sizes its font atlas from it. */
    public static final int MAX_TEXTURE_SIZE = 4096;
    public static final String USAGE =
            "commands: tap X Y | swipe X1 Y1 X2 Y2 | key N | type TEXT | login ID NAME PROVIDER | wait MS | quit | (empty line: look)";

    static final int TEXT = 0, IMAGE = 1, THING = 2;

    /**
     * One line of the screen, at its centre in the game's units (the ones `tap` takes): a text, or a
     * thing without a text of its own (what it is), with the state of the control it belongs to.
     */
    public static final class Text {
        public final String text;
        public final float x, y;
        final int kind;
        final String state;

        Text(String text, float x, float y, int kind, String state) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.kind = kind;
            this.state = state;
        }

        @Override
        public String toString() {
            String at = String.format(Locale.ROOT, " @ %d,%d", Math.round(x), Math.round(y));
            if (kind != TEXT) return "[" + text + state + "]" + at;
            return "\"" + text.replace("\n", "\\n") + "\"" + at + (state.isEmpty() ? "" : " [" + state.trim() + "]");
        }
    }

    private final PlayBilling billing = new PlayBilling();
    private ActivityController<lanlelin> controller;
    private lanlelin activity;
    private VubephRenderer renderer;
    private GL10 gl;
    private int nextTextureId = 0;
    private long clock;                  // wall-clock time up to which the main looper has run
    private Object stoppedGlThread;      // the GLSurfaceView thread this device replaced
    private Object answeredLoginPage;    // the page interface that `login` last answered
    private boolean quit;
    private boolean exitOnQuit;
    private File keptFiles;              // where the game's files stay between starts, or null
    /** Time drawn after tap/key/type/login before the screen is shown (a screen slide takes 500 ms). */
    public long settleMs = 400;

    private Device() {
    }

    /**
     * Launches the game as the launcher would, on a fresh phone-sized display with the billing
     * stand-in bound, and gives the GL surface to the renderer. No frame is drawn yet.
     */
    public static Device start() {
        return new Device().boot(null);
    }

    /** As start(), on a phone that keeps the game's files in this folder between its starts. */
    public static Device start(File keptFiles) {
        Device device = new Device();
        device.keptFiles = keptFiles;
        return device.boot(null);
    }

    /** As start(), but launched by this intent (e.g. the browser's com.lanlelin.main.AUTHENTICATED). */
    public static Device start(Intent intent) {
        return new Device().boot(intent);
    }

    private Device boot(Intent intent) {
        RuntimeEnvironment.setQualifiers(QUALIFIERS);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // The phone's media player: every sound loads, ten minutes long (the game's music loops).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));

        if (keptFiles != null) keepFiles(app.getFilesDir());

        Intent launch = (intent != null ? new Intent(intent) : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setClassName(app, lanlelin.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(lanlelin.class, launch).setup();
        activity = controller.get();
        clock = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        takeOverGlThread();

        renderer = VubephRenderer.instance;
        gl = newGl();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = VubephView.view.getWidth() > 0 ? VubephView.view.getWidth() : dm.widthPixels;
        int h = VubephView.view.getHeight() > 0 ? VubephView.view.getHeight() : dm.heightPixels;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, w, h);
        return this;
    }

    /** The app's files dir, new and empty, becomes a link to keptFiles, where the game then reads and writes. */
    private void keepFiles(File filesDir) {
        try {
            Files.createDirectories(keptFiles.toPath());
            Files.deleteIfExists(filesDir.toPath());
            Files.createSymbolicLink(filesDir.toPath(), keptFiles.getAbsoluteFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- the GL thread ----

    /** A GL10 that draws nothing: it hands out texture ids and answers the max texture size. */
    private GL10 newGl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "glGenTextures":
                    int n = (Integer) a[0];
                    if (a[1] instanceof int[]) {
                        for (int i = 0; i < n; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++nextTextureId;
                    } else {
                        for (int i = 0; i < n; i++) ((IntBuffer) a[1]).put(++nextTextureId);
                    }
                    return null;
                case "glGetIntegerv":
                    if ((Integer) a[0] == GL10.GL_MAX_TEXTURE_SIZE) {
                        if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2]] = MAX_TEXTURE_SIZE;
                        else ((IntBuffer) a[1]).put(0, MAX_TEXTURE_SIZE);
                    }
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == a[0];
                case "toString":
                    return "stand-in GL10";
                default:
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    if (r == float.class) return 0f;
                    if (r == double.class) return 0d;
                    if (r == short.class) return (short) 0;
                    if (r == byte.class) return (byte) 0;
                    if (r == char.class) return (char) 0;
                    return null;
            }
        });
    }

    /**
     * GLSurfaceView's own GL thread never gets a surface here but would run queueEvent work on its
     * own; it is stopped, and this device runs the queued work between frames instead.
     */
    private void takeOverGlThread() {
        GLSurfaceView view = VubephView.view;
        Object thread = view == null ? null : ReflectionHelpers.getField(view, "mGLThread");
        if (thread != null && thread != stoppedGlThread) {
            ReflectionHelpers.callInstanceMethod(thread, "requestExitAndWait");
            stoppedGlThread = thread;
        }
    }

    private void runGlEvents() {
        takeOverGlThread();
        if (stoppedGlThread == null) return;
        Object manager = ReflectionHelpers.getStaticField(GLSurfaceView.class, "sGLThreadManager");
        List<Runnable> work;
        synchronized (manager) {
            List<Runnable> queue = ReflectionHelpers.getField(stoppedGlThread, "mEventQueue");
            work = new ArrayList<>(queue);
            queue.clear();
        }
        for (Runnable r : work) r.run();
    }

    /** One GL frame (queued GL work, then onDrawFrame), then the main looper catches up with the clock. */
    public void frame() {
        long start = System.currentTimeMillis();
        runGlEvents();
        renderer.onDrawFrame(gl);
        long spent = System.currentTimeMillis() - start;
        if (spent < VSYNC_MS) sleep(VSYNC_MS - spent);
        idleMainLooper();
    }

    private void idleMainLooper() {
        long now = System.currentTimeMillis();
        if (now > clock) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws frames for ms of clock time. */
    public void advance(long ms) {
        long end = System.currentTimeMillis() + ms;
        do frame(); while (System.currentTimeMillis() < end && !quit);
    }

    /** Draws frames until the condition holds (true) or maxMs has passed (false). */
    public boolean waitFor(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            frame();
        }
        return true;
    }

    /** Draws frames until the screen with this simple class name is shown and has slid into place. */
    public boolean waitForScreen(String simpleName, long maxMs) {
        return waitFor(() -> Root.initializationDone && Root.current != null && Root.last == null
                && Root.current.getClass().getSimpleName().equals(simpleName) && Root.current.getX() == 0, maxMs);
    }

    /** After an input: draws settleMs, then on until a screen change under way has finished (5 s at most). */
    private void settle() {
        advance(settleMs);
        waitFor(() -> Root.current == null || (Root.last == null && Root.current.getX() == 0), 5_000);
    }

    // ---- what the screen shows ----

    public lanlelin activity() {
        return activity;
    }

    public ActivityController<lanlelin> controller() {
        return controller;
    }

    public VubephRenderer renderer() {
        return renderer;
    }

    public PlayBilling billing() {
        return billing;
    }

    public boolean isQuit() {
        return quit;
    }

    /** Root.current (may be set while the splash is still drawn). */
    public Screen screen() {
        return Root.current;
    }

    /** "Splash" while the splash is drawn, else the simple class name of Root.current. */
    public String screenName() {
        if (!Root.initializationDone || Root.current == null) return "Splash";
        Class<?> c = Root.current.getClass();
        return c.getSimpleName().isEmpty() ? c.getName() : c.getSimpleName();
    }

    /** The visible texts inside the display, in drawing order, centred, in the game's units. */
    public List<Text> texts() {
        List<Text> out = shown();
        out.removeIf(t -> t.kind != TEXT);
        return out;
    }

    /**
     * What the display shows, in drawing order: each text, and each thing without a text of its own
     * (a button's image, a piece, a dice, another image), at its centre as drawn, where a tap hits it.
     * A control's state goes on its first text or, without one, on the one line of its images.
     */
    public List<Text> shown() {
        List<Text> out = new ArrayList<>();
        float[] m = {1, 0, 0, 1, 0, 0};
        if (!Root.initializationDone || Root.instance == null) {
            for (String f : new String[] {"title", "text"}) { // the splash's own texts
                Object t = field(renderer, f);
                if (t instanceof TextField) walk((TextField) t, m, out, newSeen());
            }
        } else {
            walk(Root.instance, m, out, newSeen());
        }
        out.removeIf(t -> t.x < 0 || t.y < 0 || t.x > VubephRenderer.VWidth || t.y > VubephRenderer.VHeight);
        return out;
    }

    private static Set<VubephDrawable> newSeen() {
        return java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    }

    /** m (x' = m0 x + m2 y + m4, y' = m1 x + m3 y + m5) times the affine map [a c e; b d f], as GL multiplies. */
    private static float[] times(float[] m, float a, float b, float c, float d, float e, float f) {
        return new float[] {m[0] * a + m[2] * b, m[1] * a + m[3] * b, m[0] * c + m[2] * d, m[1] * c + m[3] * d,
                m[0] * e + m[2] * f + m[4], m[1] * e + m[3] * f + m[5]};
    }

    private static float[] at(float[] m, float x, float y) {
        return new float[] {m[0] * x + m[2] * y + m[4], m[1] * x + m[3] * y + m[5]};
    }

    /**
     * A node's Draw: VubephDrawable2D's translate, scale, rotate and pivot, then the glScalef(scale)
     * that TextField, Board, Ficha, GameInfo, UserInfo and Circulo add. Touches are mapped to children
     * by x - pivot alone, which is the same where nothing is turned or scaled; the board undoes its
     * own turn and scale (Board.raiseClick).
     */
    private static float[] transform(float[] m, VubephDrawable2D d) {
        double r = Math.toRadians(d.rotation);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        m = times(m, d.scale_x, 0, 0, d.scale_y, d.getX(), d.getY());
        m = times(m, cos, sin, -sin, cos, -d.getPX() * cos + d.getPY() * sin, -d.getPX() * sin - d.getPY() * cos);
        Object s = field(d, "scale");
        return s instanceof Float ? times(m, (Float) s, 0, 0, (Float) s, 0, 0) : m;
    }

    private void walk(VubephDrawable node, float[] m, List<Text> out, Set<VubephDrawable> seen) {
        if (node == null || !node.visible || !seen.add(node)) return;
        if (node instanceof Ficha) { // where Board.raiseClick looks for it
            Ficha f = (Ficha) node;
            int i = java.util.Arrays.asList(Ficha.item).indexOf(f);
            if (i < 0) return; // a piece drawn as a picture (GameMode, Temas), not on the board
            float[] c = at(m, f.getX() + f.dx, f.getY() + f.dy);
            out.add(new Text("piece " + GameParams.colorName(i / 4) + " " + (i % 4 + 1), c[0], c[1], THING, f.isMovable() ? " movable" : ""));
            return;
        }
        int first = out.size();
        VubephDrawable2D d = node instanceof VubephDrawable2D ? (VubephDrawable2D) node : null;
        if (d != null) m = transform(m, d);
        if (node instanceof TextField) {
            TextField t = (TextField) node;
            if (t.texto != null && !t.texto.trim().isEmpty()) {
                float[] wh = size(t), c = at(m, wh[0] / 2f, wh[1] / 2f);
                out.add(new Text(t.texto, c[0], c[1], TEXT, ""));
            }
        } else if (node instanceof Dado) {
            float[] c = at(m, 0, 0);
            Object turn = field(node.parent, "turno"); // the board puts the dice at that colour's corner
            String whose = turn instanceof Integer ? ", turn " + GameParams.colorName((Integer) turn) : "";
            out.add(new Text("dice " + field(node, "val") + whose, c[0], c[1], THING, ""));
        } else if (d != null) {
            String image = image(d);
            // Backgrounds as wide as the screen are no thing to tap.
            if (image != null && Math.hypot(m[0], m[1]) * d.width < VubephRenderer.VWidth) {
                float[] c = at(m, d.width / 2f, d.height / 2f);
                out.add(new Text(image, c[0], c[1], IMAGE, ""));
            }
        }
        for (int i = 0; i < node.numChildren; i++) walk(node.children[i], m, out, seen);
        if (node instanceof Root) { // Root draws these two itself, after its children
            walk((VubephDrawable) field(node, "medallasDisplay"), m, out, seen);
            walk((VubephDrawable) field(node, "friendRequest"), m, out, seen);
        }
        String state = state(node);
        if (state != null) group(d, m, state, out.subList(first, out.size()));
    }

    /** A control's state (" selected", " disabled", " flashing", " ready", or ""), null for no control. */
    private static String state(VubephDrawable node) {
        if (node instanceof BasicButton) {
            return (node instanceof SelectableButton && ((SelectableButton) node).selected ? " selected" : "")
                    + (((BasicButton) node).enabled ? "" : " disabled")
                    + (Boolean.TRUE.equals(field(node, "flashOn")) ? " flashing" : "");
        }
        if (node instanceof SelectableTabButton) {
            SelectableTabButton b = (SelectableTabButton) node;
            return (b.selected ? " selected" : "") + (b.enabled ? "" : " disabled");
        }
        if (node instanceof RankDisplay) return ""; // its stars, one line
        return node instanceof PanelFlashing ? " ready" : null;
    }

    /**
     * A control's lines: its images go; its first image's name and its state go on its first text,
     * or without a text on one line of its own, named by that image (else its class), at its centre.
     */
    private static void group(VubephDrawable2D control, float[] m, String state, List<Text> lines) {
        String image = null;
        for (Text t : lines) if (t.kind == IMAGE && image == null) image = t.text;
        lines.removeIf(t -> t.kind == IMAGE);
        for (int i = 0; i < lines.size(); i++) {
            Text t = lines.get(i);
            if (t.kind == TEXT) {
                lines.set(i, new Text(t.text, t.x, t.y, TEXT, (image != null ? " " + image : "") + state));
                return;
            }
        }
        float[] c = at(m, control.width / 2f, control.height / 2f);
        lines.add(0, new Text(image != null ? image : control.getClass().getSimpleName(), c[0], c[1], THING, state));
    }

    /**
     * What an image shows: its drawable's resource name (TextureManager knows which resource each
     * texture came from), an atlas cell's class, a loaded image's file name; null for no image.
     */
    private String image(VubephDrawable2D node) {
        // Texts; the board's squares; the picture inside a loaded image
        if (node instanceof TextField || node instanceof ImgQBoard || node.parent instanceof ImageLoader) return null;
        if (node instanceof GameMode) return "GameMode " + ((GameMode) node).mode;
        if (node instanceof ImageLoader) {
            Object url = field(node, "url");
            return url == null ? "ImageLoader" : url.toString().substring(url.toString().lastIndexOf('/') + 1);
        }
        Object id = field(node, "_id"); // an Image made from a resource
        if (id instanceof Integer && (Integer) id > 0) return activity.getResources().getResourceEntryName((Integer) id);
        int[] resources = (int[]) field(TextureManager.class, null, "resources");
        for (Class<?> c = node.getClass(); c != VubephDrawable2D.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Mesh2D.class) continue;
                Object mesh = field(c, node, f.getName());
                if (mesh == null || !Boolean.TRUE.equals(field(mesh, "_texOn"))) continue;
                int slot = (Integer) field(mesh, "texture");
                int res = resources == null || slot < 0 ? -1 : resources[slot];
                if (res <= 0) return node.getClass().getSimpleName();
                String name = activity.getResources().getResourceEntryName(res);
                return name.equals("players") || name.equals("game_modes") ? node.getClass().getSimpleName() : name;
            }
        }
        return null;
    }

    /**
     * Width and height of the text as drawn. The game sometimes sets texto without re-measuring, so
     * it is measured here as TextField does (glyph advances, 0.2 a space, a line a newline).
     */
    private static float[] size(TextField t) {
        Object font = field(TextField.class, null, "fontTextDrawable"), ts = field(t, "tsapplied"), max = field(t, "maxWidth");
        float w = 0, line = 0;
        int lines = 1;
        if (font instanceof Font && ts instanceof Float) {
            for (int i = 0; i < t.texto.length(); i++) {
                String key = t.texto.substring(i, i + 1);
                FontCharacter fc = ((Font) font).characterMap.get(key);
                if (key.equals(" ")) line += 0.2f;
                else if (key.equals("\n")) { w = Math.max(w, line); line = 0; lines++; }
                else if (fc != null) line += fc.size;
                else return new float[] {t.width, t.height}; // a glyph not made yet
            }
            float k = (Float) ts * Font.scaleratio;
            w = Math.max(w, line) * k + 4;
            if (max instanceof Float && (Float) max > 0) w = Math.min(w, (Float) max);
            return new float[] {w, lines * k - 2};
        }
        return new float[] {t.width, t.height};
    }

    private static Object field(Object o, String name) {
        return field(o.getClass(), o, name);
    }

    private static Object field(Class<?> start, Object o, String name) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** The screen as printed after each command. */
    public String describe() {
        StringBuilder sb = new StringBuilder("screen ").append(screenName()).append('\n');
        for (Text t : shown()) sb.append("  ").append(t).append('\n');
        if (lanlelin.adView != null && lanlelin.adView.getVisibility() == View.VISIBLE)
            sb.append("  [ad banner shown]\n");
        if (lanlelin.editText != null && lanlelin.editText.getVisibility() == View.VISIBLE)
            sb.append("  [chat box open: type TEXT]\n");
        if (pendingLoginPage() != null)
            sb.append("  [login page ").append(shadowOf(lanlelin.webView).getLastLoadedUrl())
                    .append(" open: login ID NAME PROVIDER]\n");
        return sb.toString();
    }

    private Object pendingLoginPage() {
        if (lanlelin.webView == null) return null;
        Object page = shadowOf(lanlelin.webView).getJavascriptInterface("androidInterface");
        return page != null && page != answeredLoginPage ? page : null;
    }

    // ---- input ----

    /** Applies one command line between frames and returns the screen as then printed. */
    public String run(String line) {
        String cmd = line.trim();
        String[] w = cmd.isEmpty() ? new String[] {""} : cmd.split("\\s+");
        String note = "";
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "":
                case "look":
                    break;
                case "tap":
                    note = tap(number(w, 1), number(w, 2));
                    break;
                case "swipe":
                    note = swipe(number(w, 1), number(w, 2), number(w, 3), number(w, 4));
                    break;
                case "key":
                    int code = (int) number(w, 1);
                    activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    settle();
                    break;
                case "type":
                    note = type(cmd.length() > 4 ? cmd.substring(5) : "");
                    break;
                case "login":
                    note = login(w);
                    break;
                case "wait":
                    advance((long) number(w, 1));
                    break;
                case "quit":
                    quit = true;
                    if (exitOnQuit) {
                        System.out.println("bye");
                        lanlelin.Finish(); // exits the JVM, as the game's own Finish does on a phone
                    }
                    return "bye\n";
                default:
                    return "unknown command: " + cmd + "\n" + USAGE + "\n";
            }
        } catch (BadCommand e) { // only the command's own words; the game's errors go on up
            return "bad command: " + cmd + "\n" + USAGE + "\n";
        }
        return note + describe();
    }

    private static final class BadCommand extends RuntimeException {
    }

    private static float number(String[] w, int i) {
        try {
            return Float.parseFloat(w[i]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            throw new BadCommand();
        }
    }

    /** A finger down then up at (x, y) in the game's units, turned into the pixels the view would get. */
    private String tap(float x, float y) {
        if (VubephView.view.getVisibility() != View.VISIBLE) {
            advance(VSYNC_MS);
            return "(the game view is hidden; tap not delivered)\n";
        }
        float px = x / VubephRenderer.RatioW;
        float py = y / VubephRenderer.RatioH + VubephRenderer.cut;
        renderer.onTouchEvent(px, py);
        advance(100); // the finger rests a moment
        renderer.onUpEvent(px, py);
        settle();
        return "";
    }

    /** A finger down at (x1, y1), moved in ten steps over 300 ms to (x2, y2), then up there. */
    private String swipe(float x1, float y1, float x2, float y2) {
        if (VubephView.view.getVisibility() != View.VISIBLE) {
            advance(VSYNC_MS);
            return "(the game view is hidden; swipe not delivered)\n";
        }
        renderer.onTouchEvent(x1 / VubephRenderer.RatioW, y1 / VubephRenderer.RatioH + VubephRenderer.cut);
        for (int i = 1; i <= 10; i++) {
            advance(30);
            float x = x1 + (x2 - x1) * i / 10, y = y1 + (y2 - y1) * i / 10;
            renderer.onMoveEvent(x / VubephRenderer.RatioW, y / VubephRenderer.RatioH + VubephRenderer.cut);
        }
        renderer.onUpEvent(x2 / VubephRenderer.RatioW, y2 / VubephRenderer.RatioH + VubephRenderer.cut);
        settle();
        return "";
    }

    private String type(String text) {
        if (lanlelin.editText == null || lanlelin.editText.getVisibility() != View.VISIBLE) {
            advance(VSYNC_MS);
            return "(no text box is open; nothing typed)\n";
        }
        lanlelin.editText.setText(text);
        lanlelin.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        lanlelin.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        return "";
    }

    /** The login page's part: it calls connect(userName, userId, provider) on the page interface. */
    private String login(String[] w) {
        if (w.length < 4) throw new BadCommand();
        Object page = lanlelin.webView == null ? null : shadowOf(lanlelin.webView).getJavascriptInterface("androidInterface");
        if (page == null) {
            advance(VSYNC_MS);
            return "(no login page has been opened; nothing sent)\n";
        }
        String id = w[1], provider = w[w.length - 1];
        String name = String.join(" ", java.util.Arrays.copyOfRange(w, 2, w.length - 1));
        try {
            Method connect = page.getClass().getMethod("connect", String.class, String.class, String.class);
            connect.setAccessible(true);
            connect.invoke(page, name, id, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("login page interface has no connect(String,String,String)", e);
        }
        answeredLoginPage = page;
        settle();
        return "";
    }

    /**
     * The interactive session: draws frames all the time, applies each line of in as it comes and
     * prints the screen after it. Ends at quit (exitOnQuit: lanlelin.Finish(), which exits the JVM)
     * or at the end of in.
     */
    public void session(InputStream in, PrintStream out, boolean exitOnQuit) {
        this.exitOnQuit = exitOnQuit;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final String eof = new String("<eof>");
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (Exception e) {
                // treated as the end of input
            }
            lines.add(eof);
        }, "device-input");
        reader.setDaemon(true);
        reader.start();
        waitForScreen("Initial", 60_000);
        out.println(USAGE);
        out.print(describe());
        out.flush();
        while (!quit) {
            String line = lines.poll();
            if (line == null) {
                frame();
                continue;
            }
            if (line == eof) break;
            out.print(run(line));
            out.flush();
        }
    }

    private static void sleep(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
