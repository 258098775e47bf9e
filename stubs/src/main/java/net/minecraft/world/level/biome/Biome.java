// Stand-in for net.minecraft.world.level.biome.Biome: a biome with its mob spawn settings.
package net.minecraft.world.level.biome;

public class Biome {
    private MobSpawnSettings mobSettings = new MobSpawnSettings();

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    /** The stand-in's way to give a biome its spawns after the biome modifiers have run. */
    public void setMobSettings(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }
}
