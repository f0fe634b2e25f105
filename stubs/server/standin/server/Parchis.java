// STAND-IN for the game's server: the few Parchís rules it needs. NOT the real server's code.
// The client's own rules engine (com.lanlelin.game) depends on Android/UI classes, so these plain
// rules are written afresh, using the same board geometry and location codes as that engine:
// 0 home, 1..68 ring, 200+n corridor (n 0..6), 255 goal; a piece index is colour*4 + piece.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Parchis {
    static final int HOME = 0, GOAL = 255, NONE = 250;

    final int players;      // 2 or 4
    final boolean teams;    // 4 players in pairs: seats s and s+2
    final int[] loc = new int[16];

    Parchis(int players, boolean teams, boolean shortGame) {
        this.players = players;
        this.teams = teams;
        for (int c = 0; c < 4; c++) {
            // As in the offline engine: one piece starts on the exit square, three at home.
            loc[c * 4] = exitSq(c);
            for (int i = 1; i < 4; i++) loc[c * 4 + i] = HOME;
        }
        if (shortGame) {
            // Test hook: every side is one piece (and one exact 5) away from winning.
            for (int c = 0; c < 4; c++) {
                boolean partnerColour = (players == 2 || teams) && c >= 2;
                for (int i = 0; i < 4; i++) loc[c * 4 + i] = GOAL;
                if (!partnerColour) loc[c * 4 + 3] = 202;
            }
        }
    }

    static int exitSq(int c) { return 5 + 17 * c; }
    static int entrySq(int c) { return c == 0 ? 68 : 17 * c; }
    static boolean safe(int sq) { int m = sq % 17; return m == 0 || m == 5 || m == 12; }
    static boolean ring(int l) { return l >= 1 && l <= 68; }

    int side(int seat) { return teams ? seat % 2 : seat; }

    boolean colourDone(int c) {
        for (int i = 0; i < 4; i++) if (loc[c * 4 + i] != GOAL) return false;
        return true;
    }

    boolean seatDone(int seat) {
        if (players == 2 || teams) return colourDone(seat) && colourDone((seat + 2) % 4);
        return colourDone(seat);
    }

    /** The colours whose pieces a seat may move this turn. */
    int[] colours(int seat) {
        if (players == 2) return new int[] {seat, seat + 2};
        if (teams && colourDone(seat)) return new int[] {(seat + 2) % 4};
        return new int[] {seat};
    }

    List<Integer> at(int l) {
        List<Integer> r = new ArrayList<>();
        for (int p = 0; p < 16; p++) if (loc[p] == l) r.add(p);
        return r;
    }

    int inCorridor(int c, int k) {
        int n = 0;
        for (int i = 0; i < 4; i++) if (loc[c * 4 + i] == 200 + k) n++;
        return n;
    }

    boolean blockade(int sq) {
        List<Integer> a = at(sq);
        return a.size() >= 2 && a.get(0) / 4 == a.get(1) / 4;
    }

    boolean exitOpen(int c) {
        List<Integer> a = at(exitSq(c));
        return a.size() < 2 || a.get(0) / 4 != c || a.get(1) / 4 != c;
    }

    /** Where piece p ends after n steps, or NONE. Leaving home is handled by moves(). */
    int target(int p, int n) {
        int c = p / 4, l = loc[p];
        if (l == HOME || l == GOAL) return NONE;
        if (l >= 200) return corridor(c, l - 200, n);
        int pos = l;
        for (int j = 0; j < n; j++) {
            if (pos == entrySq(c)) return corridor(c, -1, n - j);
            pos = pos % 68 + 1;
            if (blockade(pos)) return NONE;
        }
        return at(pos).size() >= 2 ? NONE : pos;
    }

    private int corridor(int c, int k, int n) {
        int d = k + n;
        if (d > 7) return NONE;
        for (int q = k + 1; q <= Math.min(d, 6); q++) if (inCorridor(c, q) >= 2) return NONE;
        return d == 7 ? GOAL : 200 + d;
    }

    /** Legal destinations (or NONE) of all 16 pieces for a die roll, or for a bonus count (10/20). */
    int[] moves(int[] cols, int die, int bonus) {
        int[] m = new int[16];
        Arrays.fill(m, NONE);
        if (bonus == 0 && die == 5) {           // a 5 must take a piece out if one can
            boolean any = false;
            for (int c : cols) {
                if (!exitOpen(c)) continue;
                for (int i = 0; i < 4; i++)
                    if (loc[c * 4 + i] == HOME) { m[c * 4 + i] = exitSq(c); any = true; break; }
            }
            if (any) return m;
        }
        for (int c : cols) {
            boolean noneHome = true;
            for (int i = 0; i < 4; i++) if (loc[c * 4 + i] == HOME) noneHome = false;
            int n = bonus > 0 ? bonus : (die == 6 && noneHome ? 7 : die);
            for (int i = 0; i < 4; i++) m[c * 4 + i] = target(c * 4 + i, n);
        }
        if (bonus == 0 && die == 6) {           // a 6 must open an own blockade if it can
            boolean open = false;
            for (int p = 0; p < 16; p++) if (m[p] != NONE && ring(loc[p]) && blockade(loc[p])) open = true;
            if (open) for (int p = 0; p < 16; p++) if (!(ring(loc[p]) && blockade(loc[p]))) m[p] = NONE;
        }
        return m;
    }

    /** The piece captured if p moves to dest, or -1. */
    int victim(int p, int dest) {
        if (!ring(dest)) return -1;
        int c = p / 4;
        List<Integer> o = at(dest);
        o.remove(Integer.valueOf(p));
        if (loc[p] == HOME) {                   // out on a 5 onto a full exit square
            if (o.size() < 2) return -1;
            for (int i = o.size() - 1; i >= 0; i--) if (o.get(i) / 4 != c) return o.get(i);
            return -1;
        }
        return o.size() == 1 && o.get(0) / 4 != c && !safe(dest) ? o.get(0) : -1;
    }

    static boolean any(int[] m) {
        for (int v : m) if (v != NONE) return true;
        return false;
    }
}
