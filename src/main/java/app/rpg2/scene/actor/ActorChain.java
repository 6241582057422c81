/*
 * Keeps actors in a doubly linked list that runs through the actors' own prev and next fields, so
 * an actor can sit in only one chain at a time. add appends at the tail, remove unlinks in place,
 * and find scans from head by id.
 */
package app.rpg2.scene.actor;

/**
 * The actors of a map as a linked list, in drawing order.
 */
public final class ActorChain {
    public Actor head;

    /**
     * The links are cleared first, so an actor taken from another chain does not bring its old
     * neighbours along.
     */
    public void add(Actor a) {
        a.next = null;
        a.prev = null;
        if (head == null) {
            head = a;
            return;
        }
        Actor t = head;
        while (t.next != null) {
            t = t.next;
        }
        t.next = a;
        a.prev = t;
    }

    public void remove(Actor a) {
        if (a.prev != null) {
            a.prev.next = a.next;
        } else if (head == a) {
            head = a.next;
        }
        if (a.next != null) {
            a.next.prev = a.prev;
        }
        a.prev = a.next = null;
    }

    public Actor find(int id) {
        for (Actor a = head; a != null; a = a.next) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }
}
