/*
 * Ties a view to one map scene, set when the view is made and never changed.
 */
package game.view;

import game.scene.MapScene;

/**
 * The view of the map scene that actors are drawn into: it knows the scene they belong to.
 */
public final class Background {
    public final MapScene scene;

    public Background(MapScene scene) {
        this.scene = scene;
    }
}
