// Stand-in for Minecraft's ItemStack (not the real game): a count of one item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	/** No item at all (an empty slot). */
	public static final ItemStack EMPTY = new ItemStack((Void) null);

	private final Item item;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(ItemLike item) {
		this.item = item.asItem();
	}

	private ItemStack(Void unused) {
		this.item = null;
	}

	/** The item, or air for the empty stack. */
	public Item getItem() {
		return item == null ? Items.AIR : item;
	}

	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
		return getItem().use(level, player, usedHand);
	}

	public int getUseDuration(LivingEntity entity) {
		return getItem().getUseDuration(this, entity);
	}

	public ItemStack finishUsingItem(Level level, LivingEntity entity) {
		return getItem().finishUsingItem(this, level, entity);
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR;
	}

	public boolean is(Item item) {
		return getItem() == item;
	}

	/** Whether the item is in the tag, as bound in the item registry. */
	public boolean is(TagKey<Item> tag) {
		return BuiltInRegistries.ITEM instanceof MappedRegistry<Item> registry && registry.isInTag(tag, getItem());
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	/** Sets a data component (null removes it); returns the previous value. */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}
}
