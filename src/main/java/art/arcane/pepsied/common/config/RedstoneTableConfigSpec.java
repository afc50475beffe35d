/*
 * Declares the schema for the Redstone Table client and server settings. Each Option ties a
 * primary TOML key, legacy TOML keys and a legacy JSON key to a ValueType and a default. The
 * ValueType parses, formats and lists the allowed choices, and a getter and with-function pair
 * reads a value from a config object or returns the config that holds a new value. Sections group
 * these options with their file names, command root and header comments, and Section.option finds
 * an option by key. The booleanType, enumType and stringType factories build the value types, and
 * each of them passes raw text through normalizeScalar before matching it.
 */
package art.arcane.pepsied.common.config;

import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Holds only static constants and cannot be instantiated. Static fields initialize in textual
 * order, so CLIENT and SERVER must stay below the option constants they list. If a section were
 * declared first, its list would see null options and List.copyOf would throw during class
 * initialization.
 */
public final class RedstoneTableConfigSpec {
    /**
     * Command roots are also spliced into the section header comments and into the usage text from
     * Option.commandUsage.
     */
    public static final String SERVER_COMMAND_ROOT = "redstonetableconfig";
    public static final String CLIENT_COMMAND_ROOT = "redstonetableclientconfig";

    private RedstoneTableConfigSpec() {
    }

    /**
     * The default is read from RedstoneTableClientConfig.defaults() once, while this class
     * initializes. The empty list means only the primary key "vanilla_ui_style" matches in
     * Section.option.
     */
    public static final Option<RedstoneTableClientConfig, Boolean> VANILLA_UI_STYLE = new Option<>(
            "vanilla_ui_style",
            "vanillaUiStyle",
            List.of(),
            List.of(
                    "Controls the Redstone Table screen styling on this client.",
                    "When enabled, the UI shifts toward a more vanilla stonecutter-style palette and slot treatment."
            ),
            booleanType(
                    "Use the more vanilla stonecutter-inspired palette, panels, and slot styling.",
                    "Use the default redstone-themed palette and slot styling."
            ),
            RedstoneTableClientConfig.defaults().vanillaUiStyle(),
            RedstoneTableClientConfig::vanillaUiStyle,
            RedstoneTableClientConfig::withVanillaUiStyle
    );

    public static final Option<RedstoneTableClientConfig, Boolean> ONLY_CRAFTABLE_FILTER = new Option<>(
            "only_craftable_filter",
            "onlyCraftableFilter",
            List.of(),
            List.of(
                    "Remembers whether the Redstone Table recipe list should default to only craftable recipes.",
                    "This setting is saved on the client and reused each time you open the table."
            ),
            booleanType(
                    "Open the Redstone Table with the Only craftable filter enabled.",
                    "Open the Redstone Table with the full recipe list visible."
            ),
            RedstoneTableClientConfig.defaults().onlyCraftableFilter(),
            RedstoneTableClientConfig::onlyCraftableFilter,
            RedstoneTableClientConfig::withOnlyCraftableFilter
    );

    public static final Option<RedstoneTableClientConfig, Boolean> AUTO_FOCUS_SEARCH_BOX = new Option<>(
            "auto_focus_search_box",
            "autoFocusSearchBox",
            List.of(),
            List.of(
                    "Controls whether the Redstone Table search box is focused automatically when the screen opens.",
                    "When enabled, the current search text is also selected so you can immediately replace it."
            ),
            booleanType(
                    "Open the Redstone Table with the search box focused and its text selected.",
                    "Open the Redstone Table without automatically focusing the search box."
            ),
            RedstoneTableClientConfig.defaults().autoFocusSearchBox(),
            RedstoneTableClientConfig::autoFocusSearchBox,
            RedstoneTableClientConfig::withAutoFocusSearchBox
    );

    /**
     * The string value type truncates parsed text to 64 characters, so a stored search of 70
     * characters comes back as its first 64.
     */
    public static final Option<RedstoneTableClientConfig, String> PERSISTED_RECIPE_SEARCH = new Option<>(
            "persisted_recipe_search",
            "persistedRecipeSearch",
            List.of(),
            List.of(
                    "Remembers the last recipe search text used in the Redstone Table.",
                    "The search box restores this value the next time you open the table."
            ),
            stringType("Saved recipe search text.", "Leave this blank to reopen the table with an empty search box.", 64),
            RedstoneTableClientConfig.defaults().persistedRecipeSearch(),
            RedstoneTableClientConfig::persistedRecipeSearch,
            RedstoneTableClientConfig::withPersistedRecipeSearch
    );

