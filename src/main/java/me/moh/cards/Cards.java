/*
 * Bukkit plugin entry point that builds and connects every part of the card system when the server
 * enables it. onEnable first writes the default config, then creates the two storages, then the
 * AbilityManager, whose constructor reads getStorage() and so depends on that order. It registers
 * each card with the manager, sets up recipes, binds each command name to its executor and
 * registers the event listeners. The getters at the end hand these shared objects to other
 * classes, which see null for any field that onEnable has not yet assigned.
 */
package me.moh.cards;

import me.moh.cards.ability.AbilityCommand;
import me.moh.cards.ability.AbilityListener;
import me.moh.cards.ability.AbilityManager;
import me.moh.cards.ability.AbilityOffhandListener;
import me.moh.cards.ability.CardDeathListener;
import me.moh.cards.ability.CardGrantCommand;
import me.moh.cards.ability.CardListener;
import me.moh.cards.ability.CardOwnershipListener;
import me.moh.cards.ability.CardTabCompleter;
import me.moh.cards.ability.CardsClientCommand;
import me.moh.cards.ability.CardsCommand;
import me.moh.cards.ability.GiveAllRandomCommand;
import me.moh.cards.ability.GiveAresCommand;
import me.moh.cards.ability.GiveChronosCommand;
import me.moh.cards.ability.GiveGlitchCommand;
import me.moh.cards.ability.GiveGojoCommand;
import me.moh.cards.ability.GiveGravityCommand;
import me.moh.cards.ability.GiveHadesCommand;
import me.moh.cards.ability.GiveHasteCommand;
import me.moh.cards.ability.GiveHealthCommand;
import me.moh.cards.ability.GiveHermesCommand;
import me.moh.cards.ability.GivePoseidonCommand;
import me.moh.cards.ability.GiveTimeCommand;
import me.moh.cards.ability.GiveWardenCommand;
import me.moh.cards.ability.GiveWitherCommand;
import me.moh.cards.ability.GiveZeusCommand;
import me.moh.cards.ability.TrustCommand;
import me.moh.cards.ability.UntrustCommand;
import me.moh.cards.ability.WithdrawCommand;
import me.moh.cards.card.impl.AresCard;
import me.moh.cards.card.impl.ChronosCard;
import me.moh.cards.card.impl.GlitchCard;
import me.moh.cards.card.impl.GojoCard;
import me.moh.cards.card.impl.GravityCard;
import me.moh.cards.card.impl.HadesCard;
import me.moh.cards.card.impl.HasteCard;
import me.moh.cards.card.impl.HealthCard;
import me.moh.cards.card.impl.HermesCard;
import me.moh.cards.card.impl.PoseidonCard;
import me.moh.cards.card.impl.TimeCard;
import me.moh.cards.card.impl.WardenCard;
import me.moh.cards.card.impl.WitherCard;
import me.moh.cards.card.impl.ZeusCard;
import me.moh.cards.command.ReloadCardsConfigCommand;
import me.moh.cards.gui.CardRecipeBrowserCommand;
import me.moh.cards.recipe.CardCraftListener;
import me.moh.cards.recipe.RecipeManager;
import me.moh.cards.storage.CardOwnershipStorage;
import me.moh.cards.storage.PlayerCardStorage;

import org.bukkit.plugin.java.JavaPlugin;

public final class Cards extends JavaPlugin {

    /**
     * Created in onEnable and handed to most commands and listeners, so they all share one set of
     * equipped slots, cooldowns and trust entries.
     */
    private AbilityManager abilityManager;
    /**
     * Must be assigned before the AbilityManager is constructed, because that constructor reads it
     * through getStorage().
     */
    private PlayerCardStorage storage;
    /**
     * Kept in a field so the same registered listener instance can be returned by
     * getCraftListener.
     */
    private CardCraftListener craftListener;
    private RecipeManager recipeManager;
    private CardOwnershipStorage ownershipStorage;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only if no file is there yet, so a
        // server's edited copy is left as it is.
        saveDefaultConfig();
        this.storage = new PlayerCardStorage(this);
        this.ownershipStorage = new CardOwnershipStorage(this);

        // The AbilityManager constructor casts this plugin to Cards, reads getStorage() and starts
        // its per-tick action bar timer, so the timer runs from this point on.
        abilityManager = new AbilityManager(this);
        getServer().getPluginManager().registerEvents(new CardDeathListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new CardDeathListener.PlayerJoinListener(abilityManager), this);



