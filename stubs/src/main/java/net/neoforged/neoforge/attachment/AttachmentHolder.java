// Stand-in for NeoForge's AttachmentHolder (not the real NeoForge): the attachments of one object, saved through their codecs.
package net.neoforged.neoforge.attachment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
	private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T getData(AttachmentType<T> type) {
		return (T) attachments.computeIfAbsent(type, t -> type.defaultValueSupplier.get());
	}

	public <T> T getData(Supplier<AttachmentType<T>> type) {
		return getData(type.get());
	}

	/** The serializable attachments, by their registry id, each written through its codec. */
	public JsonObject serializeAttachments() {
		return write(false);
	}

	/** Reads attachments written by {@link #serializeAttachments()}; unknown ids and bad data are skipped. */
	public void deserializeAttachments(JsonObject json) {
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(entry.getKey()));
			if (type != null && type.codec != null) {
				type.codec.decode(entry.getValue()).result().ifPresent(value -> attachments.put(type, value));
			}
		}
	}

	/** On respawn: the new holder gets the dead one's copy-on-death attachments (a copy through the codec). */
	public void copyAttachmentsOnDeath(AttachmentHolder dead) {
		deserializeAttachments(dead.write(true));
	}

	@SuppressWarnings("unchecked")
	private JsonObject write(boolean onlyCopiedOnDeath) {
		JsonObject json = new JsonObject();
		attachments.forEach((type, value) -> {
			ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
			if (type.codec != null && id != null && (type.copyOnDeath || !onlyCopiedOnDeath)) {
				((AttachmentType<Object>) type).codec.encode(value).result().ifPresent(v -> json.add(id.toString(), v));
			}
		});
		return json;
	}
}