    /**
     * An exact token match against configValue wins first. Only when that fails is the lowercased
     * text handed to tryParseConfigValue as a fallback parser.
     */
    public static final Option<RedstoneTableServerConfig, CraftResultDeliveryMode> CRAFT_RESULT_DELIVERY_MODE = new Option<>(
            "craft_result_delivery_mode",
            "craftResultDeliveryMode",
            List.of(),
            List.of(
                    "Controls where crafted items are delivered after a craft completes.",
                    "Contextual picks the first destination that can accept the full crafted batch.",
                    "This setting is authoritative on the server and affects every player using the table."
            ),
            enumType(
                    CraftResultDeliveryMode.class,
                    CraftResultDeliveryMode::configValue,
                    CraftResultDeliveryMode::description,
                    CraftResultDeliveryMode::tryParseConfigValue
            ),
            RedstoneTableServerConfig.defaults().craftResultDeliveryMode(),
            RedstoneTableServerConfig::craftResultDeliveryMode,
            RedstoneTableServerConfig::withCraftResultDeliveryMode
    );

    /**
     * The primary key was renamed but the legacy key still resolves.
     * Section.option("hopper_output_routing_mode") returns this option, and the aliases turn the
     * old mode strings into booleans: "below_hopper_then_storage_then_player" parses to true and
     * "storage_then_player" parses to false.
     */
    public static final Option<RedstoneTableServerConfig, Boolean> ALLOW_HOPPER_ROUTING = new Option<>(
            "allow_hopper_routing",
            "hopperOutputRoutingMode",
            List.of("hopper_output_routing_mode"),
            List.of(
                    "Controls whether contextual craft result delivery considers a hopper below the table.",
                    "When enabled, contextual delivery will try routing the full crafted batch into the hopper below first.",
                    "Bottom hoppers never extract the storage inventory directly on either setting."
            ),
            booleanType(
                    "Contextual delivery may route the full crafted result into the hopper below when it fits there.",
                    "Contextual delivery ignores hoppers below the table. Hoppers below the table will do nothing.",
                    List.of("below_hopper_then_storage_then_player"),
                    List.of("storage_then_player")
            ),
            RedstoneTableServerConfig.defaults().allowHopperRouting(),
            RedstoneTableServerConfig::allowHopperRouting,
            RedstoneTableServerConfig::withAllowHopperRouting
    );

    public static final Option<RedstoneTableServerConfig, Boolean> ALLOW_QUARTZ_BLOCK_UNCRAFTING = new Option<>(
            "allow_quartz_block_uncrafting",
            "allowQuartzBlockUncrafting",
            List.of(),
            List.of(
                    "Controls whether quartz blocks may be broken back down into quartz through hidden prep recipes.",
                    "Enabled by default for Redstone Table prep crafting, even though vanilla Minecraft does not normally allow quartz blocks to be uncrafted."
            ),
            booleanType(
                    "Allow quartz_block to be converted back into quartz for background prep crafting.",
                    "Keep quartz blocks as a one-way crafted form."
            ),
            RedstoneTableServerConfig.defaults().allowQuartzBlockUncrafting(),
            RedstoneTableServerConfig::allowQuartzBlockUncrafting,
            RedstoneTableServerConfig::withAllowQuartzBlockUncrafting
    );

    public static final Option<RedstoneTableServerConfig, Boolean> ALLOW_WOOL_TO_STRING_CONVERSION = new Option<>(
            "allow_wool_to_string_conversion",
            "allowWoolToStringConversion",
            List.of(),
            List.of(
                    "Controls whether wool may be broken back down into string through hidden prep recipes.",
                    "Any wool matching the vanilla wool tag can be converted when this is enabled."
            ),
            booleanType(
                    "Allow wool to be converted into string for background prep crafting.",
                    "Do not allow wool to be broken back down into string."
            ),
            RedstoneTableServerConfig.defaults().allowWoolToStringConversion(),
            RedstoneTableServerConfig::allowWoolToStringConversion,
            RedstoneTableServerConfig::withAllowWoolToStringConversion
    );

