// STAND-IN for the game's server: NOT the real thing. A plain, in-memory imitation of the game
// protocol (TCP, 127.0.0.1:35000) written from the client's code and /work/shared/PROTOCOL.md, so
// the client can be run and tested. StandInWeb is the matching stand-in for the web host (HTTPS).
//
// Run:   java -cp <classes> standin.server.StandInServer [gamePort=35000] [httpsPort=443]
// Tests: StandInServer s = StandInServer.start(35000, 443); ... s.close();
package standin.server;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

public final class StandInServer implements Closeable {

    // ---- settings and test hooks (static: set them before or after start) ----
    /** Delay before a stand-in player takes the next free seat of a room with a human in it. */
    public static volatile long fillDelayMs = Long.getLong("standin.fillDelayMs", 3000L);
    /** Delay before a stand-in player (or a dropped human's seat) moves. */
    public static volatile long cpuDelayMs = Long.getLong("standin.cpuDelayMs", 700L);
    /** Short games: every side starts one piece (corridor square 2, i.e. one exact 5) from winning. */
    public static volatile boolean shortGames = Boolean.getBoolean("standin.shortGames");
    /** Free games of a new user (users whose id starts with "nofree" get 0, and no premium). */
    public static volatile int defaultFreeGames = Integer.getInteger("standin.freeGames", 25);
    /** Send the server-driven extra button (246 + 249) at login. */
    public static volatile boolean extraButton = !"false".equals(System.getProperty("standin.extraButton"));
    /** Let users ask friends for gifts (81 [1] at login). */
    public static volatile boolean allowGift = Boolean.getBoolean("standin.allowGift");
    /** The social feed is down: StandInWeb drops a POST to /me/feed unanswered, so the client's post fails. */
    public static volatile boolean feedDown = false;
    public static volatile boolean log = !"false".equals(System.getProperty("standin.log"));
    /** Dice to use before random ones (tests push values here). */
    public static final Queue<Integer> nextDice = new ConcurrentLinkedQueue<>();
    /** Players in a themed event (id -> event name), listed in eventinfo.php; "Halloween" captures use 255 4. */
    public static final Map<String, String> eventPlayers = new ConcurrentHashMap<>(Map.of("cpu3", "Halloween"));

    public static final String EXTRA_ID = "standin-extra", SHOP_DIALOG = "standin-shop";

    // Mirrors of the client's tables: {objects, medals each} (Temas.delocks, Emblemas.delocks),
    // and the challenge rewards (Retos.Definition column 3).
    static final int[][] THEMES = {{0, 0}, {3, 75}, {3, 100}, {3, 175}, {4, 150}, {4, 200}, {3, 300},
            {4, 300}, {5, 250}, {5, 300}, {5, 400}, {5, 500}};
    static final int[][] EMBLEMS = {{0, 0}, {1, 25}, {2, 25}, {3, 25}, {1, 100}, {2, 100}, {3, 100},
            {5, 100}, {3, 150}, {3, 150}, {4, 150}, {5, 150}, {3, 375}, {4, 375}, {5, 375}, {6, 375}};
    static final int[][] RETO_REWARDS = {{15, 25, 50, 75, 125, 250}, {15, 25, 50, 75, 125, 250},
            {25, 50, 100, 150}, {25, 75, 125, 225}, {50, 125, 250}, {125, 250, 500}};

    public static final class User {
        public final String id;
        public final boolean cpu;
        public String name;
        public int points = 100, karma = 10, medals = 500, freeGames, premium, wins;
        /** themeSel, themeUnlocked, themeItems, emblemSel, emblemUnlocked, emblemItems (message 94). */
        public final int[] rewards = new int[6];
        public final int[] retoLevel = {1, 1, 1, 1, 1, 1}, retoState = {2, 1, 1, 1, 1, 1};
        public final Set<String> friends = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>(),
                owned = new LinkedHashSet<>(), equipped = new LinkedHashSet<>();
        public final List<String> gifts = new ArrayList<>(), shopChoices = new ArrayList<>(),
                pendingRequests = new ArrayList<>();
        Conn conn;
        Room room;
        int seat = -1;

        User(String id, String name, boolean cpu) {
            this.id = id;
            this.name = name;
            this.cpu = cpu;
            freeGames = id.startsWith("nofree") ? 0 : defaultFreeGames;
        }

        public boolean online() { return cpu || conn != null; }
    }

    final class Conn {
        final Socket sock;
        final OutputStream out;
        User user;
        final Set<Integer> listed = new HashSet<>(), offered = new HashSet<>();

        Conn(Socket s) throws IOException { sock = s; out = new BufferedOutputStream(s.getOutputStream()); }

        synchronized void send(Out o) {
            try {
                out.write(o.frame());
                out.flush();
            } catch (IOException e) {
                quietClose(sock);
            }
        }
    }

    final class Room {
        final int id, n, time;
        final boolean priv, teams;
        boolean seed, playing, awaiting, repeat;
        final User[] seat = new User[4];
        final boolean[] ready = new boolean[4], asked = new boolean[4], out = new boolean[4];
        final int[] red = new int[4];
        int epoch, turn, die, sixes, lastMoved = -1;
        int[] moves;
        Parchis g;

        Room(int n, boolean teams, int time, boolean priv) {
            id = nextRoom++;
            this.n = n; this.teams = teams && n == 4; this.time = time; this.priv = priv;
        }
    }

