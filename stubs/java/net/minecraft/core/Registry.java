// Stand-in for the game's registries; the real game is not served here.
// Ids to values, frozen once the game has loaded.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private boolean frozen;

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private void add(Identifier id, Object value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        }
        // A repeated id replaces the earlier value in this stub, while the game's registry throws
        // on a duplicate key.
        byId.put(id, new Holder.Reference<>(id, (T) value));
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.location()));
    }

    public void freeze() {
        frozen = true;
    }
}