    public static final Option<RedstoneTableServerConfig, Boolean> ALLOW_UNKNOWN_LOGS_TO_OAK_PLANKS = new Option<>(
            "allow_unknown_logs_to_oak_planks",
            "allowUnknownLogsToOakPlanks",
            List.of(),
            List.of(
                    "Controls whether logs without a dedicated plank prep recipe may fall back to oak planks.",
                    "This is intended as a last-resort compatibility path for modded log types that are only tagged as generic logs."
            ),
            booleanType(
                    "Allow generic logs to fall back to oak planks when no more specific prep recipe can satisfy the craft.",
                    "Only allow logs with dedicated prep recipes to become planks."
            ),
            RedstoneTableServerConfig.defaults().allowUnknownLogsToOakPlanks(),
            RedstoneTableServerConfig::allowUnknownLogsToOakPlanks,
            RedstoneTableServerConfig::withAllowUnknownLogsToOakPlanks
    );

    public static final Option<RedstoneTableServerConfig, Boolean> ALLOW_STONE_TO_COBBLESTONE_CONVERSION = new Option<>(
            "allow_stone_to_cobblestone_conversion",
            "allowStoneToCobblestoneConversion",
            List.of(),
            List.of(
                    "Controls whether stone may be converted back into cobblestone through hidden prep recipes.",
                    "Enabled by default so Redstone Table background crafting can treat stored stone as a fallback cobblestone source."
            ),
            booleanType(
                    "Allow stone to be converted into cobblestone for background prep crafting.",
                    "Do not allow stone to be broken back down into cobblestone."
            ),
            RedstoneTableServerConfig.defaults().allowStoneToCobblestoneConversion(),
            RedstoneTableServerConfig::allowStoneToCobblestoneConversion,
            RedstoneTableServerConfig::withAllowStoneToCobblestoneConversion
    );

    /**
     * The trailing true sets requiresRestart, so this option's record reports that a change needs
     * a restart.
     */
    public static final Option<RedstoneTableServerConfig, Boolean> ENABLE_REDSTONER_PROFESSION = new Option<>(
            "enable_redstoner_profession",
            "enableRedstonerProfession",
            List.of(),
            List.of(
                    "Controls whether the Redstoner profession and workstation are loaded at startup.",
                    "When enabled, unemployed villagers can claim the Redstone Table and use Redstoner trades.",
                    "When disabled, villagers do not recognize the Redstone Table as a job site."
            ),
            booleanType(
                    "Allow villagers to become Redstoners and use the Redstone Table as their workstation.",
                    "Keep the Redstoner profession dormant so no new villagers can claim it."
            ),
            RedstoneTableServerConfig.defaults().enableRedstonerProfession(),
            RedstoneTableServerConfig::enableRedstonerProfession,
            RedstoneTableServerConfig::withEnableRedstonerProfession,
            true
    );

    /**
     * The trailing true marks this option as requiring a restart, the same as
     * ENABLE_REDSTONER_PROFESSION.
     */
    public static final Option<RedstoneTableServerConfig, Boolean> DISABLE_REDSTONER_PROFESSION_LOADING = new Option<>(
            "disable_redstoner_profession_loading",
            "disableRedstonerProfessionLoading",
            List.of(),
            List.of(
                    "Startup-only compatibility escape hatch for modpacks and performance-sensitive setups.",
                    "When enabled, the Redstoner POI, profession, workstation tag hooks, and trade registration are skipped entirely during startup.",
                    "This overrides enable_redstoner_profession until the game restarts.",
                    "If you use this in a modpack, keep it consistent on both the client and the server."
            ),
            booleanType(
                    "Skip loading all Redstoner profession registration hooks during startup.",
                    "Load the Redstoner profession normally during startup."
            ),
            RedstoneTableServerConfig.defaults().disableRedstonerProfessionLoading(),
            RedstoneTableServerConfig::disableRedstonerProfessionLoading,
            RedstoneTableServerConfig::withDisableRedstonerProfessionLoading,
            true
    );

