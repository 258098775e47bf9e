// Stand-in for net.minecraft.world.level.block.SoundType: the sounds a block makes (no-ops here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType BONE_BLOCK = new SoundType();
    public static final SoundType METAL = new SoundType();
}
