// Stand-in for net.minecraft.world.ticks.LevelTicks: a level's scheduled ticks (a position, a block or fluid, a due game time).
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
    private final List<Scheduled<T>> scheduled = new ArrayList<>();
    private long order;

    /** Queues a tick for the type at the position, unless the same one is already queued. */
    public void schedule(BlockPos pos, T type, long dueGameTime) {
        BlockPos fixed = pos.immutable();
        for (Scheduled<T> tick : scheduled) {
            if (tick.pos().equals(fixed) && tick.type() == type) {
                return;
            }
        }
        scheduled.add(new Scheduled<>(fixed, type, dueGameTime, order++));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        return scheduled.stream().anyMatch(tick -> tick.pos().equals(pos) && tick.type() == type);
    }

    /** Drops every queued tick whose position lies in the box. */
    public void clearArea(BoundingBox area) {
        scheduled.removeIf(tick -> area.isInside(tick.pos()));
    }

    /** Runs, in due-time then queue order, every tick due by the game time; each runs once. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        List<Scheduled<T>> due = new ArrayList<>();
        for (Scheduled<T> tick : scheduled) {
            if (tick.dueGameTime() <= gameTime) {
                due.add(tick);
            }
        }
        scheduled.removeAll(due);
        due.sort((a, b) -> a.dueGameTime() != b.dueGameTime()
                ? Long.compare(a.dueGameTime(), b.dueGameTime()) : Long.compare(a.order(), b.order()));
        for (Scheduled<T> tick : due) {
            runner.accept(tick.pos(), tick.type());
        }
    }

    private record Scheduled<T>(BlockPos pos, T type, long dueGameTime, long order) {
    }
}