    // ---- frames: uint16 LE length, then the payload (code byte first) ----
    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out(int code) { b.write(code); }
        Out b(int v) { b.write(v & 255); return this; }
        Out i(int v) { for (int k = 0; k < 32; k += 8) b.write((v >> k) & 255); return this; }
        Out s(String v) {
            byte[] x = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            b.write((x.length + 1) & 255);
            b.write((x.length + 1) >> 8);
            b.writeBytes(x);
            return b(0);
        }
        byte[] frame() {
            byte[] p = b.toByteArray(), f = new byte[p.length + 2];
            f[0] = (byte) p.length; f[1] = (byte) (p.length >> 8);
            System.arraycopy(p, 0, f, 2, p.length);
            return f;
        }
    }

    static final class In {
        final byte[] p;
        int pos;

        In(byte[] p) { this.p = p; }
        int b() { return p[pos++] & 255; }
        int i() { int v = 0; for (int k = 0; k < 4; k++) v |= (p[pos++] & 255) << (8 * k); return v; }
        int len(int at) { return (short) ((p[at] & 255) | (p[at + 1] & 255) << 8); }
        String s() {
            int n = len(pos);
            String v = n > 1 ? new String(p, pos + 2, n - 1, StandardCharsets.UTF_8) : "";
            pos += 2 + Math.max(n, 0);
            return v;
        }
        /** End of a well-formed string starting at 'at', or -1. */
        int strEnd(int at) {
            if (at < 0 || at + 2 > p.length) return -1;
            int n = len(at), e = at + 2 + n;
            return n >= 1 && e <= p.length && p[e - 1] == 0 ? e : -1;
        }
    }

    record Login(int platform, String id, String name, String token, String expires, String provider) { }

    /**
     * The login frame (252 PROTOCOL), read in this one place: byte platform (2 = Android), str id,
     * str username, str token, expires, str provider. The expires field is read tolerantly: int32,
     * int64 or str, whichever makes the provider string end exactly at the end of the frame.
     */
    static Login readLogin(In in) {
        int platform = in.b();
        String id = in.s(), name = in.s(), token = in.s();
        int at = in.pos, end = in.p.length;
        String expires = "", provider = "";
        if (in.strEnd(at + 4) == end) {
            expires = "" + (in.i() & 0xffffffffL);      // ServerLink: setUnsignedInt32(expires)
        } else if (in.strEnd(at + 8) == end) {
            long lo = in.i() & 0xffffffffL, hi = in.i();
            expires = "" + (hi << 32 | lo);
        } else if (in.strEnd(at) > 0 && in.strEnd(in.strEnd(at)) == end) {
            expires = in.s();
        }
        if (in.strEnd(in.pos) > 0) provider = in.s();
        return new Login(platform, id, name, token, expires, provider);
    }

    // ---- state (everything below is guarded by 'lock') ----
    final Object lock = new Object();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<User> cpus = new ArrayList<>();
    final Map<Integer, Room> rooms = new TreeMap<>();
    final List<Conn> conns = new ArrayList<>();
    final Map<String, String[]> catalogue = new LinkedHashMap<>();
    /** Bodies POSTed to graph.facebook.com/me/feed/ (for tests). */
    public final List<String> feedPosts = Collections.synchronizedList(new ArrayList<>());
    int nextRoom = 1, lastOpen = -1, seedTemplate;

    final ServerSocket server;
    final ScheduledExecutorService timer;
    StandInWeb web;
    volatile boolean closed;

    public static StandInServer start(int gamePort, int httpsPort) throws IOException {
        StandInServer s = new StandInServer(gamePort);
        if (httpsPort >= 0) {
            try {
                s.web = StandInWeb.start(s, httpsPort);
            } catch (IOException | RuntimeException e) {
                s.close();
                throw e;
            }
        }
        return s;
    }

    StandInServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port));
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-timer"));
        for (String line : StandInWeb.CATALOGUE) {
            String[] f = line.split(",");
            catalogue.put(f[0].startsWith("-") ? f[0].substring(1) : f[0], f);
        }
        cpu("cpu1", "Ana", 1500, 30);
        cpu("cpu2", "Bruno", 1200, 12);
        cpu("cpu3", "Carmen la Bruja", 900, 20);
        cpu("cpu4", "Diego", 600, 5);
        synchronized (lock) { replenish(); }
        timer.scheduleAtFixedRate(() -> {           // keep-alive: 99 is an unhandled code everywhere
            synchronized (lock) {
                for (Conn c : conns) if (c.user != null) c.send(new Out(99));
            }
        }, 3, 3, TimeUnit.SECONDS);
        daemon(this::acceptLoop, "standin-accept").start();
        say("game protocol on 127.0.0.1:" + gamePort());
    }

    public int gamePort() { return server.getLocalPort(); }
    public int httpsPort() { return web == null ? -1 : web.port(); }

    @Override
    public void close() {
        closed = true;
        quietClose(server);
        timer.shutdownNow();
        if (web != null) web.stop();
        synchronized (lock) { for (Conn c : conns) quietClose(c.sock); }
    }

    public static void main(String[] args) throws Exception {
        int gp = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        int hp = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        StandInServer s = start(gp, hp);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        if (s.web != null) {
            Path d = s.web.dir;
            System.out.printf("Stand-in server running (game %d, https %d). Files in %s:%n  keystore   %s%n  truststore %s"
                    + " (both PKCS12, password %s)%n  cert (PEM) %s%n  hosts file %s%nClient JVM: -Djdk.net.hosts.file=%3$s/hosts"
                    + " -Djavax.net.ssl.trustStore=%3$s/truststore.p12 -Djavax.net.ssl.trustStorePassword=%6$s"
                    + " -Djavax.net.ssl.trustStoreType=PKCS12%n", s.gamePort(), s.httpsPort(), d, d.resolve("keystore.p12"),
                    d.resolve("truststore.p12"), StandInWeb.PASS, d.resolve("standin.pem"), d.resolve("hosts"));
        }
        Thread.currentThread().join();
    }

    // ---- public helpers for tests ----
    public User user(String id) { synchronized (lock) { return users.get(id); } }

    public void setFreeGames(String id, int n) {
        synchronized (lock) {
            User u = userFor(id, id);
            u.freeGames = n;
            if (u.conn != null) u.conn.send(new Out(31).i(n));
        }
    }

    /** Drops this user's connection, as a crash or a lost network would. */
    public void drop(String id) {
        synchronized (lock) {
            User u = users.get(id);
            if (u != null && u.conn != null) quietClose(u.conn.sock);
        }
    }

    /** Premium seconds of a user, pushed as 30 if online (e.g. bought on the web). */
    public void setPremium(String id, int seconds) {
        synchronized (lock) {
            User u = userFor(id, id);
            u.premium = seconds;
            if (u.conn != null) u.conn.send(new Out(30).i(seconds));
        }
    }

    public void giveExtra(String id, String itemId, boolean equip) {
        synchronized (lock) {
            User u = userFor(id, id);
            u.owned.add(itemId);
            if (equip) equip(u, itemId);
            if (u.conn != null) {
                u.conn.send(new Out(90).s(itemId));
                if (equip) u.conn.send(new Out(89).s(itemId));
            }
        }
    }

    /** Someone (e.g. "cpu4") asks 'toId' for friendship: a 50 now, or at the next login. */
    public void requestFriendship(String fromId, String toId) {
        synchronized (lock) {
            User f = users.get(fromId), t = userFor(toId, toId);
            if (f == null) return;
            if (t.conn != null) t.conn.send(new Out(50).s(f.name).s(f.id));
            else t.pendingRequests.add(fromId);
        }
    }

    // ---- connections ----
    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                synchronized (lock) { conns.add(c); }
                daemon(() -> serve(c), "standin-conn").start();
            } catch (IOException e) {
                if (!closed) say("accept: " + e);
            }
        }
    }

    private void serve(Conn c) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(c.sock.getInputStream()))) {
            while (true) {
                int lo = in.read();
                if (lo < 0) break;
                int len = lo | in.readUnsignedByte() << 8;
                byte[] p = new byte[len];
                in.readFully(p);
                if (len == 0) continue;
                synchronized (lock) {
                    try {
                        handle(c, p);
                    } catch (RuntimeException e) {
                        say("bad frame " + (p[0] & 255) + ": " + e);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (lock) { dropConn(c); }
        }
    }

    private void handle(Conn c, byte[] p) {
        In in = new In(p);
        int code = in.b();
        User u = c.user;
        if (log) say("<- " + code + (u == null ? "" : " from " + u.id));
        if (u == null) {
            if (code == 252) login(c, readLogin(in));
            return;
        }
        Room r = u.room;
        switch (code) {
            case 0 -> {
                String text = in.s();
                if (r != null) toRoom(r, new Out(0).b(u.seat).s(text));
            }
            case 10 -> confirm(u);
            case 11 -> cancel(u);
            case 14 -> invite(u, in.s(), in.i());
            case 15 -> karma(u, in.b(), in.b());
            case 23 -> search(c, in.b(), in.b(), in.b());
            case 25 -> c.listed.remove(in.i());
            case 26 -> join(u, in.i(), in.b());
            case 28 -> create(u, in.b(), in.b(), in.b(), in.b(), in.b());
            case 38 -> {
                int v = in.b(), piece = (v >> 4) * 4 + (v & 15) - 1;
                if (r != null && r.playing && r.awaiting && r.seat[r.turn] == u && piece >= 0 && piece < 16
                        && r.moves[piece] != Parchis.NONE) applyMove(r, piece);
                else if (r != null && r.playing && r.awaiting && r.seat[r.turn] == u) c.send(movesFrame(r.moves));
            }
            case 50, 51, 52, 54, 55 -> social(u, code, in.s());
            case 53 -> swap(u, in.b());
            case 82 -> u.gifts.add(in.s());
            case 89 -> {
                String id = in.s();
                if (id.startsWith("-")) u.equipped.remove(id.substring(1));
                else if (u.owned.contains(id) || price(id) == 0) equip(u, id);
            }
            case 91 -> buyExtra(u, in.s());
            case 92 -> u.rewards[3] = Math.min(in.b(), u.rewards[4]);
            case 93 -> u.rewards[0] = Math.min(in.b(), u.rewards[1]);
            case 95 -> buyReward(u, 3, EMBLEMS);
            case 96 -> buyReward(u, 0, THEMES);
            case 98 -> claimReto(u, in.b(), in.b());
            case 248 -> extraClick(u, in.s(), in.strEnd(in.pos) > 0 ? in.s() : "");
            default -> { }
        }
    }

    private void login(Conn c, Login l) {
        if (l.id().isEmpty()) return;
        say("login " + l);
        User u = userFor(l.id(), l.name());
        if (!l.name().isEmpty()) u.name = l.name();
        boolean twice = u.conn != null && u.conn != c;
        if (twice) {                                // double login: 250 to the old connection, then close it
            Conn old = u.conn;
            old.send(new Out(250));
            old.user = null;
            conns.remove(old);
            quietClose(old.sock);
            u.conn = null;
            if (u.room != null && !u.room.playing) leaveRoom(u);
        }
        c.user = u;
        u.conn = c;
        dashboard(c);
        if (!twice) {
            for (Conn o : conns) if (o != c && o.user != null) o.send(new Out(33).s("A" + u.id));
            tellFriends(u);
        }
        Room r = u.room;
        if (r != null && rooms.get(r.id) == r && r.playing && r.seat[u.seat] == u) rejoin(u, r);
        else u.room = null;
    }

    private void dropConn(Conn c) {
        conns.remove(c);
        User u = c.user;
        c.user = null;
        if (u == null || u.conn != c) return;
        u.conn = null;
        say("gone " + u.id);
        for (Conn o : conns) if (o.user != null) o.send(new Out(33).s("D" + u.id));
        tellFriends(u);
        Room r = u.room;
        if (r == null) return;
        if (!r.playing) { leaveRoom(u); return; }
        toOthers(r, u, new Out(12).b(u.seat));      // shown as disconnected; the seat now plays itself
        if (humans(r).isEmpty()) deleteRoom(r);
        else if (r.turn == u.seat && r.awaiting) { r.epoch++; offerMoves(r); }
    }

    private void dashboard(Conn c) {
        User u = c.user;
        c.send(info(u));
        c.send(new Out(31).i(u.freeGames));
        // Only a premium user gets 30, after 31: the dashboard box shows whichever came last (a 30
        // of 0 reads "Premium time: Expired" and hides the free games).
        if (u.premium > 0) c.send(new Out(30).i(u.premium));
        c.send(new Out(22).i(openCount()));
        c.send(new Out(97).i(u.medals));
        c.send(rewardsFrame(u));
        c.send(retosFrame(u));
        c.send(new Out(81).b(allowGift ? 1 : 0));
        sendRankings(c);
        for (User x : users.values()) if (x != u && x.online()) c.send(new Out(33).s("A" + x.id));
        for (String f : u.friends) if (users.containsKey(f)) c.send(info(users.get(f)));
        for (String b : u.blacklist) c.send(new Out(56).s(b));
        for (String e : u.owned) c.send(new Out(90).s(e));
        for (String e : u.equipped) c.send(new Out(89).s(e));
        if (extraButton) {
            c.send(new Out(246).s(EXTRA_ID).s(StandInWeb.EXTRA_ICON));
            c.send(new Out(249).s("").i(3));
        }
        for (String f : u.pendingRequests)
            if (users.containsKey(f)) c.send(new Out(50).s(users.get(f).name).s(f));
        u.pendingRequests.clear();
    }

    // ---- users, friends, rankings ----
    private User userFor(String id, String name) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id, name == null || name.isEmpty() ? id : name, false);
            u.friends.add("cpu1");
            u.friends.add("cpu2");
            users.put(id, u);
        }
        return u;
    }

    private void cpu(String id, String name, int points, int karma) {
        User u = new User(id, name, true);
        u.points = points;
        u.karma = karma;
        u.rewards[3] = cpus.size() + 1;             // a built-in emblem
        users.put(id, u);
        cpus.add(u);
    }

    Out info(User x) {
        String st = !x.online() ? "offline" : !x.cpu && x.room != null && x.room.playing ? "playing" : "online";
        return new Out(9).s(x.id).s(x.name).s(st).i(x.points).i(x.karma);
    }

    private void tellFriends(User u) {
        for (String f : u.friends) {
            User x = users.get(f);
            if (x != null && x.conn != null && x.friends.contains(u.id)) x.conn.send(info(u));
        }
    }

    private void sendRankings(Conn c) {
        List<User> all = new ArrayList<>(users.values());
        for (int k = 0; k < 3; k++) {
            final int kk = k;
            // The client ranks each list by the number sent as points, so each list sends its own score.
            java.util.function.ToIntFunction<User> score = x -> kk == 0 ? x.points : kk == 1 ? x.wins * 50 + x.points / 10 : x.karma;
            all.sort(Comparator.comparingInt(score).reversed());
            Out o = new Out(70 + k);
            for (int j = 0; j < 20; j++) {
                if (j < all.size()) o.s(all.get(j).id).s(all.get(j).name).i(score.applyAsInt(all.get(j))).i(all.get(j).karma);
                else o.s("").s("").i(0).i(0);
            }
            c.send(o);
        }
    }

    private void social(User u, int code, String id) {
        User x = users.get(id);
        switch (code) {
            case 50 -> {
                if (x == null || x == u) return;
                if (x.cpu) later(1000, () -> befriend(u, x));     // stand-in players accept at once
                else if (x.conn != null) x.conn.send(new Out(50).s(u.name).s(u.id));
                else if (!x.pendingRequests.contains(u.id)) x.pendingRequests.add(u.id);
            }
            case 51 -> { if (x != null && x != u) befriend(u, x); }
            case 52 -> {
                u.friends.remove(id);
                u.conn.send(new Out(52).s(id));
                if (x != null) {
                    x.friends.remove(u.id);
                    if (x.conn != null) x.conn.send(new Out(52).s(u.id));
                }
            }
            case 54 -> { u.blacklist.add(id); u.conn.send(new Out(56).s(id)); }
            case 55 -> { u.blacklist.remove(id); u.conn.send(new Out(55).s(id)); }
            default -> { }
        }
    }

    private void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        if (a.conn != null) a.conn.send(info(b));
        if (b.conn != null) b.conn.send(info(a));
    }

    private void karma(User u, int positive, int seat) {
        Room r = u.room;
        if (r == null || seat >= r.n || r.seat[seat] == null || r.seat[seat] == u) return;
        r.seat[seat].karma += positive == 1 ? 1 : -1;
    }

    // ---- shop, themes, emblems, challenges, extras ----
    private int price(String item) {
        String[] f = catalogue.get(item);
        if (f == null || f[7].startsWith("C")) return -1;
        return Integer.parseInt(f[7].trim());
    }

    private void equip(User u, String item) {
        String[] f = catalogue.get(item);
        if (f == null) return;
        u.equipped.removeIf(e -> catalogue.containsKey(e) && catalogue.get(e)[6].equals(f[6]));
        u.equipped.add(item);
    }

    private String equippedOf(User x, String kind) {
        for (String e : x.equipped) if (catalogue.containsKey(e) && catalogue.get(e)[6].equals(kind)) return e;
        return null;
    }

    private void buyExtra(User u, String item) {
        int p = price(item);
        if (p >= 0 && !u.owned.contains(item) && u.medals >= p) {
            u.medals -= p;
            u.owned.add(item);
            u.conn.send(new Out(90).s(item));
        }
        u.conn.send(new Out(97).i(u.medals));
    }

    private void buyReward(User u, int base, int[][] table) {
        int dl = u.rewards[base + 1] + 1;
        if (dl < table.length && u.medals >= table[dl][1]) {
            u.medals -= table[dl][1];
            addRewardItem(u, base, table);
        }
        u.conn.send(rewardsFrame(u));
        u.conn.send(new Out(97).i(u.medals));
    }

    private static void addRewardItem(User u, int base, int[][] table) {
        int dl = u.rewards[base + 1] + 1;
        if (dl >= table.length) return;
        if (++u.rewards[base + 2] >= table[dl][0]) {
            u.rewards[base + 1]++;
            u.rewards[base + 2] = 0;
        }
    }

    Out rewardsFrame(User u) {
        StringBuilder s = new StringBuilder();
        for (int v : u.rewards) s.append((char) ('A' + v));
        return new Out(94).s(s.toString());
    }

    Out retosFrame(User u) {
        StringBuilder l = new StringBuilder(), s = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            l.append((char) ('A' + u.retoLevel[i]));
            s.append((char) ('A' + u.retoState[i]));
        }
        return new Out(98).s(l.toString()).s(s.toString());
    }

    /** 98 idx level: the client sends the level already incremented; the tier claimed is the old level - 1. */
    private void claimReto(User u, int idx, int level) {
        if (idx < 6) {
            int old = u.retoLevel[idx];
            if (level == old + 1 && old >= 1 && old < u.retoState[idx] && old - 1 < RETO_REWARDS[idx].length) {
                u.medals += RETO_REWARDS[idx][old - 1];
                u.retoLevel[idx] = level;
            }
        }
        u.conn.send(new Out(97).i(u.medals));
        u.conn.send(retosFrame(u));
    }

    private void extraClick(User u, String id, String payload) {
        if (id.equals(EXTRA_ID)) {
            u.conn.send(new Out(247).s(StandInWeb.SHOP_PATH));
        } else if (id.equals(SHOP_DIALOG)) {
            u.shopChoices.add(payload);
            say("shop choice of " + u.id + ": " + payload);
            if (payload.startsWith("sku:")) u.conn.send(new Out(245).s(payload.substring(4)));
            else if (catalogue.containsKey(payload)) buyExtra(u, payload);
        }
    }

    /** A gift link (lxpgift=userId_token) was opened on the web host: apply it and push 94. */
    String redeemGift(String userAndToken) {
        synchronized (lock) {
            int us = userAndToken.lastIndexOf('_');
            if (us < 0) return "bad gift";
            User u = users.get(userAndToken.substring(0, us));
            String token = userAndToken.substring(us + 1);
            if (u == null || !u.gifts.remove(token)) return "unknown gift";
            boolean theme = token.startsWith("T");
            int target = token.length() > 1 ? token.charAt(1) - 'A' + 1 : -1, base = theme ? 0 : 3;
            if (target == u.rewards[base + 1] + 1) addRewardItem(u, base, theme ? THEMES : EMBLEMS);
            if (u.conn != null) u.conn.send(rewardsFrame(u));
            return "gift delivered to " + u.name;
        }
    }

    void recordPost(String body) { feedPosts.add(body); }

    // ---- rooms, search, join ----
    int openCount() {
        int n = 0;
        for (Room r : rooms.values()) if (listable(r)) n++;
        return n;
    }

    private boolean full(Room r) {
        for (int s = 0; s < r.n; s++) if (r.seat[s] == null) return false;
        return true;
    }

    private boolean listable(Room r) {
        int seated = 0;
        for (int s = 0; s < r.n; s++) if (r.seat[s] != null) seated++;
        return !r.playing && !r.priv && seated > 0 && seated < r.n;
    }

    private List<User> humans(Room r) {
        List<User> l = new ArrayList<>();
        for (int s = 0; s < r.n; s++) {
            User x = r.seat[s];
            if (x != null && !x.cpu && x.room == r && x.conn != null) l.add(x);
        }
        return l;
    }

    private void toRoom(Room r, Out o) { for (User x : humans(r)) x.conn.send(o); }
    private void toOthers(Room r, User u, Out o) { for (User x : humans(r)) if (x != u) x.conn.send(o); }

    Out gi(Out o, Room r, boolean full, boolean blank) {
        o.b(r.teams ? 2 : 1).i(r.n).i(r.time);
        for (int s = 0; s < r.n; s++) {
            User x = blank ? null : r.seat[s];
            if (x == null) { o.i(-1); continue; }
            o.i(x.points).s(x.name).s(x.id).i(x.karma);
            if (full) looks(o, x);
        }
        return o;
    }

    private Out looks(Out o, User x) {
        String e = equippedOf(x, "E"), a = equippedOf(x, "A"), f = equippedOf(x, "F");
        if (e == null) o.s("--").b(x.rewards[3]);
        else o.s(e);
        return o.s(a == null ? "" : a).s(f == null ? "" : f);
    }

    private Out joined(Room r, int s) {
        User x = r.seat[s];
        return looks(new Out(20).b(s).i(x.points).s(x.name).s(x.id).i(x.karma), x);
    }

    private void search(Conn c, int team, int players, int time) {
        User u = c.user;
        Room found = null;
        for (Room r : rooms.values())
            if (listable(r) && r != u.room && !c.offered.contains(r.id) && matches(r, team, players, time)) { found = r; break; }
        if (found == null && !(team == 2 && players == 2) && seedCount() < 40) {
            int n = players == 2 || players == 4 ? players : team == 2 ? 4 : 2;
            found = seed(n, team == 2, time == 5 || time == 10 || time == 30 ? time : 10, 0);
        }
        if (found == null) { c.send(new Out(24).i(-1)); return; }
        c.offered.add(found.id);
        c.listed.add(found.id);
        c.send(gi(new Out(24).i(found.id), found, false, false));
    }

    private static boolean matches(Room r, int team, int players, int time) {
        return (team == 0 || (team == 2) == r.teams) && (players == 0 || players == r.n) && (time == 0 || time == r.time);
    }

    private int seedCount() {
        int n = 0;
        for (Room r : rooms.values()) if (r.seed) n++;
        return n;
    }

    /** A room opened by stand-in players, so the search has something to show. */
    private Room seed(int n, boolean teams, int time, int cpusIn) {
        Room r = new Room(n, teams, time, false);
        r.seed = true;
        int k = ThreadLocalRandom.current().nextInt(cpus.size());
        for (int i = 0; i <= cpusIn && i < n - 1; i++) {
            int s = (r.id + i * (n == 4 ? 2 : 1)) % n;
            User x = cpus.get((k + i) % cpus.size());
            if (r.seat[s] == null) r.seat[s] = x;
        }
        rooms.put(r.id, r);
        return r;
    }

    private void replenish() {
        int[][] templates = {{2, 0, 5, 0}, {2, 0, 10, 0}, {2, 0, 30, 0}, {4, 0, 10, 1}, {4, 1, 5, 0}, {4, 1, 30, 1}};
        int open = 0;
        for (Room r : rooms.values()) if (r.seed && listable(r)) open++;
        for (; open < templates.length; open++) {
            int[] t = templates[seedTemplate++ % templates.length];
            seed(t[0], t[1] == 1, t[2], t[3]);
        }
    }

    private boolean canPlay(User u) { return u.freeGames > 0 || u.premium > 0; }

    private void create(User u, int vis, int team, int players, int time, int seat) {
        if (!canPlay(u)) { u.conn.send(new Out(27).i(-1)); return; }
        leaveRoom(u);
        Room r = new Room(players == 2 ? 2 : 4, team == 2, time == 5 || time == 10 || time == 30 ? time : 10, vis == 2);
        rooms.put(r.id, r);
        sit(u, r, seat < r.n ? seat : 0);
        u.conn.send(gi(new Out(27).i(r.id), r, true, false));
        roomChanged(r);
    }

    private void join(User u, int id, int seat) {
        Room r = rooms.get(id);
        if (r == null || r.playing || seat >= r.n || r.seat[seat] != null || u.room == r || !canPlay(u)) {
            u.conn.send(new Out(27).i(-1));
            return;
        }
        leaveRoom(u);
        sit(u, r, seat);
        u.conn.send(gi(new Out(27).i(r.id), r, true, false));
        toOthers(r, u, joined(r, seat));
        if (r.seed) { r.seed = false; replenish(); }
        roomChanged(r);
    }

    private void sit(User u, Room r, int s) {
        r.seat[s] = u;
        r.ready[s] = r.asked[s] = false;
        if (!u.cpu) { u.room = r; u.seat = s; }
    }

    private void swap(User u, int to) {
        Room r = u.room;
        if (r == null || r.playing || to >= r.n || r.seat[to] != null) return;
        int from = u.seat;
        r.seat[from] = null;
        r.ready[from] = false;
        sit(u, r, to);
        toRoom(r, new Out(12).b(from));
        toRoom(r, joined(r, to));
        roomChanged(r);
    }

    private void invite(User u, String friendId, int gameId) {
        Room r = rooms.get(gameId);
        User f = users.get(friendId.startsWith("fb:") ? friendId.substring(3) : friendId);
        if (r == null || f == null || r.playing) return;
        if (f.cpu) {
            later(1500, () -> {                     // a stand-in friend takes the first free seat
                if (rooms.get(r.id) != r || r.playing) return;
                for (int s = 0; s < r.n; s++) if (r.seat[s] == f) return;
                for (int s = 0; s < r.n; s++)
                    if (r.seat[s] == null) { sit(f, r, s); toRoom(r, joined(r, s)); roomChanged(r); return; }
            });
        } else if (f.conn != null) {
            f.conn.send(gi(new Out(14).s(u.name).i(r.id), r, false, false));
        }
    }

    /** 11: leave the room, or (first 11 during a game) surrender. */
    private void cancel(User u) {
        Room r = u.room;
        if (r == null) return;
        if (r.playing && !r.out[u.seat]) {
            r.out[u.seat] = true;
            toRoom(r, new Out(39).b(u.seat));
            if (!checkEnd(r) && r.turn == u.seat) { r.epoch++; advance(r); }
            return;
        }
        leaveRoom(u);
    }

    private void leaveRoom(User u) {
        Room r = u.room;
        if (r == null) return;
        int s = u.seat;
        u.room = null;
        u.seat = -1;
        if (rooms.get(r.id) != r) return;
        toRoom(r, new Out(12).b(s));
        if (r.playing) {
            if (humans(r).isEmpty()) { deleteRoom(r); return; }
            if (!r.out[s]) {
                r.out[s] = true;
                if (!checkEnd(r) && r.turn == s) { r.epoch++; advance(r); }
            }
            return;
        }
        r.seat[s] = null;
        r.ready[s] = r.asked[s] = false;
        if (humans(r).isEmpty() && !r.seed) { deleteRoom(r); replenish(); return; }
        roomChanged(r);
    }

    private void deleteRoom(Room r) {
        rooms.remove(r.id);
        r.epoch++;
        for (User x : r.seat) if (x != null && x.room == r) { x.room = null; x.seat = -1; }
        roomChanged(r);
    }

    /** Push the change to every client listing the room, then move the room on (fill, ask, start). */
    private void roomChanged(Room r) {
        boolean alive = rooms.get(r.id) == r, show = alive && listable(r);
        for (Conn c : conns) {
            if (!c.listed.contains(r.id)) continue;
            if (show) {
                c.send(gi(new Out(24).i(r.id), r, false, false));
            } else {                                 // a full or empty card clears itself, 25 clears the others
                c.send(gi(new Out(24).i(r.id), r, false, !alive || !full(r)));
                c.send(new Out(25).i(r.id));
                c.listed.remove(r.id);
            }
        }
        int open = openCount();
        if (open != lastOpen) {
            lastOpen = open;
            for (Conn c : conns) if (c.user != null) c.send(new Out(22).i(open));
        }
        if (alive && !r.playing) checkRoom(r);
    }

    private void checkRoom(Room r) {
        r.epoch++;
        if (humans(r).isEmpty()) return;
        if (!full(r)) {
            later(r, r.priv ? fillDelayMs * 5 : fillDelayMs, () -> fillOne(r));
            return;
        }
        for (int s = 0; s < r.n; s++) {
            User x = r.seat[s];
            if (!x.cpu && x.conn != null && !r.asked[s] && !r.ready[s]) { x.conn.send(new Out(1)); r.asked[s] = true; }
            if ((x.cpu || x.conn == null) && !r.ready[s]) {
                final int seat = s;
                later(r, 400L + 300L * s, () -> setReady(r, seat));
            }
        }
        if (allReady(r)) startGame(r);
    }

    private void fillOne(Room r) {
        for (int s = 0; s < r.n; s++) {
            if (r.seat[s] != null) continue;
            for (User x : cpus) {
                if (Arrays.asList(r.seat).contains(x)) continue;
                sit(x, r, s);
                toRoom(r, joined(r, s));
                roomChanged(r);
                return;
            }
        }
    }

    private void confirm(User u) {
        Room r = u.room;
        if (r != null && !r.playing) setReady(r, u.seat);
    }

    private void setReady(Room r, int s) {
        if (r.ready[s] || r.seat[s] == null) return;
        r.ready[s] = true;
        toRoom(r, new Out(17).b(s));
        if (full(r) && allReady(r)) startGame(r);
    }

    private boolean allReady(Room r) {
        for (int s = 0; s < r.n; s++) if (r.seat[s] == null || !r.ready[s]) return false;
        return true;
    }

    // ---- the game ----
    private void startGame(Room r) {
        r.playing = true;
        r.epoch++;
        r.g = new Parchis(r.n, r.teams, shortGames);
        Arrays.fill(r.out, false);
        Arrays.fill(r.red, 0);
        r.sixes = 0;
        r.lastMoved = -1;
        r.turn = 0;
        say("game " + r.id + " starts");
        for (User x : humans(r)) {
            if (x.premium <= 0 && x.freeGames > 0 && x.freeGames < 2000) x.conn.send(new Out(31).i(--x.freeGames));
            tellFriends(x);
        }
        toRoom(r, new Out(10));
        toRoom(r, positions(r));
        roomChanged(r);
        beginTurn(r, true);
    }

    private void rejoin(User u, Room r) {
        u.conn.send(gi(new Out(27).i(r.id), r, true, false));
        u.conn.send(new Out(10));
        u.conn.send(positions(r));
        for (int s = 0; s < r.n; s++) if (r.out[s]) u.conn.send(new Out(39).b(s));
        u.conn.send(new Out(128).b(r.time));
        u.conn.send(new Out(1).b(0).b(r.turn));
        u.conn.send(new Out(2).b(r.die));
        toOthers(r, u, joined(r, u.seat));
        if (r.awaiting && r.turn == u.seat) { r.epoch++; offerMoves(r); }
    }

    private Out positions(Room r) {
        Out o = new Out(8);
        for (int p = 0; p < 16; p++) o.b(r.g.loc[p]);
        return o;
    }

    private Out movesFrame(int[] m) {
        Out o = new Out(32);
        for (int p = 0; p < 16; p++) o.b(m[p]);
        return o;
    }

    private static int roll() {
        Integer d = nextDice.poll();
        return d != null && d >= 1 && d <= 6 ? d : ThreadLocalRandom.current().nextInt(1, 7);
    }

    private void beginTurn(Room r, boolean first) {
        r.epoch++;
        r.awaiting = false;
        r.die = roll();
        r.repeat = r.die == 6;
        toRoom(r, new Out(128).b(r.time));
        toRoom(r, new Out(1).b(0).b(r.turn));
        if (first) toRoom(r, new Out(4));
        toRoom(r, new Out(2).b(r.die));
        if (r.die == 6 && ++r.sixes == 3) {          // third six: the last piece moved goes home
            r.sixes = 0;
            r.repeat = false;
            if (r.lastMoved >= 0 && Parchis.ring(r.g.loc[r.lastMoved])) {
                r.g.loc[r.lastMoved] = Parchis.HOME;
                toRoom(r, positions(r));
            }
            later(r, 1000, () -> advance(r));
            return;
        }
        if (r.die != 6) r.sixes = 0;
        r.moves = r.g.moves(r.g.colours(r.turn), r.die, 0);
        offerMoves(r);
    }

    private void offerMoves(Room r) {
        if (!Parchis.any(r.moves)) {
            r.awaiting = false;
            later(r, 900, () -> afterMove(r));
            return;
        }
        r.awaiting = true;
        User x = r.seat[r.turn];
        boolean auto = x.cpu || x.conn == null || x.room != r;
        if (auto) {
            later(r, cpuDelayMs, () -> applyMove(r, cpuChoice(r)));
        } else {
            x.conn.send(movesFrame(r.moves));
            later(r, r.time * 1000L + 1500, () -> timeout(r));
        }
    }

    private int cpuChoice(Room r) {
        int first = -1, goal = -1;
        for (int p = 0; p < 16; p++) {
            if (r.moves[p] == Parchis.NONE) continue;
            if (r.g.victim(p, r.moves[p]) >= 0) return p;
            if (first < 0) first = p;
            if (goal < 0 && r.moves[p] == Parchis.GOAL) goal = p;
        }
        return goal >= 0 ? goal : first;
    }

    private void timeout(Room r) {
        int s = r.turn;
        toRoom(r, new Out(37).b(s).b(++r.red[s]));
        if (r.red[s] >= 3 && !r.out[s]) {
            toRoom(r, new Out(36).b(s));
            r.out[s] = true;
            if (checkEnd(r)) return;
        }
        applyMove(r, cpuChoice(r));
    }

    private void applyMove(Room r, int p) {
        r.epoch++;
        r.awaiting = false;
        Parchis g = r.g;
        int dest = r.moves[p], victim = g.victim(p, dest);
        boolean bonusMove = r.die == 0;
        if (!bonusMove) r.lastMoved = Parchis.ring(dest) ? p : -1;
        g.loc[p] = dest;
        if (victim >= 0) {
            g.loc[victim] = Parchis.HOME;
            User eater = r.seat[r.turn];
            boolean witch = "Halloween".equals(eventPlayers.get(eater.id));
            toRoom(r, new Out(255).b(witch ? 4 : 1).b(p).b(victim));
        }
        toRoom(r, positions(r));
        if (g.seatDone(r.turn)) { victory(r, r.turn); return; }
        int bonus = victim >= 0 ? 20 : dest == Parchis.GOAL ? 10 : 0;
        if (bonus > 0 && !r.out[r.turn]) {
            toRoom(r, new Out(255).b(bonus == 20 ? 3 : 2).b(0).b(0));
            r.die = 0;
            r.moves = g.moves(g.colours(r.turn), 0, bonus);
            offerMoves(r);
            return;
        }
        later(r, 300, () -> afterMove(r));
    }

    private void afterMove(Room r) {
        if (r.repeat && !r.out[r.turn]) beginTurn(r, false);
        else advance(r);
    }

    private void advance(Room r) {
        r.sixes = 0;
        for (int k = 1; k <= r.n; k++) {
            int s = (r.turn + k) % r.n;
            if (!r.out[s]) { r.turn = s; break; }
        }
        beginTurn(r, false);
    }

    /** Ends the game when at most one side is still in it. */
    private boolean checkEnd(Room r) {
        Set<Integer> sides = new LinkedHashSet<>();
        int first = -1;
        for (int s = 0; s < r.n; s++)
            if (!r.out[s]) { sides.add(r.g.side(s)); if (first < 0) first = s; }
        if (sides.size() > 1) return false;
        victory(r, Math.max(first, 0));
        return true;
    }

    private void victory(Room r, int winner) {
        r.epoch++;
        r.playing = false;
        r.awaiting = false;
        int second = r.teams ? (winner + 2) % 4 : 4;
        toRoom(r, new Out(64).b(winner).b(second));
        say("game " + r.id + " won by seat " + winner);
        for (int s = 0; s < r.n; s++) {
            User x = r.seat[s];
            boolean won = r.g.side(s) == r.g.side(winner);
            x.points += won ? 20 : 3;
            if (won) { x.wins++; x.medals += 10; x.retoState[2] = Math.min(x.retoState[2] + 1, 4); }
            x.retoState[0] = Math.min(x.retoState[0] + 1, 6);
            if (!x.cpu && x.conn != null && x.room == r) {
                x.conn.send(info(x));
                x.conn.send(new Out(31).i(x.freeGames));
                x.conn.send(retosFrame(x));
                x.conn.send(new Out(97).i(x.medals));
            }
        }
        for (Conn c : conns) if (c.user != null) sendRankings(c);
        for (int s = 0; s < r.n; s++) {             // seats of those who left are freed; replay needs a new "yes"
            User x = r.seat[s];
            if (!x.cpu && (x.room != r || x.conn == null)) {
                if (x.room == r) { x.room = null; x.seat = -1; }
                r.seat[s] = null;
            }
            r.ready[s] = false;
            r.asked[s] = r.seat[s] != null && !r.seat[s].cpu;
        }
        Arrays.fill(r.out, false);
        if (humans(r).isEmpty()) { deleteRoom(r); return; }
        for (User x : humans(r)) tellFriends(x);
        roomChanged(r);
    }

    // ---- utilities ----
    private void later(long ms, Runnable task) {
        if (closed) return;
        try {
            timer.schedule(() -> {
                synchronized (lock) {
                    if (closed) return;
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        say("task failed: " + e);
                        e.printStackTrace();
                    }
                }
            }, ms, TimeUnit.MILLISECONDS);
        } catch (RuntimeException ignored) {
        }
    }

    /** Runs the task only if nothing has happened in the room since it was scheduled. */
    private void later(Room r, long ms, Runnable task) {
        int e = r.epoch;
        later(ms, () -> { if (rooms.get(r.id) == r && r.epoch == e) task.run(); });
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void quietClose(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    static void say(String s) {
        if (log) System.out.println("[standin] " + s);
    }
}
