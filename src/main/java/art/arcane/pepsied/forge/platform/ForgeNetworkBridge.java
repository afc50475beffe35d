/*
 * Carries the mod's payload records over one Forge SimpleChannel by hand-written byte codecs, so
 * common code can send and receive them without touching Forge types. Each PacketRegistration
 * passed to registerPacket becomes a channel message with the next numeric id, the shared encoder,
 * a decoder bound to that registration's payload type, and a main-thread handler. encodePayload
 * and decodePayload must write and read the same fields in the same order for every payload type.
 * Incoming messages end in handleRegisteredPayload, which wraps the sending player, if any, in a
 * PacketContext.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.CraftRequestPayload;
import art.arcane.pepsied.common.network.RecipeCatalogSnapshotPayload;
import art.arcane.pepsied.common.network.SelectRecipePayload;
import art.arcane.pepsied.common.network.ServerConfigSnapshotPayload;
import art.arcane.pepsied.common.network.ServerConfigSnapshotRequestPayload;
import art.arcane.pepsied.common.network.ServerConfigUpdatePayload;
import art.arcane.pepsied.common.network.ServerConfigValuePayload;
import art.arcane.pepsied.common.platform.NetworkBridge;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.SharedRedstoneTableRecipeSupport;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class ForgeNetworkBridge implements NetworkBridge {
    /**
     * Compared as text against the peer's integer version, so only a peer reporting exactly 1 is
     * accepted.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Registrations keyed by their id; registering the same id again replaces the earlier entry.
     */
    private final Map<String, PacketRegistration<?>> registrationsById = new ConcurrentHashMap<>();
    private final Map<Class<?>, PacketRegistration<?>> registrationsByType = new ConcurrentHashMap<>();
    private final SimpleChannel channel;
    /**
     * Discriminator given to the next registered message; it grows by one per registration, so
     * both sides must register packets in the same order to agree on ids.
     */
    private int nextMessageId;

    public ForgeNetworkBridge() {
        this.channel = ChannelBuilder.named(Identifier.parse("redstone_table:main"))
                .networkProtocolVersion(Integer.parseInt(PROTOCOL_VERSION))
                .acceptedVersions((status, version) -> Integer.toString(version).equals(PROTOCOL_VERSION))
                .simpleChannel();
    }

    @Override
    public void registerPacket(PacketRegistration<?> packetRegistration) {
        registerTypedPacket(packetRegistration);
    }

    private <T> void registerTypedPacket(PacketRegistration<T> packetRegistration) {
        registrationsById.put(packetRegistration.id(), packetRegistration);
        registrationsByType.put(packetRegistration.payloadType(), packetRegistration);
        // CLIENT_TO_SERVER maps to PLAY_TO_SERVER, and every other direction is treated as
        // server-to-client.
        channel.messageBuilder(packetRegistration.payloadType(), nextMessageId++, packetRegistration.direction() == PacketDirection.CLIENT_TO_SERVER ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ForgeNetworkBridge::encodePayload)
                .decoder(buf -> decodePayload(packetRegistration, buf))
                .consumerMainThread((payload, context) -> handleRegisteredPayload(packetRegistration, payload, context))
                .add();
    }

    @Override
    public void sendToServer(Object payload) {
        channel.send(payload, PacketDistributor.SERVER.noArg());
    }

    @Override
    public void sendToPlayer(Object player, Object payload) {
        // Anything that is not a ServerPlayer, null included, is dropped without sending.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        channel.send(payload, PacketDistributor.PLAYER.with(serverPlayer));
    }

    @SuppressWarnings("unchecked")
    private static <T> T decodePayload(PacketRegistration<T> packetRegistration, FriendlyByteBuf buf) {
        Class<T> payloadType = packetRegistration.payloadType();
        if (payloadType == SelectRecipePayload.class) {
            return (T) new SelectRecipePayload(ResourceId.parse(buf.readUtf()), buf.readVarInt());
        }
        if (payloadType == CraftRequestPayload.class) {
            return (T) new CraftRequestPayload(ResourceId.parse(buf.readUtf()), buf.readVarInt(), buf.readBoolean());
        }
        if (payloadType == ServerConfigSnapshotRequestPayload.class) {
            // This request has no body, matching the encoder writing zero bytes for it.
            return (T) new ServerConfigSnapshotRequestPayload();
        }
        if (payloadType == ServerConfigUpdatePayload.class) {
            return (T) new ServerConfigUpdatePayload(buf.readUtf(), buf.readUtf());
        }
        if (payloadType == ServerConfigSnapshotPayload.class) {
            // Layout is editable flag, status message, entry count, then that many key and
            // value-token string pairs.
            boolean editable = buf.readBoolean();
            String statusMessage = buf.readUtf();
            int count = buf.readVarInt();
            ArrayList<ServerConfigValuePayload> values = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                values.add(new ServerConfigValuePayload(buf.readUtf(), buf.readUtf()));
            }
            return (T) new ServerConfigSnapshotPayload(editable, statusMessage, values);
        }
        if (payloadType == RecipeCatalogSnapshotPayload.class) {
            // Each recipe arrives as its id string followed by the shared model payload, and the
            // parsed id is attached with withId.
            int count = buf.readVarInt();
            ArrayList<RedstoneTableRecipe> recipes = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ResourceId recipeId = ResourceId.parse(buf.readUtf());
                recipes.add(SharedRedstoneTableRecipeSupport.readModelPayload(buf).withId(recipeId));
            }
            return (T) new RecipeCatalogSnapshotPayload(recipes);
        }
        // Reached only for a registered type with no branch here, so adding a payload type needs a
        // case in both codecs.
        throw new IllegalArgumentException("Unsupported payload type " + payloadType.getName());
    }

    private static void encodePayload(Object payload, FriendlyByteBuf buf) {
        // One encoder serves every registration, so it picks the layout by the payload's runtime
        // type rather than by registration.
        Objects.requireNonNull(payload, "payload");
        if (payload instanceof SelectRecipePayload selectRecipePayload) {
            buf.writeUtf(selectRecipePayload.recipeId().asString());
            buf.writeVarInt(selectRecipePayload.selectedIndex());
            return;
        }
        if (payload instanceof CraftRequestPayload craftRequestPayload) {
            buf.writeUtf(craftRequestPayload.recipeId().asString());
            buf.writeVarInt(craftRequestPayload.craftCount());
            buf.writeBoolean(craftRequestPayload.craftMax());
            return;
        }
        if (payload instanceof ServerConfigSnapshotRequestPayload) {
            return;
        }
        if (payload instanceof ServerConfigUpdatePayload serverConfigUpdatePayload) {
            buf.writeUtf(serverConfigUpdatePayload.key());
            buf.writeUtf(serverConfigUpdatePayload.valueToken());
            return;
        }
        if (payload instanceof ServerConfigSnapshotPayload serverConfigSnapshotPayload) {
            buf.writeBoolean(serverConfigSnapshotPayload.editable());
            buf.writeUtf(serverConfigSnapshotPayload.statusMessage());
            buf.writeVarInt(serverConfigSnapshotPayload.values().size());
            for (ServerConfigValuePayload value : serverConfigSnapshotPayload.values()) {
                buf.writeUtf(value.key());
                buf.writeUtf(value.valueToken());
            }
            return;
        }
        if (payload instanceof RecipeCatalogSnapshotPayload recipeCatalogSnapshotPayload) {
            buf.writeVarInt(recipeCatalogSnapshotPayload.recipes().size());
            for (RedstoneTableRecipe recipe : recipeCatalogSnapshotPayload.recipes()) {
                buf.writeUtf(recipe.id().asString());
                SharedRedstoneTableRecipeSupport.writeModelPayload(buf, recipe);
            }
            return;
        }
        // Unknown payload types fail loudly instead of sending an empty body the other side could
        // misread.
        throw new IllegalArgumentException("Unsupported payload type " + payload.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static void handleRegisteredPayload(PacketRegistration<?> registration, Object payload, CustomPayloadEvent.Context context) {
        ServerPlayer sender = context.getSender();
        // The sender is only present for packets handled on the server, so client-bound handlers
        // receive a null context; otherwise the context also carries the player's open container
        // menu at handling time.
        PacketContext packetContext = sender == null ? null : new PacketContext(sender, sender.containerMenu);
        // The payload came from this registration's own decoder, so it matches the handler's type
        // parameter.
        PacketRegistration<Object> typedRegistration = (PacketRegistration<Object>) registration;
        typedRegistration.handler().handle(packetContext, payload);
    }
}
