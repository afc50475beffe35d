/*
 * Creates a menu type from an id and factory and opens a menu for a player; all game values are
 * passed as Object.
 */
package art.arcane.pepsied.common.platform;

public interface MenuBridge {
    Object createMenuType(String id, Object factory);
    void openScreen(Object player, Object menu);
}
