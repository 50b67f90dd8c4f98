// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.block;

public class Block {
    private final int x, y, z;
    private int typeId;

    public Block(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
}
