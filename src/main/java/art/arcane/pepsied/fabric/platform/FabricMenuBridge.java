/*
 * Turns a caller-supplied menu factory into a Minecraft MenuType and opens menus for server
 * players. createMenuType passes an existing MenuType straight through. For a MenuFactory it
 * builds a MenuType by reflection: it wraps the factory in a dynamic proxy of MenuType's nested
 * interface and calls MenuType's declared constructor with the default feature flags. Any other
 * input throws, and openScreen also throws unless it is given a ServerPlayer and a MenuProvider.
 */
package art.arcane.pepsied.fabric.platform;

import art.arcane.pepsied.common.platform.MenuBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@SuppressWarnings("unchecked")
public final class FabricMenuBridge implements MenuBridge {
    @Override
    public Object createMenuType(String id, Object menuFactory) {
        if (menuFactory instanceof MenuType<?> menuType) {
            return menuType;
        }

        if (menuFactory instanceof MenuFactory<?> fabricMenuFactory) {
            return createMenuTypeReflectively(fabricMenuFactory);
        }

        throw new IllegalArgumentException("Fabric menu factory must be a MenuType or FabricMenuBridge.MenuFactory: id=" + id);
    }

    @Override
    public void openScreen(Object player, Object menuProvider) {
        if (player instanceof ServerPlayer serverPlayer && menuProvider instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
            return;
        }
        throw new IllegalArgumentException("Fabric openScreen requires ServerPlayer and MenuProvider");
    }

    private static <T extends AbstractContainerMenu> MenuType<T> createMenuTypeReflectively(MenuFactory<T> menuFactory) {
        try {
            Class<?> supplierInterface = findNestedFactoryInterface(MenuType.class);
            // The proxy forwards the interface call to the factory, reading args[0] as the
            // container id and args[1] as the player inventory. Methods declared by Object are
            // answered locally, so logging or hashing the proxy never reaches the factory.
            Object supplierProxy = Proxy.newProxyInstance(
                    MenuType.class.getClassLoader(),
                    new Class<?>[]{supplierInterface},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return handleProxyObjectMethod(proxy, method.getName(), args);
                        }
                        return menuFactory.create((Integer) args[0], (Inventory) args[1]);
                    });
            // The constructor is looked up by exact parameter types. If no constructor takes that
            // interface and a FeatureFlagSet, the NoSuchMethodException is rethrown as
            // IllegalStateException.
            Constructor<MenuType> constructor = MenuType.class.getDeclaredConstructor(supplierInterface, FeatureFlagSet.class);
            constructor.setAccessible(true);
            return (MenuType<T>) constructor.newInstance(supplierProxy, FeatureFlags.DEFAULT_FLAGS);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct MenuType reflectively", exception);
        }
    }

    private static Class<?> findNestedFactoryInterface(Class<?> owner) {
        // Returns the first interface that getDeclaredClasses reports. That method gives no
        // guaranteed order, so the result is only well defined when the owner declares a single
        // nested interface.
        for (Class<?> nestedClass : owner.getDeclaredClasses()) {
            if (nestedClass.isInterface()) {
                return nestedClass;
            }
        }
        throw new IllegalStateException("Failed to locate nested factory interface for " + owner.getName());
    }

    private static Object handleProxyObjectMethod(Object proxy, String methodName, Object[] args) {
        return switch (methodName) {
            case "toString" -> "RedstoneTableMenuSupplierProxy";
            case "hashCode" -> System.identityHashCode(proxy);
            // Equality is identity, which matches the identity hash code above, so each proxy
            // equals only itself.
            case "equals" -> proxy == args[0];
            default -> throw new UnsupportedOperationException("Unexpected proxy Object method: " + methodName);
        };
    }

    @FunctionalInterface
    public interface MenuFactory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
