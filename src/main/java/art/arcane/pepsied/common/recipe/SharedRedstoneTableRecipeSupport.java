/*
 * Converts redstone table recipes between JSON, codec and network buffer forms, and tests whether
 * a crafting input satisfies a recipe. JSON is read two ways: parseModel reads it through
 * GsonHelper and binds the given recipe id, while MODEL_CODEC yields a recipe with a placeholder
 * id that bindRecipeId replaces later. Both ways reject item ids that are missing from the item
 * registry or resolve to air, and log a warning first. writeModelPayload and readModelPayload must
 * keep the same field order. matches sums the input stacks, records which items belong to each
 * tag, and hands the result to CraftingResolver with table-only sourcing.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.crafting.CraftingResolver;
import art.arcane.pepsied.common.inventory.SourcePolicy;
import art.arcane.pepsied.common.model.ResourceId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

import org.slf4j.Logger;

public final class SharedRedstoneTableRecipeSupport {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Placeholder id carried by recipes decoded through MODEL_CODEC or readModelPayload, since
     * neither form contains the recipe id; bindRecipeId swaps in the real one.
     */
    private static final ResourceId UNBOUND_RECIPE_ID = new ResourceId("redstone_table", "__unbound_recipe__");
    /**
     * Turns the IllegalArgumentException from ResourceId.parse into a DataResult error, so bad
     * syntax fails decoding instead of throwing; used for tag ids, which are only syntax-checked
     * and never looked up in a registry.
     */
    private static final Codec<ResourceId> RESOURCE_ID_CODEC = Codec.STRING.comapFlatMap(
        SharedRedstoneTableRecipeSupport::parseResourceId,
        ResourceId::asString
    );
    /**
     * An unrecognized token is a decode error here, whereas readModelPayload quietly turns an
     * unrecognized token into no gate.
     */
    private static final Codec<RecipeConfigGate> CONFIG_GATE_CODEC = Codec.STRING.comapFlatMap(
        value -> RecipeConfigGate.tryParse(value)
            .map(DataResult::success)
            .orElseGet(() -> DataResult.error(() -> "Unknown required_server_config token: " + value)),
        RecipeConfigGate::token
    );
    /**
     * The "item" string must name a registered, non-air item; "count" defaults to 1 and is not
     * range-checked.
     */
    private static final Codec<RedstoneTableIngredient> ITEM_INGREDIENT_CODEC = RecordCodecBuilder.create(
        instance -> instance.group(
            Codec.STRING.comapFlatMap(
                value -> validateKnownItemId(value, "ingredients[].item"),
                ResourceId::asString
            ).fieldOf("item").forGetter(RedstoneTableIngredient::itemId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(RedstoneTableIngredient::count)
        ).apply(instance, RedstoneTableIngredient::item)
    );
    private static final Codec<RedstoneTableIngredient> TAG_INGREDIENT_CODEC = RecordCodecBuilder.create(
        instance -> instance.group(
            RESOURCE_ID_CODEC.fieldOf("tag").forGetter(RedstoneTableIngredient::tagId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(RedstoneTableIngredient::count)
        ).apply(instance, RedstoneTableIngredient::tag)
    );
    /**
     * Codec.either tries the item form first and falls back to the tag form, and both branches map
     * to the same type. Encoding picks the branch from isTag, so a tag ingredient is written with
     * a "tag" field and an item ingredient with an "item" field.
     */
    private static final Codec<RedstoneTableIngredient> INGREDIENT_CODEC = Codec.either(ITEM_INGREDIENT_CODEC, TAG_INGREDIENT_CODEC)
        .xmap(
            either -> either.map(
                value -> value,
                value -> value
            ),
            ingredient -> ingredient.isTag()
                ? Either.right(ingredient)
                : Either.left(ingredient)
        );
    /**
     * ResultDefinition only carries the item and count pair between this codec and the recipe's
     * separate result fields.
     */
    private static final Codec<ResultDefinition> RESULT_CODEC = RecordCodecBuilder.create(
        instance -> instance.group(
            Codec.STRING.comapFlatMap(
                value -> validateKnownItemId(value, "result.item"),
                ResourceId::asString
            ).fieldOf("item").forGetter(ResultDefinition::itemId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ResultDefinition::count)
        ).apply(instance, ResultDefinition::new)
    );
    /**
     * Uses the same keys and defaults as parseModel. A missing required_server_config decodes to a
     * null gate, and on encode Optional.ofNullable leaves the field out when the gate is null.
     */
    public static final MapCodec<RedstoneTableRecipe> MODEL_CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
            INGREDIENT_CODEC.listOf().fieldOf("ingredients").forGetter(RedstoneTableRecipe::ingredients),
            RESULT_CODEC.fieldOf("result").forGetter(model -> new ResultDefinition(model.resultItemId(), model.resultCount())),
            Codec.STRING.optionalFieldOf("category", "").forGetter(RedstoneTableRecipe::category),
            Codec.INT.optionalFieldOf("sort_order", 0).forGetter(RedstoneTableRecipe::sortOrder),
            Codec.BOOL.optionalFieldOf("hidden", false).forGetter(RedstoneTableRecipe::hidden),
            Codec.BOOL.optionalFieldOf("prep_only", false).forGetter(RedstoneTableRecipe::prepOnly),
            CONFIG_GATE_CODEC.optionalFieldOf("required_server_config").forGetter(model -> Optional.ofNullable(model.requiredServerConfigGate()))
        ).apply(
            instance,
            (ingredients, result, category, sortOrder, hidden, prepOnly, configGate) -> new RedstoneTableRecipe(
                UNBOUND_RECIPE_ID,
                ingredients,
                result.itemId(),
                result.count(),
                category,
                sortOrder,
                hidden,
                prepOnly,
                configGate.orElse(null)
            )
        )
    );
    /**
     * The recipe id is not part of the stream form, so every decoded recipe carries
     * UNBOUND_RECIPE_ID until it is bound.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RedstoneTableRecipe> MODEL_STREAM_CODEC = StreamCodec.of(
        SharedRedstoneTableRecipeSupport::writeModel,
        SharedRedstoneTableRecipeSupport::readModel
    );

    private SharedRedstoneTableRecipeSupport() {
    }

    /**
     * GsonHelper throws a JsonParseException subtype when "ingredients" or "result" is missing or
     * has the wrong type. Optional members default to count 1, category "", sort_order 0, and
     * false for both flags.
     */
    public static RedstoneTableRecipe parseModel(Identifier recipeId, JsonObject jsonObject, Logger logger) {
        List<RedstoneTableIngredient> ingredients = parseIngredients(recipeId, jsonObject, logger);
        JsonObject resultObject = GsonHelper.getAsJsonObject(jsonObject, "result");
        ResourceId resultItemId = parseKnownItemId(recipeId, resultObject, "item", "result.item", logger);
        int resultCount = GsonHelper.getAsInt(resultObject, "count", 1);
        String category = GsonHelper.getAsString(jsonObject, "category", "");
        int sortOrder = GsonHelper.getAsInt(jsonObject, "sort_order", 0);
        boolean hidden = GsonHelper.getAsBoolean(jsonObject, "hidden", false);
        boolean prepOnly = GsonHelper.getAsBoolean(jsonObject, "prep_only", false);
        String requiredServerConfig = GsonHelper.getAsString(jsonObject, "required_server_config", "");
        // A non-blank token that tryParse does not recognize throws below; a blank or absent token
        // that it does not recognize leaves the recipe without a gate.
        RecipeConfigGate requiredServerConfigGate = RecipeConfigGate.tryParse(requiredServerConfig)
            .orElse(null);
        if (requiredServerConfigGate == null && !requiredServerConfig.isBlank()) {
            throw new JsonParseException("Unknown required_server_config token: " + requiredServerConfig);
        }
        return new RedstoneTableRecipe(
            ResourceId.parse(recipeId.toString()),
            ingredients,
            resultItemId,
            resultCount,
            category,
            sortOrder,
            hidden,
            prepOnly,
            requiredServerConfigGate
        );
    }

    /**
     * Re-creates the recipe with the registry key's identifier as its id, replacing the
     * placeholder from codec or network decoding.
     */
    public static RedstoneTableRecipe bindRecipeId(RedstoneTableRecipe recipe, ResourceKey<Recipe<?>> recipeKey) {
        return recipe.withId(ResourceId.parse(recipeKey.identifier().toString()));
    }

    /**
     * Adapter so the StreamCodec can use RegistryFriendlyByteBuf while other callers pass a plain
     * FriendlyByteBuf to readModelPayload.
     */
    public static RedstoneTableRecipe readModel(RegistryFriendlyByteBuf buffer) {
        return readModelPayload(buffer);
    }

    /**
     * Reads the ingredient count, then each ingredient's tag flag, id and count, then the result
     * id, result count, category, sort order, hidden, prep_only, and finally a gate presence flag
     * with an optional token. Ids are parsed but not checked against any registry here.
     */
    public static RedstoneTableRecipe readModelPayload(FriendlyByteBuf buffer) {
        int ingredientCount = buffer.readVarInt();
        List<RedstoneTableIngredient> ingredients = new ArrayList<>(ingredientCount);
        for (int i = 0; i < ingredientCount; i++) {
            boolean tagIngredient = buffer.readBoolean();
            ResourceId ingredientId = ResourceId.parse(buffer.readUtf());
            int ingredientItemCount = buffer.readVarInt();
            ingredients.add(
                tagIngredient
                    ? RedstoneTableIngredient.tag(ingredientId, ingredientItemCount)
                    : RedstoneTableIngredient.item(ingredientId, ingredientItemCount)
            );
        }
        ResourceId resultItemId = ResourceId.parse(buffer.readUtf());
        int resultCount = buffer.readVarInt();
        String category = buffer.readUtf();
        int sortOrder = buffer.readVarInt();
        boolean hidden = buffer.readBoolean();
        boolean prepOnly = buffer.readBoolean();
        // The token string is read whenever the flag is set, even if tryParse then rejects it, so
        // the buffer stays aligned for whatever follows.
        RecipeConfigGate requiredServerConfigGate = buffer.readBoolean()
            ? RecipeConfigGate.tryParse(buffer.readUtf()).orElse(null)
            : null;
        return new RedstoneTableRecipe(
            UNBOUND_RECIPE_ID,
            ingredients,
            resultItemId,
            resultCount,
            category,
            sortOrder,
            hidden,
            prepOnly,
            requiredServerConfigGate
        );
    }

    public static void writeModel(RegistryFriendlyByteBuf buffer, RedstoneTableRecipe model) {
        writeModelPayload(buffer, model);
    }

    /**
     * Must mirror readModelPayload field for field; writing anything in a different order would
     * misalign every later read on the receiving side.
     */
    public static void writeModelPayload(FriendlyByteBuf buffer, RedstoneTableRecipe model) {
        List<RedstoneTableIngredient> ingredients = model.ingredients();
        buffer.writeVarInt(ingredients.size());
        for (RedstoneTableIngredient ingredient : ingredients) {
            buffer.writeBoolean(ingredient.isTag());
            buffer.writeUtf(ingredient.id().asString());
            buffer.writeVarInt(ingredient.count());
        }
        buffer.writeUtf(model.resultItemId().asString());
        buffer.writeVarInt(model.resultCount());
        buffer.writeUtf(model.category());
        buffer.writeVarInt(model.sortOrder());
        buffer.writeBoolean(model.hidden());
        buffer.writeBoolean(model.prepOnly());
        // The presence flag has to come before the token so the reader knows whether a string
        // follows.
        buffer.writeBoolean(model.requiredServerConfigGate() != null);
        if (model.requiredServerConfigGate() != null) {
            buffer.writeUtf(model.requiredServerConfigGate().token());
        }
    }

    /**
     * Slot stacks are summed by item id, so slots holding 3 and 5 of the same item count as 8. For
     * each tag the recipe uses, the distinct item ids that satisfy it are recorded. The second map
     * passed to the input is empty, and only the craftable flag from resolveSingle is returned.
     */
    public static boolean matches(RecipeInput input, RedstoneTableRecipe model) {
        Map<ResourceId, Integer> tableCounts = new LinkedHashMap<>();
        Map<ResourceId, LinkedHashSet<ResourceId>> tagItems = new LinkedHashMap<>();
        // Only tags the recipe references are tested, so each stack is checked against at most
        // that many tags.
        Set<ResourceId> relevantTags = collectTagIds(model.ingredients());
        for (int slot = 0; slot < input.size(); slot++) {
            mergeItemStack(tableCounts, tagItems, input.getItem(slot), relevantTags);
        }
        RedstoneTableRecipeInput recipeInput = new RedstoneTableRecipeInput(tableCounts, Map.of(), freezeTagItems(tagItems));
        return CraftingResolver.resolveSingle(recipeInput, model, SourcePolicy.TABLE_ONLY).craftable();
    }

    /**
     * resolveItem throws IllegalArgumentException if the result id is unknown or resolves to air.
     */
    public static ItemStack createResultStack(RedstoneTableRecipe model) {
        return new ItemStack(resolveItem(model.resultItemId()), model.resultCount());
    }

    /**
     * Expands each ingredient into count identical entries, so an item ingredient with count 3
     * adds three copies of one Ingredient. A tag is resolved with getOrThrow, which throws if the
     * tag is not present in the item registry.
     */
    public static NonNullList<Ingredient> buildVanillaIngredients(List<RedstoneTableIngredient> ingredients) {
        NonNullList<Ingredient> vanillaIngredients = NonNullList.create();
        for (RedstoneTableIngredient ingredient : ingredients) {
            Ingredient vanillaIngredient = ingredient.isTag()
                ? Ingredient.of(BuiltInRegistries.ITEM.getOrThrow(TagKey.create(Registries.ITEM, toResourceLocation(ingredient.tagId()))))
                : Ingredient.of(resolveItem(ingredient.itemId()));
            for (int i = 0; i < ingredient.count(); i++) {
                vanillaIngredients.add(vanillaIngredient);
            }
        }
        return vanillaIngredients;
    }

    public static Item resolveItem(ResourceId itemId) {
        Identifier location = toResourceLocation(itemId);
        Item item = BuiltInRegistries.ITEM.getValue(location);
        // A missing id can come back as air instead of null, so both cases are rejected.
        if (item == null || item == Items.AIR) {
            throw new IllegalArgumentException("Unknown item id in redstone table recipe: " + location);
        }
        return item;
    }

    /**
     * Throws if "ingredients" is missing or not an array, or if any element is not an object. The
     * element index is passed down so that error paths can name the position.
     */
    private static List<RedstoneTableIngredient> parseIngredients(Identifier recipeId, JsonObject jsonObject, Logger logger) {
        JsonArray ingredientsArray = GsonHelper.getAsJsonArray(jsonObject, "ingredients");
        List<RedstoneTableIngredient> ingredients = new ArrayList<>(ingredientsArray.size());
        for (int index = 0; index < ingredientsArray.size(); index++) {
            JsonElement ingredientElement = ingredientsArray.get(index);
            JsonObject ingredientObject = GsonHelper.convertToJsonObject(ingredientElement, "ingredient");
            ingredients.add(parseIngredient(recipeId, ingredientObject, index, logger));
        }
        // The check runs after the loop, so an array with elements that all fail never reaches it,
        // because parsing throws first.
        if (ingredients.isEmpty()) {
            throw new JsonParseException("Redstone table recipe must contain at least one ingredient");
        }
        return ingredients;
    }

    private static RedstoneTableIngredient parseIngredient(Identifier recipeId, JsonObject ingredientObject, int index, Logger logger) {
        boolean hasItem = ingredientObject.has("item");
        boolean hasTag = ingredientObject.has("tag");
        // Equality covers both bad cases: both keys present, or neither present.
        if (hasItem == hasTag) {
            throw new JsonParseException("Redstone table ingredient must define exactly one of 'item' or 'tag'");
        }
        int ingredientCount = GsonHelper.getAsInt(ingredientObject, "count", 1);
        // Tag ids are only parsed, while item ids must also exist in the item registry.
        ResourceId ingredientId = hasTag
            ? ResourceId.parse(GsonHelper.getAsString(ingredientObject, "tag"))
            : parseKnownItemId(recipeId, ingredientObject, "item", "ingredients[" + index + "].item", logger);
        return hasTag
            ? RedstoneTableIngredient.tag(ingredientId, ingredientCount)
            : RedstoneTableIngredient.item(ingredientId, ingredientCount);
    }

    /**
     * Logs the recipe id and a field path such as "ingredients[2].item" before throwing, so the
     * failing entry can be found.
     */
    private static ResourceId parseKnownItemId(Identifier recipeId, JsonObject jsonObject, String key, String fieldPath, Logger logger) {
        ResourceId itemId = ResourceId.parse(GsonHelper.getAsString(jsonObject, key));
        Identifier location = toResourceLocation(itemId);
        Item item = BuiltInRegistries.ITEM.getValue(location);
        if (item == null || item == Items.AIR) {
            logger.warn("Invalid Redstone Table recipe '{}' while reading JSON: unknown item '{}' at {}", recipeId, itemId.asString(), fieldPath);
            throw new JsonParseException("Unknown item id in redstone table recipe '" + recipeId + "' at " + fieldPath + ": " + itemId.asString());
        }
        return itemId;
    }

    private static Set<ResourceId> collectTagIds(List<RedstoneTableIngredient> ingredients) {
        Set<ResourceId> tagIds = new LinkedHashSet<>();
        for (RedstoneTableIngredient ingredient : ingredients) {
            if (ingredient.isTag()) {
                tagIds.add(ingredient.tagId());
            }
        }
        return tagIds;
    }

    /**
     * Skips empty stacks and items without a registry key. An item satisfies a tag if the stack
     * carries that tag in the registry or if RedstoneTableIngredientTagCatalog lists it, so either
     * source is enough.
     */
    private static void mergeItemStack(
        Map<ResourceId, Integer> counts,
        Map<ResourceId, LinkedHashSet<ResourceId>> tagItems,
        ItemStack stack,
        Set<ResourceId> relevantTags
    ) {
        if (stack.isEmpty()) {
            return;
        }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return;
        }
        ResourceId resourceId = ResourceId.parse(itemId.toString());
        // Adding onto any existing count lets the same item in several slots accumulate into one
        // total.
        counts.merge(resourceId, stack.getCount(), Integer::sum);
        for (ResourceId tagId : relevantTags) {
            if (!stack.is(TagKey.create(Registries.ITEM, toResourceLocation(tagId)))
                && !RedstoneTableIngredientTagCatalog.containsItem(tagId, resourceId)) {
                continue;
            }
            // Each item id is recorded only once per tag, however many slots hold it, because the
            // value is a set.
            tagItems.computeIfAbsent(tagId, ignored -> new LinkedHashSet<>()).add(resourceId);
        }
    }

    /**
     * Each set becomes an immutable list in insertion order; the outer map is copied with
     * Map.copyOf, which does not keep the LinkedHashMap's iteration order.
     */
    private static Map<ResourceId, List<ResourceId>> freezeTagItems(Map<ResourceId, LinkedHashSet<ResourceId>> tagItems) {
        Map<ResourceId, List<ResourceId>> frozen = new LinkedHashMap<>();
        for (Map.Entry<ResourceId, LinkedHashSet<ResourceId>> entry : tagItems.entrySet()) {
            frozen.put(entry.getKey(), List.copyOf(new ArrayList<>(entry.getValue())));
        }
        return Map.copyOf(frozen);
    }

    private static Identifier toResourceLocation(ResourceId id) {
        return Identifier.fromNamespaceAndPath(id.namespace(), id.path());
    }

    private static DataResult<ResourceId> parseResourceId(String rawValue) {
        try {
            return DataResult.success(ResourceId.parse(rawValue));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(exception::getMessage);
        }
    }

    /**
     * Syntax errors pass straight through flatMap. Codecs have no recipe id, so the warning uses
     * the static LOGGER and names only the field path and item.
     */
    private static DataResult<ResourceId> validateKnownItemId(String rawValue, String fieldPath) {
        DataResult<ResourceId> parsedId = parseResourceId(rawValue);
        return parsedId.flatMap(itemId -> {
            Item item = BuiltInRegistries.ITEM.getValue(toResourceLocation(itemId));
            if (item == null || item == Items.AIR) {
                LOGGER.warn("Invalid Redstone Table recipe while reading JSON: unknown item '{}' at {}", itemId.asString(), fieldPath);
                return DataResult.error(() -> "Unknown item id at " + fieldPath + ": " + itemId.asString());
            }
            return DataResult.success(itemId);
        });
    }

    /**
     * Groups the result item and count so RESULT_CODEC can decode them as one object.
     */
    private record ResultDefinition(ResourceId itemId, int count) {
    }
}