    /**
     * The order of the option list is the order in which Section.option searches, and it is also
     * the order of choices seen by anything that iterates options.
     */
    public static final Section<RedstoneTableClientConfig> CLIENT = new Section<>(
            "client",
            "client.toml",
            "client.json",
            CLIENT_COMMAND_ROOT,
            List.of(
                    "Redstone Table client config.",
                    "These settings only affect this local game client.",
                    "Commands are available through /" + CLIENT_COMMAND_ROOT + " ..."
            ),
            RedstoneTableClientConfig::defaults,
            List.of(
                    VANILLA_UI_STYLE,
                    ONLY_CRAFTABLE_FILTER,
                    AUTO_FOCUS_SEARCH_BOX,
                    PERSISTED_RECIPE_SEARCH
            )
    );

    /**
     * Takes the server defaults through a Supplier, so every call to defaults().get() asks
     * RedstoneTableServerConfig for a fresh default object.
     */
    public static final Section<RedstoneTableServerConfig> SERVER = new Section<>(
            "server",
            "server.toml",
            "server.json",
            SERVER_COMMAND_ROOT,
            List.of(
                    "Redstone Table server config.",
                    "These settings affect gameplay and menu behavior for everyone connected to this server.",
                    "Commands are available through /" + SERVER_COMMAND_ROOT + " ..."
            ),
            RedstoneTableServerConfig::defaults,
            List.of(
                    CRAFT_RESULT_DELIVERY_MODE,
                    ALLOW_HOPPER_ROUTING,
                    ALLOW_QUARTZ_BLOCK_UNCRAFTING,
                    ALLOW_WOOL_TO_STRING_CONVERSION,
                    ALLOW_UNKNOWN_LOGS_TO_OAK_PLANKS,
                    ALLOW_STONE_TO_COBBLESTONE_CONVERSION,
                    ENABLE_REDSTONER_PROFESSION,
                    DISABLE_REDSTONER_PROFESSION_LOADING
            )
    );

    /**
     * Groups a config type C with its storage file names, command root and header comments, and
     * with the options that read and write C.
     */
    public record Section<C>(
            String name,
            String fileName,
            String legacyFileName,
            String commandRoot,
            List<String> headerComments,
            Supplier<C> defaults,
            List<Option<C, ?>> options
    ) {
        /**
         * List.copyOf takes an unmodifiable snapshot, so later changes to the caller's lists do
         * not reach the section. It also throws if either list is null or holds a null element.
         */
        public Section {
            Objects.requireNonNull(name, "name");
            Objects.requireNonNull(fileName, "fileName");
            Objects.requireNonNull(legacyFileName, "legacyFileName");
            Objects.requireNonNull(commandRoot, "commandRoot");
            headerComments = List.copyOf(headerComments);
            Objects.requireNonNull(defaults, "defaults");
            options = List.copyOf(options);
        }

        /**
         * A null or blank key never matches. Otherwise the match is exact and case-sensitive
         * against each option's primary and legacy TOML keys, and the first option in list order
         * wins if two options share a key.
         */
        public Optional<Option<C, ?>> option(String key) {
            if (key == null || key.isBlank()) {
                return Optional.empty();
            }

            return this.options.stream()
                    .filter(option -> option.allTomlKeys().stream().anyMatch(candidate -> candidate.equals(key)))
                    .findFirst();
        }
    }

