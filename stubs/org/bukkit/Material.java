// Stand-in for the Paper server: the materials the plug-in names.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, COMPASS, LIME_DYE, NETHER_STAR, PLAYER_HEAD
}
