// Stand-in for the Paper server: who clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity {
}
