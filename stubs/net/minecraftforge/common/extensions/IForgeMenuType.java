// Stand-in for Forge's IForgeMenuType (net.minecraftforge.common.extensions.IForgeMenuType): not the real interface, only its factory.
package net.minecraftforge.common.extensions;

import java.lang.reflect.Constructor;

import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType {
    // Forge opens MenuType's constructor (an access transformer); here it is reached reflectively.
    @SuppressWarnings("unchecked")
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        try {
            Constructor<MenuType> constructor = MenuType.class.getDeclaredConstructor(MenuType.MenuSupplier.class, FeatureFlagSet.class);
            constructor.setAccessible(true);
            return constructor.newInstance(factory, FeatureFlags.DEFAULT_FLAGS);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
