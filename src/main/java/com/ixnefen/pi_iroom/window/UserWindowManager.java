/*
 * Keeps the mapping from users to windows of the current layout, with a spare window of index -1
 * for users who find none. Every change runs under the instance lock and, when placement changes,
 * calls UserWindowHelper.relayout on the container last passed to setWindows. Listener callbacks
 * are made after the lock is released. acquireWindow only proposes a window; a user holds it once
 * bindWindow stores it. Whether a slot is free is worked out each time by scanning held windows
 * for its index, so no separate occupancy record needs keeping in step.
 */
package com.ixnefen.pi_iroom.window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives users the windows of the layout (setWindows). A window naming a uid is kept for that
 * user; a user who finds no free window gets one of no size and waits as a spare.
 */
public class UserWindowManager {
    private final UserWindowUpdateListener listener;
    private final List<UserWindow> layout = new ArrayList<>();
    /** The windows users hold, by uid, in the order they got them. */
    private final Map<String, UserWindow> used = new LinkedHashMap<>();
    /**
     * Null until setWindows is called; relayout returns at once on null, so binds made earlier
     * place no views.
     */
    private WindowContainer container;

    public UserWindowManager(UserWindowUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the layout: users named by a window take it, the others the free ones in order.
     * Moves made here are not reported, since the caller chose them.
     */
    public synchronized void setWindows(List<UserWindow> windows, WindowContainer container) {
        this.container = container;
        layout.clear();
        layout.addAll(windows);
        // Held uids are copied before clearing, so every current user is placed again against the
        // new layout.
        List<String> uids = new ArrayList<>(used.keySet());
        used.clear();
        // First pass: each current user named by a window of the new layout takes that window.
        for (UserWindow window : layout) {
            if (window.uid != null && uids.contains(window.uid)) {
                used.put(window.uid, window);
            }
        }
        // Second pass, in the old holding order. For example, holders A, B, C with index 0 kept
        // for B and index 1 free: B gets 0, A gets 1, and C finds none and becomes a spare of
        // index -1.
        for (String uid : uids) {
            if (!used.containsKey(uid)) {
                used.put(uid, freeWindowFor(uid));
            }
        }
        UserWindowHelper.relayout(container);
    }

    public UserWindow createWindow(String uid, boolean main) {
        return acquireWindow(uid, main);
    }

    /**
     * The user's window if it has one, else a free window (the main one first when main is set);
     * it is the user's once bound.
     */
    public synchronized UserWindow acquireWindow(String uid, boolean main) {
        UserWindow window = used.get(uid);
        // With main set, the main slot is offered only if it is free for this user; otherwise the
        // call falls through to the first free slot.
        if (window == null && main) {
            UserWindow slot = slot(0);
            window = slot != null && isFree(slot, uid) ? slot.forUid(uid) : null;
        }
        // Nothing is stored here, so two calls made before either window is bound can return the
        // same slot.
        return window != null ? window : freeWindowFor(uid);
    }

    public void addWindow(UserWindow window) {
        bindWindow(window);
    }

    public void bindWindow(UserWindow window) {
        synchronized (this) {
            // Replaces any earlier window of the same uid; onWindowAdded is still reported in that
            // case.
            used.put(window.uid, window);
            UserWindowHelper.relayout(container);
        }
        listener.onWindowAdded(window);
    }

    public void removeWindow(UserWindow window) {
        releaseWindow(window);
    }

    public void releaseWindow(UserWindow window) {
        synchronized (this) {
            // Only the exact instance held is released, so a stale copy from before a move is
            // ignored.
            if (window == null || used.get(window.uid) != window) {
                return;
            }
            used.remove(window.uid);
        }
        listener.onWindowRemoved(window);
    }

    public synchronized UserWindow findWindow(String uid) {
        return used.get(uid);
    }

    public synchronized List<UserWindow> getWindows() {
        return new ArrayList<>(used.values());
    }

    public synchronized boolean isMainWindow(String uid) {
        UserWindow window = used.get(uid);
        return window != null && window.index == 0;
    }

    /** Whether the user is shown, i.e. holds a window of the layout. */
    public synchronized boolean isWindowAssigned(String uid) {
        UserWindow window = used.get(uid);
        return window != null && window.index >= 0;
    }

    /** A user waiting without a shown window, or null. */
    public synchronized String getSpareWindowName() {
        for (UserWindow window : used.values()) {
            // Returns the first spare in the order windows were bound.
            if (window.index < 0) {
                return window.uid;
            }
        }
        return null;
    }

    /** Who should take the main window next: a shown user first, else a spare; null if none. */
    public synchronized String nextMainUid() {
        String spare = null;
        for (UserWindow window : used.values()) {
            // The first shown non-main holder is returned at once. A spare is only remembered, and
            // the main holder (index 0) is skipped.
            if (window.index > 0) {
                return window.uid;
            }
            if (window.index < 0 && spare == null) {
                spare = window.uid;
            }
        }
        return spare;
    }

    /**
     * Moves the user into the layout window of the given index; its holder takes the user's old
     * place. Each move is reported.
     */
    void moveTo(String uid, int index) {
        List<UserWindow[]> moves = new ArrayList<>();
        synchronized (this) {
            UserWindow from = used.get(uid);
            UserWindow slot = slot(index);
            // Nothing moves if the user holds nothing, the index is not in the layout, or the user
            // is already there.
            if (from == null || slot == null || from.index == index) {
                return;
            }
            for (UserWindow holder : used.values()) {
                if (holder.index == index) {
                    // The holder takes the mover's old place: the mover's spare window renamed if
                    // it was a spare, else the layout entry of its old index. For example, A at 2
                    // moving to 0, which B holds, gives B slot 2 and A slot 0, and reports two
                    // moves.
                    UserWindow place = from.index < 0 ? from.forUid(holder.uid) : slot(from.index).forUid(holder.uid);
                    moves.add(new UserWindow[]{holder, place});
                    break;
                }
            }
            moves.add(new UserWindow[]{from, slot.forUid(uid)});
            // Both entries are written only after both are computed, so the holder's new place is
            // based on the mover's window as it was.
            for (UserWindow[] move : moves) {
                used.put(move[1].uid, move[1]);
            }
            UserWindowHelper.relayout(container);
        }
        // Reported after the lock is released, with the holder's move first when there is one.
        for (UserWindow[] move : moves) {
            listener.onWindowMoved(move[0], move[1]);
        }
    }

    /** The first free layout window, or null. */
    synchronized UserWindow freeSlot(String uid) {
        for (UserWindow slot : layout) {
            if (isFree(slot, uid)) {
                return slot;
            }
        }
        return null;
    }

    private UserWindow freeWindowFor(String uid) {
        UserWindow slot = freeSlot(uid);
        // The spare has zero size at the origin with index -1, so relayout gives it a 0x0 view.
        return slot != null ? slot.forUid(uid) : new UserWindow(0, 0, 0, 0, -1, uid);
    }

    /** Free for uid: held by nobody and kept for nobody else. */
    private boolean isFree(UserWindow slot, String uid) {
        if (slot.uid != null && !slot.uid.equals(uid)) {
            return false;
        }
        for (UserWindow window : used.values()) {
            // Occupancy is decided by index alone, so any held window with the slot's index blocks
            // it, whatever its geometry.
            if (window.index == slot.index) {
                return false;
            }
        }
        return true;
    }

    private UserWindow slot(int index) {
        for (UserWindow slot : layout) {
            if (slot.index == index) {
                return slot;
            }
        }
        return null;
    }
}