    /**
     * Describes one setting. getter reads the value of type T from config C, and withValue returns
     * the config produced for a new value. requiresRestart is only carried on the record here.
     */
    public record Option<C, T>(
            String key,
            String legacyJsonKey,
            List<String> legacyTomlKeys,
            List<String> descriptionLines,
            ValueType<T> valueType,
            T defaultValue,
            Function<C, T> getter,
            BiFunction<C, T, C> withValue,
            boolean requiresRestart
    ) {
        /**
         * Convenience form for ordinary options, which sets requiresRestart to false.
         */
        public Option(
                String key,
                String legacyJsonKey,
                List<String> legacyTomlKeys,
                List<String> descriptionLines,
                ValueType<T> valueType,
                T defaultValue,
                Function<C, T> getter,
                BiFunction<C, T, C> withValue
        ) {
            this(key, legacyJsonKey, legacyTomlKeys, descriptionLines, valueType, defaultValue, getter, withValue, false);
        }

        /**
         * Rejects a null defaultValue and null functions when the option is built. The two key
         * lists are copied into unmodifiable lists, and that copy throws on a null list.
         */
        public Option {
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(legacyJsonKey, "legacyJsonKey");
            legacyTomlKeys = List.copyOf(legacyTomlKeys);
            descriptionLines = List.copyOf(descriptionLines);
            Objects.requireNonNull(valueType, "valueType");
            Objects.requireNonNull(defaultValue, "defaultValue");
            Objects.requireNonNull(getter, "getter");
            Objects.requireNonNull(withValue, "withValue");
        }

        public List<String> allTomlKeys() {
            // Primary key first, then legacy keys, without duplicates.
            LinkedHashMap<String, Boolean> keys = new LinkedHashMap<>();
            // The primary key goes in first, so it keeps the first position even if a legacy list
            // repeats it.
            keys.put(this.key, Boolean.TRUE);
            for (String legacyTomlKey : this.legacyTomlKeys) {
                keys.put(legacyTomlKey, Boolean.TRUE);
            }
            return List.copyOf(keys.keySet());
        }

        public T get(C config) {
            return this.getter.apply(config);
        }

        /**
         * Delegates to withValue and returns its result. Callers must use the returned config
         * instead of assuming the argument changed.
         */
        public C apply(C config, T value) {
            return this.withValue.apply(config, value);
        }

        /**
         * Builds usage text from the primary key only. For example, ALLOW_HOPPER_ROUTING in SERVER
         * gives "/redstonetableconfig allow_hopper_routing <true|false>", and
         * PERSISTED_RECIPE_SEARCH in CLIENT gives "/redstonetableclientconfig
         * persisted_recipe_search <text>".
         */
        public String commandUsage(Section<C> section) {
            StringBuilder usage = new StringBuilder("/").append(section.commandRoot()).append(' ');
            usage.append(this.key).append(' ').append(this.valueType.commandArgumentHint());
            return usage.toString();
        }

        public String optionsSummary() {
            return this.valueType.optionsSummary();
        }

        /**
         * Matches the canonical choice tokens ignoring case, so "TRUE" finds the true choice.
         * Boolean aliases are not choices, so "storage_then_player" returns empty here even though
         * parseToml accepts it. String options have no choices and always return empty.
         */
        public Optional<ValueChoice<T>> choiceForToken(String token) {
            if (token == null || token.isBlank()) {
                return Optional.empty();
            }

            return this.valueType.choices().stream()
                    .filter(choice -> choice.token().equalsIgnoreCase(token))
                    .findFirst();
        }

        /**
         * Compares with Objects.equals, so a null value simply finds no choice and does not throw
         * here.
         */
        public Optional<ValueChoice<T>> choiceForValue(T value) {
            return this.valueType.choices().stream()
                    .filter(choice -> Objects.equals(choice.value(), value))
                    .findFirst();
        }

        /**
         * Falls back to the value type's display text when no choice matches. A string option
         * therefore yields the text itself, or "(blank)" for an empty value.
         */
        public String tokenForValue(T value) {
            return this.choiceForValue(value)
                    .map(ValueChoice::token)
                    .orElseGet(() -> this.valueType.display(value));
        }
    }

    /**
     * Converts between a setting's typed value and its text forms. It reads TOML scalars and
     * legacy JSON elements, writes TOML literals and display text, and lists the fixed choices
     * that commands can offer.
     */
    public interface ValueType<T> {
        Optional<T> parseToml(String rawValue);

        Optional<T> parseLegacyJson(JsonElement jsonElement);

        String formatToml(T value);

        String display(T value);

        List<ValueChoice<T>> choices();

        /**
         * Joins the choice tokens, so a boolean type gives "<true|false>". A type with no choices
         * would give "<>", which is why stringType overrides this.
         */
        default String commandArgumentHint() {
            return "<" + this.choices().stream().map(ValueChoice::token).collect(Collectors.joining("|")) + ">";
        }

        default String optionsSummary() {
            return this.choices().stream().map(ValueChoice::token).collect(Collectors.joining(", "));
        }

        /**
         * Fallback wording for value types without fixed choices. stringType replaces it with its
         * own blank and value descriptions.
         */
        default String emptyOptionsDescription() {
            return "free-form value";
        }
    }

    /**
     * All three parts are required, and a null token, value or description throws when the choice
     * is built.
     */
    public record ValueChoice<T>(String token, T value, String description) {
        public ValueChoice {
            token = Objects.requireNonNull(token, "token");
            value = Objects.requireNonNull(value, "value");
            description = Objects.requireNonNull(description, "description");
        }
    }

