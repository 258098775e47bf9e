/*
 * Amphibious navigation for the elephant that, while it is wading, skips the next path node once
 * the elephant already stands over it at the safe wading floor height, and then follows the path
 * as usual.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ElephantAmphibiousPathNavigation extends AmphibiousPathNavigation {
	private static final double WADING_NODE_VERTICAL_TOLERANCE = 0.2D;
	private final Elephant elephant;

	public ElephantAmphibiousPathNavigation(Elephant elephant, Level level) {
		super(elephant, level);
		this.elephant = elephant;
	}

	@Override
	protected void followThePath() {
		this.advanceProjectedWadingNode();
		// Advancing can finish the path, so the base step runs only if nodes remain.
		if (!this.isDone()) {
			super.followThePath();
		}
	}

	private void advanceProjectedWadingNode() {
		Path currentPath = this.path;
		if (currentPath == null || currentPath.isDone() || this.elephant.getLocomotionMode() != ElephantLocomotionMode.WADING) {
			return;
		}

		Vec3 nodeTarget = currentPath.getNextEntityPos(this.elephant);
		double floorY = this.elephant.getSafeWadingFloorYAt(nodeTarget.x, nodeTarget.y, nodeTarget.z);
		// A non-finite floor height leaves the node untouched.
		if (!Double.isFinite(floorY)) {
			return;
		}

		// Allows at least 0.6 blocks sideways, or half the body width when that is larger: a width
		// of 2.0 gives 1.0.
		double horizontalTolerance = Math.max(0.6D, this.elephant.getBbWidth() * 0.5D);
		if (Math.abs(nodeTarget.x - this.elephant.getX()) > horizontalTolerance
				|| Math.abs(nodeTarget.z - this.elephant.getZ()) > horizontalTolerance
				|| Math.abs(floorY - this.elephant.getY()) > WADING_NODE_VERTICAL_TOLERANCE) {
			return;
		}

		// Both horizontal offsets and the floor height are within tolerance, so the node counts as
		// reached.
		currentPath.advance();
	}
}
