// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): not the real class, only what this mod calls.
// Its client, when one plays as it in this process, gets the opened menu (MenuScreens) and the menu's changes.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private PermissionSet permissions = new PermissionSet(0);
    private int containerCounter;
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu clientMenu = clientMenu(menu);
            if (clientMenu != null) {
                // The state id the game sends with each slot update is always 0 here.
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
        // The server argument is ignored: unlike the game's player, this one keeps no reference to
        // it.
        super(level);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    // The client playing as this player over the one-process loopback, or null.
    public Minecraft client() {
        // Where the game sends menu packets over the player's connection, this stub reaches the
        // in-process client directly, and only when that client's game mode is bound to this
        // player.
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode != null && minecraft.gameMode.serverPlayer() == this ? minecraft : null;
    }

    private int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenuWith(provider, (menu, client) -> MenuScreens.create(menu.getType(), client, menu.containerId, provider.getDisplayName()));
    }

    // Forge: as openMenu(provider), but the client makes its menu from the extra data (IForgeMenuType).
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        return openMenuWith(provider, (menu, client) -> {
            FriendlyByteBuf extraData = new FriendlyByteBuf();
            extraDataWriter.accept(extraData);
            showClientMenu(menu.getType(), client, menu.containerId, extraData, provider);
        });
    }

    // Makes the menu, has the client (if one plays as this player) make its own menu and screen, then keeps the client's menu in step.
    private OptionalInt openMenuWith(MenuProvider provider, BiConsumer<AbstractContainerMenu, Minecraft> clientOpener) {
        if (containerMenu != null) {
            closeContainer();
        }
        AbstractContainerMenu menu = provider.createMenu(nextContainerCounter(), getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        if (client() != null) {
            clientOpener.accept(menu, client());
        }
        initMenu(menu);
        return OptionalInt.of(menu.containerId);
    }

    private static <T extends AbstractContainerMenu> void showClientMenu(MenuType<T> type, Minecraft client, int containerId,
            FriendlyByteBuf extraData, MenuProvider provider) {
        MenuScreens.show(type, client, type.create(containerId, client.player.getInventory(), extraData), provider.getDisplayName());
    }

    // Closes the menu here and the client's screen and menu of the same id.
    @Override
    public void closeContainer() {
        // The game sends the client a close-container packet, while here the client's screen and
        // menu are cleared in place.
        if (containerMenu != null && clientMenu(containerMenu) != null) {
            client().setScreen(null);
            client().player.containerMenu = null;
        }
        super.closeContainer();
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
