// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.inventory;

public class ItemStack {
    private final int typeId;
    private final short durability;
    private int amount;

    public ItemStack(int typeId, int amount) {
        this(typeId, amount, (short) 0);
    }

    public ItemStack(int typeId, int amount, short durability) {
        this.typeId = typeId;
        this.amount = amount;
        this.durability = durability;
    }

    public int getTypeId() { return typeId; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
}
