/*
 * Keeps per-hippo fear state for animals the hippo has warned. Each server tick the warning
 * target, if it is an eligible animal, goes into a map of UUIDs with a tick countdown. Every
 * tracked animal is then stopped from targeting the hippo and, while the hippo is alive, warning
 * or attacking, and within range, sent fleeing. An entry drops out when its countdown ends or the
 * entity is missing or dead. clear empties the map, and isFrightened reports whether an entity is
 * in it.
 */
package com.lannenor.entity.hippo;

import com.lannenor.entity.Hippo;
import com.lannenor.registry.ModEntityTypeTags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;

public final class HippoWarningFearHandler {
	/**
	 * The countdown falls by one on each tickFrightenedAnimals pass.
	 */
	private static final int FEAR_DURATION_TICKS = 6000;
	/**
	 * This is 45 blocks squared. An animal farther away stays frightened but is not steered.
	 */
	private static final double MAX_FLEE_CONTROL_DISTANCE_SQR = 45.0D * 45.0D;
	private static final double FLEE_DISTANCE = 30.0D;
	private static final double FLEE_SPEED_MODIFIER = 1.45D;

	private final Map<UUID, Integer> frightenedAnimals = new HashMap<>();

	public void tickServer(Hippo hippo) {
		LivingEntity warningTarget = hippo.getWarningTarget();
		if (warningTarget instanceof PathfinderMob mob && canFrighten(hippo, mob)) {
			// Frightening happens before the countdown pass, so a new animal is handled in the
			// same tick.
			frighten(mob);
		}

		tickFrightenedAnimals(hippo);
	}

	public void clear() {
		this.frightenedAnimals.clear();
	}

	public boolean isFrightened(LivingEntity entity) {
		return entity != null && this.frightenedAnimals.containsKey(entity.getUUID());
	}

	private void frighten(PathfinderMob mob) {
		// putIfAbsent keeps an existing countdown, so repeated warnings do not extend fear past
		// 6000 ticks from the first one. Once the entry expires, the animal is added again if it
		// is still the warning target.
		this.frightenedAnimals.putIfAbsent(mob.getUUID(), FEAR_DURATION_TICKS);
		mob.setTarget(null);
	}

	private void tickFrightenedAnimals(Hippo hippo) {
		// Outside a server level the entity lookup is unavailable, so all fear state is dropped.
		if (!(hippo.level() instanceof ServerLevel serverLevel)) {
			this.frightenedAnimals.clear();
			return;
		}

		boolean hippoCanFrighten = hippo.isAlive() && isWarningOrAttackState(hippo.getBehaviorState());
		Iterator<Map.Entry<UUID, Integer>> iterator = this.frightenedAnimals.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			Entity entity = serverLevel.getEntity(entry.getKey());
			int ticksLeft = entry.getValue();
			// An entry that reaches 0 is removed on the next pass, as is one whose entity is
			// unloaded, missing or dead.
			if (ticksLeft <= 0 || !(entity instanceof PathfinderMob mob) || !mob.isAlive()) {
				iterator.remove();
				continue;
			}

			// Only a target equal to this hippo is cleared, so the animal keeps other targets
			// unless it is steered below.
			if (mob.getTarget() == hippo) {
				mob.setTarget(null);
			}

			if (hippoCanFrighten && canFrighten(hippo, mob) && mob.distanceToSqr(hippo) <= MAX_FLEE_CONTROL_DISTANCE_SQR) {
				moveAwayFromHippo(hippo, mob);
			}

			// The decrement comes after steering, so an entry starting at 6000 is handled 6001
			// times before removal.
			entry.setValue(ticksLeft - 1);
		}
	}

	private boolean isWarningOrAttackState(HippoBehaviorState state) {
		return state == HippoBehaviorState.WARNING
			|| state == HippoBehaviorState.CHASE_ATTACK
			|| state == HippoBehaviorState.BITE_ATTACK
			|| state == HippoBehaviorState.STOMP_ATTACK;
	}

	private boolean canFrighten(Hippo hippo, PathfinderMob mob) {
		return mob instanceof Animal animal
			&& animal != hippo
			&& animal.isAlive()
			&& !(animal instanceof Hippo)
			&& !animal.getType().is(ModEntityTypeTags.HIPPO_IGNORED_HERBIVORES)
			&& !animal.getType().is(ModEntityTypeTags.HIPPO_FEAR_IMMUNE);
	}

	private void moveAwayFromHippo(Hippo hippo, PathfinderMob mob) {
		Vec3 away = mob.position().subtract(hippo.position());
		// When the two are almost on the same spot, the direction would be near zero, so a random
		// horizontal direction with each axis in [-0.5, 0.5) is used instead.
		if (away.horizontalDistanceSqr() < 0.0001D) {
			away = new Vec3(mob.getRandom().nextDouble() - 0.5D, 0.0D, mob.getRandom().nextDouble() - 0.5D);
		}

		away = new Vec3(away.x, 0.0D, away.z).normalize();
		// The destination is 30 blocks away horizontally at the mob's own height. With the mob at
		// (10,64,0) and the hippo at (0,64,0), the direction is (1,0,0) and the target is
		// (40,64,0). It is recomputed on every tick while the conditions hold.
		Vec3 target = mob.position().add(away.x * FLEE_DISTANCE, 0.0D, away.z * FLEE_DISTANCE);
		mob.setTarget(null);
		mob.getNavigation().moveTo(target.x, target.y, target.z, FLEE_SPEED_MODIFIER);
	}
}
