// Stand-in for Minecraft's MappedRegistry (not the real game): a registry kept in an insertion-ordered map.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
	private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
	/** One holder per id, made on first ask (perhaps before its value is registered) and bound on registration. */
	private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	/** A later value under the same id replaces the earlier one (the host may start twice in one JVM). */
	public void register(ResourceLocation id, T value) {
		T old = byId.put(id, value);
		if (old != null) {
			ids.remove(old);
		}
		ids.put(value, id);
		Holder.Reference<T> holder = holders.get(id);
		if (holder != null) {
			holder.bindValue(value);
			holder.bindTags(tagsOf(value));
		}
	}

	private java.util.List<TagKey<T>> tagsOf(T value) {
		return tags.entrySet().stream().filter(e -> e.getValue().contains(value)).map(Map.Entry::getKey).toList();
	}

	private Holder.Reference<T> holder(ResourceLocation id) {
		return holders.computeIfAbsent(id, k -> {
			Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, k), byId.get(k));
			if (byId.containsKey(k)) {
				holder.bindTags(tagsOf(byId.get(k)));
			}
			return holder;
		});
	}

	/** The registered entries' holders (the same holder for an id each time). */
	@Override
	public HolderLookup.RegistryLookup<T> asLookup() {
		return new HolderLookup.RegistryLookup<>() {
			@Override
			public ResourceKey<? extends Registry<? extends T>> key() {
				return key;
			}

			@Override
			public java.util.Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
				return byId.containsKey(entry.location()) ? java.util.Optional.of(holder(entry.location())) : java.util.Optional.empty();
			}

			@Override
			public java.util.stream.Stream<Holder.Reference<T>> listElements() {
				return byId.keySet().stream().map(MappedRegistry.this::holder);
			}
		};
	}

	/** While a data pack loads: a holder for any key, bound once the entry is registered. */
	public HolderGetter<T> createRegistrationLookup() {
		return entry -> java.util.Optional.of(holder(entry.location()));
	}

	/** The host: the members of a tag, as a data pack lists them (replacing any earlier binding). */
	public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
		Set<T> members = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
		members.addAll(values);
		tags.put(tag, members);
		holders.forEach((id, holder) -> {
			if (byId.containsKey(id)) {
				holder.bindTags(tagsOf(byId.get(id)));
			}
		});
	}

	/** Whether the value is bound to the tag; an unbound tag has no members. */
	public boolean isInTag(TagKey<T> tag, T value) {
		Set<T> members = tags.get(tag);
		return members != null && members.contains(value);
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public T get(ResourceLocation id) {
		return byId.get(id);
	}

	@Override
	public ResourceLocation getKey(T value) {
		return ids.get(value);
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().iterator();
	}
}
