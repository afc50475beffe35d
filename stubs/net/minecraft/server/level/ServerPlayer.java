// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): not the real class, only what this mod calls.
// Its client, when one plays as it in this process, gets the opened menu (MenuScreens) and the menu's changes.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private PermissionSet permissions = new PermissionSet(0);
    private int containerCounter;
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu clientMenu = clientMenu(menu);
            if (clientMenu != null) {
                clientMenu.setItem(slot, 0, stack);
            }
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu clientMenu = clientMenu(menu);
            if (clientMenu != null) {
                clientMenu.setCarried(stack);
            }
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu clientMenu = clientMenu(menu);
            if (clientMenu != null) {
                clientMenu.setData(id, value);
            }
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    // The client playing as this player over the one-process loopback, or null.
    public Minecraft client() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode != null && minecraft.gameMode.serverPlayer() == this ? minecraft : null;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    // Makes the menu, has the client make its own menu and screen, then keeps the client's menu in step.
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        int containerId = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerId, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        Minecraft client = client();
        if (client != null) {
            MenuScreens.create(menu.getType(), client, containerId, provider.getDisplayName());
        }
        initMenu(menu);
        return OptionalInt.of(containerId);
    }

    // Forge: as openMenu(provider), but the client makes its menu from the extra data (IForgeMenuType).
    public OptionalInt openMenu(MenuProvider provider, net.minecraft.core.BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    public OptionalInt openMenu(MenuProvider provider, java.util.function.Consumer<net.minecraft.network.FriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) {
            closeContainer();
        }
        int containerId = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerId, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        Minecraft client = client();
        if (client != null) {
            net.minecraft.network.FriendlyByteBuf extraData = new net.minecraft.network.FriendlyByteBuf();
            extraDataWriter.accept(extraData);
            showClientMenu(menu.getType(), client, containerId, extraData, provider);
        }
        initMenu(menu);
        return OptionalInt.of(containerId);
    }

    private static <T extends AbstractContainerMenu> void showClientMenu(net.minecraft.world.inventory.MenuType<T> type, Minecraft client, int containerId,
            net.minecraft.network.FriendlyByteBuf extraData, MenuProvider provider) {
        MenuScreens.show(type, client, type.create(containerId, client.player.getInventory(), extraData), provider.getDisplayName());
    }

    public void initMenu(AbstractContainerMenu menu) {
        containerMenu = menu;
        menu.setSynchronizer(containerSynchronizer);
    }

    private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
        Minecraft client = client();
        AbstractContainerMenu clientMenu = client == null || client.player == null ? null : client.player.containerMenu;
        return clientMenu != null && clientMenu.containerId == menu.containerId ? clientMenu : null;
    }
}
