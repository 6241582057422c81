/*
 * The contract a screen implements: load its assets, tick, paint, pause, resume and release.
 */
package app.rpg2;

import app.rpg2.save.Component;

import javax.microedition.lcdui.Graphics;

public interface Scene extends Component {

    void release();

    void paint(Graphics graphics);

    void loadAssets();

    void tick();

    void pause();

    void resume();
}
