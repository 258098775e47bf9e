// Stand-in for net.minecraft.world.item.Tiers: tool tiers with their durability.
package net.minecraft.world.item;

public enum Tiers {
    WOOD(59), STONE(131), IRON(250), DIAMOND(1561);

    private final int uses;

    Tiers(int uses) {
        this.uses = uses;
    }

    public int getUses() {
        return uses;
    }
}
