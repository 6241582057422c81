/*
 * Tracks one virtual joystick. touch() takes hold of it on a press near the centre and steers it
 * on moves, key() points it straight in a d-pad direction, and release() recentres it. draw()
 * paints the base circle and the knob at its offset.
 */
package cat.platform.j2me;

import app.rpg2.GameState;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen joystick at the bottom left: while a touch that began on it is held, pressed is
 * set and angle gives its direction in degrees (-180..180, 0 right, -90 up). A held d-pad key
 * pushes it the same way.
 */
public final class PlatformDevice {
    public static final int RADIUS = 60;
    public int centerX = 80, centerY = GameState.screenHeight - 80;
    public float angle;
    public boolean pressed;
    private int knobX, knobY;

    public void touch(int x, int y, boolean down) {
        int dx = x - centerX, dy = y - centerY;
        // A press counts only within RADIUS times the square root of 2 (about 85 px) of the
        // centre, so a touch just outside the ring still takes hold. Moves are not range-checked.
        if (down && dx * dx + dy * dy > RADIUS * RADIUS * 2) {
            return;
        }
        if (down || pressed) {
            pressed = true;
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            double d = Math.sqrt(dx * dx + dy * dy);
            // The knob is clamped to the ring. A drag 120 px to the right gives d 120, k 0.5 and a
            // knob at 60,0 with angle 0.
            double k = d > RADIUS ? RADIUS / d : 1;
            knobX = (int) (dx * k);
            knobY = (int) (dy * k);
        }
    }

    /** A d-pad key (J2ME code -1 up, -2 down, -3 left, -4 right) goes down or up. */
    public void key(int keyCode, boolean down) {
        if (keyCode < -4 || keyCode > -1) {
            return;
        }
        if (!down) {
            release();
            return;
        }
        pressed = true;
        // The table is indexed by -1 - keyCode. Up (-1) gives -90, down 90, left 180 and right 0,
        // because screen y grows downward.
        angle = new float[] { -90, 90, 180, 0 }[-1 - keyCode];
        knobX = (int) (RADIUS * Math.cos(Math.toRadians(angle)));
        knobY = (int) (RADIUS * Math.sin(Math.toRadians(angle)));
    }

    public void release() {
        pressed = false;
        knobX = knobY = 0;
    }

    public void draw(Graphics g) {
        g.setAColor(0x60ffffff);
        g.fillArc(centerX - RADIUS, centerY - RADIUS, RADIUS * 2, RADIUS * 2, 0, 360);
        g.setAColor(pressed ? 0xc0ffd040 : 0xa0c0c0c0);
        g.fillArc(centerX + knobX - 24, centerY + knobY - 24, 48, 48, 0, 360);
    }
}
