// Stand-in for net.minecraft.advancements.Advancement: the names of its criteria.
package net.minecraft.advancements;

import java.util.Set;

public record Advancement(Set<String> criteria) {
}