    /**
     * Only the canonical "true" and "false" are accepted, with no extra alias spellings.
     */
    public static ValueType<Boolean> booleanType(
            String trueDescription,
            String falseDescription
    ) {
        return booleanType(trueDescription, falseDescription, List.of(), List.of());
    }

    public static ValueType<Boolean> booleanType(
            String trueDescription,
            String falseDescription,
            List<String> trueAliases,
            List<String> falseAliases
    ) {
        // The choices hold only the canonical tokens. Aliases are recognized by parseToml but
        // never offered as choices or shown in hints.
        List<ValueChoice<Boolean>> choices = List.of(
                new ValueChoice<>("true", Boolean.TRUE, trueDescription),
                new ValueChoice<>("false", Boolean.FALSE, falseDescription)
        );

        // Aliases are lowercased once here because parseToml lowercases its input before
        // comparing, which makes alias matching case-insensitive.
        List<String> normalizedTrueAliases = trueAliases.stream()
                .map(alias -> alias.toLowerCase(Locale.ROOT))
                .toList();
        List<String> normalizedFalseAliases = falseAliases.stream()
                .map(alias -> alias.toLowerCase(Locale.ROOT))
                .toList();

        return new ValueType<>() {
            @Override
            public Optional<Boolean> parseToml(String rawValue) {
                // normalizeScalar turns null into "", so no null check is needed. Empty or unknown
                // text falls through every test below and returns empty.
                String normalized = normalizeScalar(rawValue).toLowerCase(Locale.ROOT);
                // The canonical words are checked before the alias lists, so an alias list that
                // contains "true" or "false" cannot change their meaning.
                if ("true".equals(normalized)) {
                    return Optional.of(true);
                }
                if ("false".equals(normalized)) {
                    return Optional.of(false);
                }
                if (normalizedTrueAliases.contains(normalized)) {
                    return Optional.of(true);
                }
                if (normalizedFalseAliases.contains(normalized)) {
                    return Optional.of(false);
                }
                return Optional.empty();
            }

            @Override
            public Optional<Boolean> parseLegacyJson(JsonElement jsonElement) {
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    return Optional.empty();
                }
                // A JSON boolean is taken as is. Any other element is read through getAsString and
                // parsed like TOML text, so the JSON string "TRUE" or an alias also parses.
                if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isBoolean()) {
                    return Optional.of(jsonElement.getAsBoolean());
                }
                return parseToml(jsonElement.getAsString());
            }

            @Override
            public String formatToml(Boolean value) {
                // A null value is written as "false" rather than failing.
                return Boolean.toString(Boolean.TRUE.equals(value));
            }

            @Override
            public String display(Boolean value) {
                return Boolean.toString(Boolean.TRUE.equals(value));
            }

