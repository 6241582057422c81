/*
 * Each ring is fixed at one map point: configure restarts it at radius 0, update grows it by step,
 * and draw stops once it reaches maxRadius.
 */
package app.rpg;

import javax.microedition.lcdui.Graphics;

/**
 * A ring that grows from where an enemy was hit and fades.
 */
public final class Effect {
    private final int x, y;
    private int radius, maxRadius, step;

    public Effect(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void configure(int step, int maxRadius) {
        this.step = step;
        this.maxRadius = maxRadius;
        radius = 0;
    }

    public void update() {
        if (radius < maxRadius) {
            // Example: with step 4 and maxRadius 20, radii 0 to 16 are drawn in steps of 4; at 20
            // it stops growing and is no longer drawn.
            radius += step;
        }
    }

    public void draw(Graphics g, int camX, int camY) {
        if (radius < maxRadius) {
            g.setColor(0xffe080);
            g.drawArc(x - radius - camX, y - radius - camY, radius * 2, radius * 2, 0, 360);
        }
    }
}
