// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerFlyableFallEvent: a landing of a player who may fly.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerFlyableFallEvent extends PlayerEvent {
    /**
     * Final here, while NeoForge's event also has setters for both values.
     */
    private final float distance;
    private final float multiplier;

    public PlayerFlyableFallEvent(Player player, float distance, float multiplier) {
        super(player);
        this.distance = distance;
        this.multiplier = multiplier;
    }

    public float getDistance() {
        return distance;
    }

    public float getMultiplier() {
        return multiplier;
    }
}
