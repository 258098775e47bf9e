// Stand-in for net.minecraft.world.level.material.MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

/**
 * Holds only col, while Minecraft's MapColor also has an id.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor METAL = new MapColor(0xA7A7A7);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
