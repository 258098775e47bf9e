// Stand-in for net.minecraft.world.level.gameevent.GameEvent: a world event kind that listeners could hear (none here).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_DESTROY = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> FLUID_PICKUP = Holder.direct(new GameEvent(16));
}