        // Cards
        abilityManager.registerCard(new ZeusCard(this));
        // Cards built with the manager as well as the plugin have access to shared state such as
        // slots, passive tasks and trust.
        abilityManager.registerCard(new WitherCard(this, abilityManager));
        abilityManager.registerCard(new HadesCard(this, abilityManager));
        abilityManager.registerCard(new PoseidonCard(this));
        abilityManager.registerCard(new HermesCard(this));
        abilityManager.registerCard(new AresCard(this));
        abilityManager.registerCard(new HealthCard(this));
        abilityManager.registerCard(new WardenCard(this, abilityManager));
        abilityManager.registerCard(new GravityCard(this, abilityManager));
        abilityManager.registerCard(new ChronosCard(this, abilityManager));
        abilityManager.registerCard(new TimeCard(this, abilityManager));
        abilityManager.registerCard(new GojoCard(this));
        abilityManager.registerCard(new GlitchCard(this));
        getServer().getPluginManager().registerEvents(new CardOwnershipListener(this, abilityManager), this);


        // Held in a local so the same instance can be registered as an event listener further
        // down, letting its card logic and its event handlers share state.
        HasteCard hasteCard = new HasteCard(this);
        abilityManager.registerCard(hasteCard);

        // Created after all fourteen registerCard calls, so any lookup through the manager made
        // while recipes are registered sees the full card registry.
        recipeManager = new RecipeManager(this, abilityManager);
        recipeManager.registerRecipes();
        craftListener = new CardCraftListener(abilityManager);

        // getCommand returns null for a name the plugin descriptor does not declare, so every
        // command name bound here must also be declared there.
        getCommand("card").setExecutor(new CardGrantCommand(this));
        getCommand("card").setTabCompleter(new CardTabCompleter(this));
        getCommand("ability").setExecutor(new AbilityCommand(abilityManager));
        getCommand("withdraw").setExecutor(new WithdrawCommand(abilityManager));
        getCommand("givehades").setExecutor(new GiveHadesCommand(abilityManager));
        getCommand("givezeus").setExecutor(new GiveZeusCommand(abilityManager));
        getCommand("givewither").setExecutor(new GiveWitherCommand(abilityManager));
        getCommand("giveposeidon").setExecutor(new GivePoseidonCommand(abilityManager));
        getCommand("givehermes").setExecutor(new GiveHermesCommand(abilityManager));
        getCommand("giveares").setExecutor(new GiveAresCommand(abilityManager));
        getCommand("givehealth").setExecutor(new GiveHealthCommand(abilityManager));
        getCommand("givehaste").setExecutor(new GiveHasteCommand(abilityManager));
        getCommand("ctrust").setExecutor(new TrustCommand(abilityManager));
        getCommand("cuntrust").setExecutor(new UntrustCommand(abilityManager));
        getCommand("givewarden").setExecutor(new GiveWardenCommand(abilityManager));
        getCommand("givechronos").setExecutor(new GiveChronosCommand(abilityManager));
        getCommand("givegravity").setExecutor(new GiveGravityCommand(abilityManager));
        getCommand("givetime").setExecutor(new GiveTimeCommand(abilityManager));
        getCommand("givegojo").setExecutor(new GiveGojoCommand(abilityManager));
        getCommand("giveglitch").setExecutor(new GiveGlitchCommand(abilityManager));
        getCommand("cards").setExecutor(new CardsCommand(abilityManager));
        getCommand("cardsclient").setExecutor(new CardsClientCommand(abilityManager));
        getCommand("giveallrandom").setExecutor(new GiveAllRandomCommand(abilityManager));
        getCommand("cardsreload").setExecutor(new ReloadCardsConfigCommand(this));
        // One instance is both the executor for /cardrecipes and a registered listener, so state
        // set up by the command is visible to its event handlers.
        CardRecipeBrowserCommand cardRecipeBrowserCommand = new CardRecipeBrowserCommand(this);
        getCommand("cardrecipes").setExecutor(cardRecipeBrowserCommand);
        getServer().getPluginManager().registerEvents(cardRecipeBrowserCommand, this);

        getServer().getPluginManager().registerEvents(new CardListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(hasteCard, this);
        getServer().getPluginManager().registerEvents(new AbilityListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(craftListener, this);
        getServer().getPluginManager().registerEvents(new AbilityOffhandListener(abilityManager), this);


    }

    public PlayerCardStorage getStorage() {
        return storage;
    }

    public AbilityManager getAbilityManager() {
        return abilityManager;
    }

    public CardCraftListener getCraftListener() {
        return craftListener;
    }

    public CardOwnershipStorage getOwnershipStorage() {
        return ownershipStorage;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
