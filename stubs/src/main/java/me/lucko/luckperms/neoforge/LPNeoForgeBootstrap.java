// Stand-in for the LuckPerms plugin on NeoForge (not the real plugin; the API is the real jar): keeps players' prefixes and suffixes.
package me.lucko.luckperms.neoforge;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Registers an API with {@link LuckPermsProvider} (through its package-private register method, as the real plugin
 * does) that answers only the calls the mods make: getUserManager, getUser, getCachedData, getMetaData, getPrefix and
 * getSuffix. Anything else throws. Unregistered when the server stops.
 */
@Mod("luckperms")
public final class LPNeoForgeBootstrap {
    /** Player id -> "prefix"/"suffix" -> text. */
    private static final Map<UUID, Map<String, String>> META = new ConcurrentHashMap<>();

    public LPNeoForgeBootstrap() {
        META.clear();
        UserManager users = stub(UserManager.class, Map.of("getUser", args -> user((UUID) args[0])));
        LuckPerms api = stub(LuckPerms.class, Map.of("getUserManager", args -> users));
        provider("register", api);
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> provider("unregister"));
    }

    /** Sets a player's "prefix" or "suffix" (the {@code lp} console verb). */
    public static void setMeta(UUID player, String key, String text) {
        META.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(key, text);
    }

    private static User user(UUID id) {
        Map<String, String> meta = META.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
        CachedMetaData metaData = stub(CachedMetaData.class, Map.of(
                "getPrefix", args -> meta.get("prefix"), "getSuffix", args -> meta.get("suffix")));
        CachedDataManager data = stub(CachedDataManager.class, Map.of("getMetaData", args -> metaData));
        return stub(User.class, Map.of("getCachedData", args -> data));
    }

    private static void provider(String method, Object... args) {
        try {
            Method m = LuckPermsProvider.class.getDeclaredMethod(method,
                    args.length == 0 ? new Class<?>[0] : new Class<?>[] {LuckPerms.class});
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LuckPermsProvider." + method + " failed", e);
        }
    }

    /** An implementation of {@code type} serving the methods named in {@code answers}; any other call throws. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null) {
                return answer.apply(args);
            }
            return switch (method.getName()) {
                case "toString" -> type.getSimpleName() + " (LuckPerms stand-in)";
                case "hashCode" -> System.identityHashCode(self);
                case "equals" -> self == args[0];
                default -> throw new UnsupportedOperationException(
                        "LuckPerms stand-in does not serve " + type.getSimpleName() + "." + method.getName());
            };
        });
    }
}
