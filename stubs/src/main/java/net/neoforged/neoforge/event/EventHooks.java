// Stand-in for net.neoforged.neoforge.event.EventHooks: NeoForge's helpers that ask the game and its events.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class EventHooks {
    /** Whether the entity may change blocks: the mobGriefing rule (no grief event in the stand-in). */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }
}
