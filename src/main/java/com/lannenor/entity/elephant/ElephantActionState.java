/*
 * Lists elephant actions, using each constant's ordinal as the id that byId reads back.
 */
package com.lannenor.entity.elephant;

public enum ElephantActionState {
	NONE,
	WARNING,
	TUSK_ATTACK,
	TRUNK_ATTACK,
	STOMP,
	EAT,
	TRUNK_ATTACK_WATER,
	FOOD_REACH;

	private static final ElephantActionState[] VALUES = values();

	/**
	 * Out-of-range ids give NONE, and reordering the constants changes what a stored id decodes
	 * to.
	 */
	public static ElephantActionState byId(int id) {
		if (id < 0 || id >= VALUES.length) {
			return NONE;
		}
		return VALUES[id];
	}
}
