// Stand-in for the Paper server: an item dragged across slots of an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public final class InventoryDragEvent {
    private final InventoryView view;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
