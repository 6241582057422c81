/*
 * Counts its own age in calls to tick() and reports itself dead once the count reaches LIFE. A
 * caller ticks it once per frame and drops it when isAlive() turns false.
 */
package app.scene2;

/**
 * A short message shown on the map for a while.
 */
public final class GameMessage {
    private static final int LIFE = 20;
    public final int id, param;
    private int age;

    public GameMessage(int id, int param) {
        this.id = id;
        this.param = param;
    }

    public void tick() {
        age++;
    }

    public boolean isAlive() {
        return age < LIFE;
    }

    public String getText() {
        switch (id) {
            case 101: return "\u751f\u547d\u5df2\u6ee1";
            case 102: return "\u6cd5\u529b\u5df2\u6ee1";
            case 103: return "\u81ea\u52a8\u670d\u7528\u836f\u54c1";
            case 110: return "\u6cd5\u529b\u4e0d\u8db3";
            case 111: return "\u6012\u6c14\u4e0d\u8db3";
            // Ids without text give an empty string, never null.
            default: return "";
        }
    }
}
