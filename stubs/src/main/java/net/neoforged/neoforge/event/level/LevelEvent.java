// Stand-in for net.neoforged.neoforge.event.level.LevelEvent: an event about a level; Unload when it closes.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;

public abstract class LevelEvent extends net.neoforged.bus.api.Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Unload extends LevelEvent {
        public Unload(LevelAccessor level) {
            super(level);
        }
    }
}
