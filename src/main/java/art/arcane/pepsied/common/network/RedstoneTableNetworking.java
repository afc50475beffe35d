package art.arcane.pepsied.common.network;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.menu.RedstoneTableMenuPacketHandler;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.platform.NetworkBridge;
import art.arcane.pepsied.common.platform.PlatformServices;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers the six redstone table packets and holds both the client-side send helpers and the
 * receiving handlers. Config requests and updates are always answered with a full snapshot.
 */
public final class RedstoneTableNetworking {
    public static final String SELECT_RECIPE_PACKET_ID = "select_recipe";
    public static final String CRAFT_REQUEST_PACKET_ID = "craft_request";
    public static final String SERVER_CONFIG_SNAPSHOT_REQUEST_PACKET_ID = "server_config_snapshot_request";
    public static final String SERVER_CONFIG_UPDATE_PACKET_ID = "server_config_update";
    public static final String SERVER_CONFIG_SNAPSHOT_PACKET_ID = "server_config_snapshot";
    public static final String RECIPE_CATALOG_SNAPSHOT_PACKET_ID = "recipe_catalog_snapshot";
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private RedstoneTableNetworking() {
    }

    public static void register() {
        // Does nothing until the platform is bootstrapped. In that case the flag stays false, so a
        // later call can still register. compareAndSet keeps registration to a single run even
        // when calls race.
        if (!PlatformServices.isBootstrapped() || !REGISTERED.compareAndSet(false, true)) {
            return;
        }
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                SELECT_RECIPE_PACKET_ID,
                SelectRecipePayload.class,
                NetworkBridge.PacketDirection.CLIENT_TO_SERVER,
                RedstoneTableNetworking::handleSelectRecipe
        ));
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                CRAFT_REQUEST_PACKET_ID,
                CraftRequestPayload.class,
                NetworkBridge.PacketDirection.CLIENT_TO_SERVER,
                RedstoneTableNetworking::handleCraftRequest
        ));
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                SERVER_CONFIG_SNAPSHOT_REQUEST_PACKET_ID,
                ServerConfigSnapshotRequestPayload.class,
                NetworkBridge.PacketDirection.CLIENT_TO_SERVER,
                RedstoneTableNetworking::handleServerConfigSnapshotRequest
        ));
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                SERVER_CONFIG_UPDATE_PACKET_ID,
                ServerConfigUpdatePayload.class,
                NetworkBridge.PacketDirection.CLIENT_TO_SERVER,
                RedstoneTableNetworking::handleServerConfigUpdate
        ));
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                SERVER_CONFIG_SNAPSHOT_PACKET_ID,
                ServerConfigSnapshotPayload.class,
                NetworkBridge.PacketDirection.SERVER_TO_CLIENT,
                RedstoneTableNetworking::handleServerConfigSnapshot
        ));
        PlatformServices.platform().registerPacket(new NetworkBridge.PacketRegistration<>(
                RECIPE_CATALOG_SNAPSHOT_PACKET_ID,
                RecipeCatalogSnapshotPayload.class,
                NetworkBridge.PacketDirection.SERVER_TO_CLIENT,
                RedstoneTableNetworking::handleRecipeCatalogSnapshot
        ));
    }

    /**
     * The payload constructor throws on a null recipe or a negative index, so nothing invalid is
     * sent.
     */
    public static void sendSelectRecipe(ResourceId recipeId, int selectedIndex) {
        PlatformServices.network().sendToServer(new SelectRecipePayload(recipeId, selectedIndex));
    }

    /**
     * A craftCount of zero or less throws here, even when craftMax is true.
     */
    public static void sendCraftRequest(ResourceId recipeId, int craftCount, boolean craftMax) {
        PlatformServices.network().sendToServer(new CraftRequestPayload(recipeId, craftCount, craftMax));
    }

    public static void requestServerConfigSnapshot() {
        PlatformServices.network().sendToServer(new ServerConfigSnapshotRequestPayload());
    }

    public static void sendServerConfigUpdate(String key, String valueToken) {
        PlatformServices.network().sendToServer(new ServerConfigUpdatePayload(key, valueToken));
    }

    public static void sendRecipeCatalogSnapshot(Object player, List<RedstoneTableRecipe> recipes) {
        PlatformServices.network().sendToPlayer(player, new RecipeCatalogSnapshotPayload(recipes));
    }

    /**
     * Packets are dropped silently when the context has no open menu or the menu is not a redstone
     * table handler.
     */
    private static void handleSelectRecipe(Object context, SelectRecipePayload payload) {
        if (!(context instanceof NetworkBridge.PacketContext packetContext) || packetContext.menu() == null) {
            return;
        }
        if (!(packetContext.menu() instanceof RedstoneTableMenuPacketHandler menuPacketHandler)) {
            return;
        }
        menuPacketHandler.handleSelectRecipePayload(payload);
    }

    private static void handleCraftRequest(Object context, CraftRequestPayload payload) {
        if (!(context instanceof NetworkBridge.PacketContext packetContext) || packetContext.menu() == null) {
            return;
        }
        if (!(packetContext.menu() instanceof RedstoneTableMenuPacketHandler menuPacketHandler)) {
            return;
        }
        menuPacketHandler.handleCraftRequestPayload(payload);
    }

    /**
     * The reply goes only to the requester, with an empty status message.
     */
    private static void handleServerConfigSnapshotRequest(Object context, ServerConfigSnapshotRequestPayload payload) {
        if (!(context instanceof NetworkBridge.PacketContext packetContext) || packetContext.player() == null) {
            return;
        }
        PlatformServices.network().sendToPlayer(packetContext.player(), snapshotFor(packetContext.player(), ""));
    }

    private static void handleServerConfigUpdate(Object context, ServerConfigUpdatePayload payload) {
        if (!(context instanceof NetworkBridge.PacketContext packetContext) || packetContext.player() == null) {
            return;
        }

        Object player = packetContext.player();
        // Permission level 2 is checked before the key is looked up. A denied player still
        // receives a fresh snapshot, with editable false and the reason as its status.
        if (!PlatformServices.platform().hasPermission(player, 2)) {
            PlatformServices.network().sendToPlayer(player, snapshotFor(player, "You do not have permission to edit server settings."));
            return;
        }

        Optional<RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?>> option = RedstoneTableConfigSpec.SERVER.option(payload.key());
        // An unknown key changes nothing and reports the key back in the status message.
        if (option.isEmpty()) {
            PlatformServices.network().sendToPlayer(player, snapshotFor(player, "Unknown server config option: " + payload.key()));
            return;
        }

        PlatformServices.network().sendToPlayer(player, updateServerConfig(player, option.get(), payload.valueToken()));
    }

    /**
     * Runs on the receiving client and hands the whole snapshot to the remote config state.
     */
    private static void handleServerConfigSnapshot(Object context, ServerConfigSnapshotPayload payload) {
        RedstoneTableRemoteServerConfigState.apply(payload);
    }

    private static void handleRecipeCatalogSnapshot(Object context, RecipeCatalogSnapshotPayload payload) {
        RedstoneTableRemoteRecipeCatalogState.apply(payload);
    }

    // Captures the option's wildcard value type so the parsed value can be set type-safely.
    private static ServerConfigSnapshotPayload updateServerConfig(
            Object player,
            RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> rawOption,
            String valueToken
    ) {
        return updateTypedServerConfig(player, rawOption, valueToken);
    }

    private static <T> ServerConfigSnapshotPayload updateTypedServerConfig(
            Object player,
            RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, T> option,
            String valueToken
    ) {
        // A token the option cannot parse leaves the config unchanged. The reply then lists the
        // accepted tokens.
        Optional<RedstoneTableConfigSpec.ValueChoice<T>> choice = option.choiceForToken(valueToken);
        if (choice.isEmpty()) {
            return snapshotFor(player, "Invalid value for " + option.key() + ". Expected: " + option.optionsSummary());
        }

        // A false result means the value was set in memory but the file write failed. The restart
        // note is appended in either case, e.g. "Updated k to v. Restart required to apply."
        boolean persisted = RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.SERVER, option, choice.get().value());
        String message = persisted
                ? "Updated " + option.key() + " to " + choice.get().token() + "."
                : "Updated " + option.key() + " in memory, but could not write server.toml.";
        if (option.requiresRestart()) {
            message += " Restart required to apply.";
        }
        return snapshotFor(player, message);
    }

    /**
     * Lists every SERVER option in spec order with its current value. Editable is recomputed for
     * each recipient, so it follows that player's permission.
     */
    private static ServerConfigSnapshotPayload snapshotFor(Object player, String statusMessage) {
        RedstoneTableServerConfig serverConfig = RedstoneTableConfigManager.server();
        List<ServerConfigValuePayload> values = new ArrayList<>();
        for (RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> option : RedstoneTableConfigSpec.SERVER.options()) {
            values.add(snapshotValue(option, serverConfig));
        }
        return new ServerConfigSnapshotPayload(
                PlatformServices.platform().hasPermission(player, 2),
                statusMessage,
                values
        );
    }

    private static ServerConfigValuePayload snapshotValue(
            RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> rawOption,
            RedstoneTableServerConfig serverConfig
    ) {
        // Captures the wildcard so get and tokenForValue share the same T.
        return snapshotValueTyped(rawOption, serverConfig);
    }

    private static <T> ServerConfigValuePayload snapshotValueTyped(
            RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, T> option,
            RedstoneTableServerConfig serverConfig
    ) {
        T value = option.get(serverConfig);
        // A blank token makes the value payload throw, which aborts the whole snapshot.
        return new ServerConfigValuePayload(option.key(), option.tokenForValue(value));
    }
}
