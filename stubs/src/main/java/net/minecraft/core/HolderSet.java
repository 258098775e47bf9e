// Stand-in for net.minecraft.core.HolderSet: a set of registry entries, listed by id or given by a tag.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    static <T> HolderSet<T> of(Set<ResourceLocation> ids, Set<TagKey<T>> tags) {
        return holder -> holder.unwrapKey().map(key -> ids.contains(key.location())).orElse(false)
                || tags.stream().anyMatch(holder::is);
    }
}
