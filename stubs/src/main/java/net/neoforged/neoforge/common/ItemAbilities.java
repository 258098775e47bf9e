// Stand-in for net.neoforged.neoforge.common.ItemAbilities: the tool abilities the stand-in's tools know.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");

    private ItemAbilities() {
    }
}