            @Override
            public List<ValueChoice<Boolean>> choices() {
                return choices;
            }
        };
    }

    public static <E extends Enum<E>> ValueType<E> enumType(
            Class<E> enumClass,
            Function<E, String> tokenGetter,
            Function<E, String> descriptionGetter
    ) {
        return enumType(enumClass, tokenGetter, descriptionGetter, rawValue -> Optional.empty());
    }

    public static <E extends Enum<E>> ValueType<E> enumType(
            Class<E> enumClass,
            Function<E, String> tokenGetter,
            Function<E, String> descriptionGetter,
            Function<String, Optional<E>> additionalParser
    ) {
        Objects.requireNonNull(enumClass, "enumClass");
        Objects.requireNonNull(tokenGetter, "tokenGetter");
        Objects.requireNonNull(descriptionGetter, "descriptionGetter");
        Objects.requireNonNull(additionalParser, "additionalParser");

        // getEnumConstants returns the constants in declaration order, and that order sets the
        // order of the choices and of the hint tokens.
        List<ValueChoice<E>> choices = Arrays.stream(enumClass.getEnumConstants())
                .map(value -> new ValueChoice<>(tokenGetter.apply(value), value, descriptionGetter.apply(value)))
                .toList();
        // Keys are lowercased for case-insensitive lookup. If two constants have tokens that
        // differ only in case, the later constant replaces the earlier one.
        Map<String, E> byToken = new LinkedHashMap<>();
        for (ValueChoice<E> choice : choices) {
            byToken.put(choice.token().toLowerCase(Locale.ROOT), choice.value());
        }

        return new ValueType<>() {
            @Override
            public Optional<E> parseToml(String rawValue) {
                if (rawValue == null) {
                    return Optional.empty();
                }

                String normalized = normalizeScalar(rawValue).toLowerCase(Locale.ROOT);
                E direct = byToken.get(normalized);
                if (direct != null) {
                    return Optional.of(direct);
                }
                // The fallback parser receives text that is already unquoted and lowercased. The
                // three-argument overload passes a parser that always returns empty.
                return additionalParser.apply(normalized);
            }

            @Override
            public Optional<E> parseLegacyJson(JsonElement jsonElement) {
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    return Optional.empty();
                }
                return parseToml(jsonElement.getAsString());
            }

            @Override
            public String formatToml(E value) {
                // Writes the token wrapped in double quotes without escaping it. normalizeScalar
                // removes those quotes again when the value is parsed.
                return "\"" + tokenGetter.apply(value) + "\"";
            }

            @Override
            public String display(E value) {
                return tokenGetter.apply(value);
            }

            @Override
            public List<ValueChoice<E>> choices() {
                return choices;
            }
        };
    }

    /**
     * Accepts any text up to maxLength characters and has no fixed choices. Command hints and
     * summaries therefore come from the overrides below instead of the choice list.
     */
    public static ValueType<String> stringType(String valueDescription, String blankDescription, int maxLength) {
        return new ValueType<>() {
            @Override
            public Optional<String> parseToml(String rawValue) {
                // The result is never empty, because null or blank input becomes "". The limit
                // applies after the text is unquoted and unescaped, so a 70-character search
                // becomes its first 64 characters.
                String normalized = normalizeScalar(rawValue);
                if (normalized.length() > maxLength) {
                    normalized = normalized.substring(0, maxLength);
                }
                return Optional.of(normalized);
            }

            @Override
            public Optional<String> parseLegacyJson(JsonElement jsonElement) {
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    return Optional.empty();
                }
                return parseToml(jsonElement.getAsString());
            }

            @Override
            public String formatToml(String value) {
                // Backslashes must be doubled before quotes are escaped, or the backslash added
                // before each quote would be doubled too. For example, a"b\ becomes "a\"b\\", and
                // normalizeScalar turns that back into a"b\.
                String escaped = (value == null ? "" : value)
                        .replace("\\", "\\\\")
                        .replace("\"", "\\\"");
                return "\"" + escaped + "\"";
            }

            @Override
            public String display(String value) {
                // Null and empty strings both display as "(blank)".
                return value == null || value.isEmpty() ? "(blank)" : value;
            }

            @Override
            public List<ValueChoice<String>> choices() {
                return List.of();
            }

            @Override
            public String commandArgumentHint() {
                return "<text>";
            }

            @Override
            public String optionsSummary() {
                return "free-form text";
            }

            @Override
            public String emptyOptionsDescription() {
                // Joins the blank-value description and the value description with a single space,
                // in that order.
                return blankDescription + " " + valueDescription;
            }
        };
    }

    // Trims the value and, if it is wrapped in double quotes, strips them and resolves backslash escapes.
    private static String normalizeScalar(String rawValue) {
        String normalized = rawValue == null ? "" : rawValue.trim();
        // The length check stops a lone quote character from counting as both the opening and the
        // closing quote.
        if (normalized.length() >= 2 && normalized.startsWith("\"") && normalized.endsWith("\"")) {
            String quoted = normalized.substring(1, normalized.length() - 1);
            StringBuilder unescaped = new StringBuilder(quoted.length());
            boolean escaped = false;
            for (int index = 0; index < quoted.length(); index++) {
                char character = quoted.charAt(index);
                // An escaped character is kept literally, so \" gives a quote and \\ gives a
                // backslash, but \n gives the letter n rather than a newline.
                if (escaped) {
                    unescaped.append(character);
                    escaped = false;
                    continue;
                }
                if (character == '\\') {
                    escaped = true;
                    continue;
                }
                unescaped.append(character);
            }
            // A trailing lone backslash has nothing to escape, so it is kept as a plain backslash.
            if (escaped) {
                unescaped.append('\\');
            }
            normalized = unescaped.toString();
        }
        // The second trim also drops spaces that were inside the quotes, so "  hi  " in quotes
        // parses to hi.
        return normalized.trim();
    }
}
