// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** The held stack, type 0 when the hand is empty, and the rest of the inventory. */
public class PlayerInventory {
    private ItemStack hand = new ItemStack(0, 0);
    private final List<ItemStack> rest = new ArrayList<>();

    public ItemStack getItemInHand() { return hand; }

    public void setItemInHand(ItemStack item) {
        hand = item == null ? new ItemStack(0, 0) : item;
    }

    /** Each stack joins the held stack when of the same type or when the hand is empty. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            if (item.getTypeId() == hand.getTypeId()) {
                hand.setAmount(hand.getAmount() + item.getAmount());
            } else if (hand.getTypeId() == 0) {
                hand = item;
            } else {
                rest.add(item);
            }
        }
    }
}
