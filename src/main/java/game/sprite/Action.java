/*
 * The three arrays run in parallel: entry k of each describes step k.
 */
package game.sprite;

/**
 * One animation of a sprite: per step the frame shown, for how many ticks, and a code byte
 * that the game reads (for example -7 asks for a scene change, -1 and -2 open combo windows).
 */
public final class Action {
    public int[] frameIds;
    public int[] delays;
    public byte[] codes;
}
