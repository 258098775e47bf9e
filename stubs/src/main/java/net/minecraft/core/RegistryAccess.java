// Stand-in for net.minecraft.core.RegistryAccess: the game's registries as one lookup (here the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one access every level hands out: the built-in registries. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
