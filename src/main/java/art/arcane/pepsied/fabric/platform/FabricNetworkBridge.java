/*
 * Carries the common code's packet payloads over Fabric play networking. registerPacket wraps each
 * PacketRegistration in a RegisteredPayload and records it by id and by payload class. It then
 * registers the type and codec with the serverbound or clientbound payload registry and installs a
 * global receiver on the receiving side. Sending looks up the registration by the payload's
 * runtime class and wraps the object in a BridgePayload. The codec writes and reads fields through
 * the hand-written encodePayload and decodePayload, which must keep the same field order; received
 * packets are unwrapped and passed to the registration's handler.
 */
package art.arcane.pepsied.fabric.platform;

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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class FabricNetworkBridge implements NetworkBridge {
    /**
     * Keyed by registration id, so a second registration with the same id replaces the earlier
     * entry. Both maps are filled before the Fabric registration calls run.
     */
    private final Map<String, RegisteredPayload<?>> registrationsById = new ConcurrentHashMap<>();
    /**
     * Keyed by exact payload class and used by the send methods, so an instance of a subclass of a
     * registered type is not found.
     */
    private final Map<Class<?>, RegisteredPayload<?>> registrationsByType = new ConcurrentHashMap<>();

    @Override
    public void registerPacket(PacketRegistration<?> packetRegistration) {
        RegisteredPayload<?> registeredPayload = RegisteredPayload.create(packetRegistration);
        this.registrationsById.put(packetRegistration.id(), registeredPayload);
        this.registrationsByType.put(packetRegistration.payloadType(), registeredPayload);

        // Any direction other than CLIENT_TO_SERVER is treated as server-to-client: the type goes
        // into the clientbound registry and the receiver is installed on the client.
        if (packetRegistration.direction() == PacketDirection.CLIENT_TO_SERVER) {
            registerPayloadType(registeredPayload, true);
            registerServerReceiver(registeredPayload);
            return;
        }

        registerPayloadType(registeredPayload, false);
        registerClientReceiver(registeredPayload);
    }

    @Override
    public void sendToServer(Object payload) {
        // Throws NullPointerException for a null payload and IllegalArgumentException for an
        // unregistered class before anything is sent.
        RegisteredPayload<?> registeredPayload = registrationForPayload(payload);
        ClientPlayNetworking.send(registeredPayload.wrap(payload));
    }

    @Override
    public void sendToPlayer(Object player, Object payload) {
        // A target that is not a ServerPlayer, including null, is silently dropped rather than
        // rejected, unlike a missing registration, which throws.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        RegisteredPayload<?> registeredPayload = registrationForPayload(payload);
        ServerPlayNetworking.send(serverPlayer, registeredPayload.wrap(payload));
    }

    private RegisteredPayload<?> registrationForPayload(Object payload) {
        Objects.requireNonNull(payload, "payload");
        RegisteredPayload<?> registeredPayload = this.registrationsByType.get(payload.getClass());
        if (registeredPayload == null) {
            throw new IllegalArgumentException("No packet registration for payload type " + payload.getClass().getName());
        }
        return registeredPayload;
    }

    private static Identifier channelId(String path) {
        // Every channel shares the redstone_table namespace and uses the registration id as its
        // path.
        return Identifier.fromNamespaceAndPath("redstone_table", path);
    }

    private static void registerPayloadType(RegisteredPayload<?> registeredPayload, boolean clientToServer) {
        // Each wildcard-to-typed helper pair lets the compiler capture the wildcard as T and check
        // that type() and codec() describe the same payload type.
        registerPayloadTypeTyped(registeredPayload, clientToServer);
    }

    @SuppressWarnings("unchecked")
    private static <T> void registerPayloadTypeTyped(RegisteredPayload<T> registeredPayload, boolean clientToServer) {
        if (clientToServer) {
            PayloadTypeRegistry.serverboundPlay().register(registeredPayload.type(), registeredPayload.codec());
            return;
        }
        PayloadTypeRegistry.clientboundPlay().register(registeredPayload.type(), registeredPayload.codec());
    }

    private static void registerServerReceiver(RegisteredPayload<?> registeredPayload) {
        registerServerReceiverTyped(registeredPayload);
    }

    @SuppressWarnings("unchecked")
    private static <T> void registerServerReceiverTyped(RegisteredPayload<T> registeredPayload) {
        ServerPlayNetworking.registerGlobalReceiver(
                registeredPayload.type(),
                (payload, context) -> handlePacket(
                        registeredPayload.packetRegistration(),
                        new PacketContext(context.player(), context.player().containerMenu),
                        ((BridgePayload<T>) payload).logicalPayload()));
    }

    private static void registerClientReceiver(RegisteredPayload<?> registeredPayload) {
        registerClientReceiverTyped(registeredPayload);
    }

    @SuppressWarnings("unchecked")
    private static <T> void registerClientReceiverTyped(RegisteredPayload<T> registeredPayload) {
        ClientPlayNetworking.registerGlobalReceiver(
                registeredPayload.type(),
                (payload, context) -> handlePacket(
                        registeredPayload.packetRegistration(),
                        null,
                        ((BridgePayload<T>) payload).logicalPayload()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T decodePayload(PacketRegistration<T> packetRegistration, FriendlyByteBuf buffer) {
        Class<T> payloadType = packetRegistration.payloadType();
        if (payloadType == SelectRecipePayload.class) {
            return (T) new SelectRecipePayload(ResourceId.parse(buffer.readUtf()), buffer.readVarInt());
        }
        if (payloadType == CraftRequestPayload.class) {
            // Mirrors the encoder: recipe id string, craft count varint, then the craftMax flag.
            return (T) new CraftRequestPayload(ResourceId.parse(buffer.readUtf()), buffer.readVarInt(), buffer.readBoolean());
        }
        if (payloadType == ServerConfigSnapshotRequestPayload.class) {
            return (T) new ServerConfigSnapshotRequestPayload();
        }
        if (payloadType == ServerConfigUpdatePayload.class) {
            return (T) new ServerConfigUpdatePayload(buffer.readUtf(), buffer.readUtf());
        }
        // For example, editable true, a status string and two values arrive as a boolean, a string
        // and varint 2, followed by a key string and a value string for each entry.
        if (payloadType == ServerConfigSnapshotPayload.class) {
            boolean editable = buffer.readBoolean();
            String statusMessage = buffer.readUtf();
            int valueCount = buffer.readVarInt();
            ArrayList<ServerConfigValuePayload> values = new ArrayList<>(valueCount);
            for (int index = 0; index < valueCount; index++) {
                values.add(new ServerConfigValuePayload(buffer.readUtf(), buffer.readUtf()));
            }
            return (T) new ServerConfigSnapshotPayload(editable, statusMessage, values);
        }
        if (payloadType == RecipeCatalogSnapshotPayload.class) {
            int recipeCount = buffer.readVarInt();
            ArrayList<RedstoneTableRecipe> recipes = new ArrayList<>(recipeCount);
            for (int index = 0; index < recipeCount; index++) {
                // Each recipe id comes before that recipe's model data; withId reattaches the id
                // after readModelPayload.
                ResourceId recipeId = ResourceId.parse(buffer.readUtf());
                recipes.add(SharedRedstoneTableRecipeSupport.readModelPayload(buffer).withId(recipeId));
            }
            return (T) new RecipeCatalogSnapshotPayload(recipes);
        }
        throw new IllegalArgumentException("Unsupported payload type " + payloadType.getName());
    }

    private static void encodePayload(Object payload, FriendlyByteBuf buffer) {
        if (payload instanceof SelectRecipePayload selectRecipePayload) {
            buffer.writeUtf(selectRecipePayload.recipeId().asString());
            buffer.writeVarInt(selectRecipePayload.selectedIndex());
            return;
        }
        if (payload instanceof CraftRequestPayload craftRequestPayload) {
            buffer.writeUtf(craftRequestPayload.recipeId().asString());
            buffer.writeVarInt(craftRequestPayload.craftCount());
            buffer.writeBoolean(craftRequestPayload.craftMax());
            return;
        }
        // This payload has no fields, so its body is empty and decodePayload builds a new instance
        // without reading anything.
        if (payload instanceof ServerConfigSnapshotRequestPayload) {
            return;
        }
        if (payload instanceof ServerConfigUpdatePayload serverConfigUpdatePayload) {
            buffer.writeUtf(serverConfigUpdatePayload.key());
            buffer.writeUtf(serverConfigUpdatePayload.valueToken());
            return;
        }
        if (payload instanceof ServerConfigSnapshotPayload serverConfigSnapshotPayload) {
            buffer.writeBoolean(serverConfigSnapshotPayload.editable());
            buffer.writeUtf(serverConfigSnapshotPayload.statusMessage());
            buffer.writeVarInt(serverConfigSnapshotPayload.values().size());
            for (ServerConfigValuePayload value : serverConfigSnapshotPayload.values()) {
                buffer.writeUtf(value.key());
                buffer.writeUtf(value.valueToken());
            }
            return;
        }
        if (payload instanceof RecipeCatalogSnapshotPayload recipeCatalogSnapshotPayload) {
            buffer.writeVarInt(recipeCatalogSnapshotPayload.recipes().size());
            for (RedstoneTableRecipe recipe : recipeCatalogSnapshotPayload.recipes()) {
                buffer.writeUtf(recipe.id().asString());
                SharedRedstoneTableRecipeSupport.writeModelPayload(buffer, recipe);
            }
            return;
        }
        throw new IllegalArgumentException("Unsupported payload type " + payload.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static void handlePacket(PacketRegistration packetRegistration, Object context, Object payload) {
        packetRegistration.handler().handle(context, payload);
    }

    /**
     * Fabric-facing envelope around a logical payload. It keeps its RegisteredPayload so that
     * type() returns the channel of the registration that created it and the codec can reach the
     * logical payload.
     */
    private record BridgePayload<T>(
            RegisteredPayload<T> registeredPayload,
            T logicalPayload
    ) implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return this.registeredPayload.type();
        }
    }

    /**
     * Per-registration bundle of the Fabric channel type and the codec, built once in
     * registerPacket and shared by wrap, decode and encode.
     */
    private static final class RegisteredPayload<T> {
        private final PacketRegistration<T> packetRegistration;
        private final CustomPacketPayload.Type<BridgePayload<T>> type;
        private final StreamCodec<RegistryFriendlyByteBuf, BridgePayload<T>> codec;

        private RegisteredPayload(PacketRegistration<T> packetRegistration) {
            this.packetRegistration = packetRegistration;
            this.type = new CustomPacketPayload.Type<>(channelId(packetRegistration.id()));
            // The codec delegates to this instance, so decoded envelopes point back at the same
            // registration.
            this.codec = StreamCodec.of(this::encode, this::decode);
        }

        static <T> RegisteredPayload<T> create(PacketRegistration<T> packetRegistration) {
            return new RegisteredPayload<>(packetRegistration);
        }

        PacketRegistration<T> packetRegistration() {
            return this.packetRegistration;
        }

        CustomPacketPayload.Type<BridgePayload<T>> type() {
            return this.type;
        }

        StreamCodec<RegistryFriendlyByteBuf, BridgePayload<T>> codec() {
            return this.codec;
        }

        BridgePayload<T> wrap(Object payload) {
            // Class.cast throws ClassCastException if the object is not an instance of the
            // registered payload type.
            return new BridgePayload<>(this, this.packetRegistration.payloadType().cast(payload));
        }

        private BridgePayload<T> decode(RegistryFriendlyByteBuf buffer) {
            return new BridgePayload<>(this, decodePayload(this.packetRegistration, buffer));
        }

        private void encode(RegistryFriendlyByteBuf buffer, BridgePayload<T> payload) {
            encodePayload(payload.logicalPayload(), buffer);
        }
    }
}
