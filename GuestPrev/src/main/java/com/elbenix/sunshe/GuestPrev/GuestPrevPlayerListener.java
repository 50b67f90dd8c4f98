/*
 * Enforces guest restrictions on a Bukkit server by answering player events: admission at login,
 * join and quit bookkeeping, block clicks, item pickup and drop, chat, movement, and the /gp or
 * /guestprev admin commands. Each handler asks the shared plugin object for its lists and settings
 * at the moment of the event, so a toggle made by one command (chat, access, freeze, mute) affects
 * the next event without any refresh. onPlayerJoin registers a player index and seeds
 * lastLocations, onPlayerMove updates that slot and sends refused moves back to it, and
 * onPlayerQuit shifts it out, so these three must keep this order for each player. Wall detection
 * and wall removal both treat type 7 blocks as wall material.
 */
package com.elbenix.sunshe.GuestPrev;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Carries no state beyond lastLocations; the authorized, banned, muted, frozen and infinite
 * status, the guest settings and the two wall-mode names are all read from plugin on each call.
 * onPlayerInteract, onPlayerPickupItem, onPlayerDropItem and onPlayerMove test the frozen status
 * at their end, so a frozen player is stopped even when every earlier check let the action
 * through.
 */
public class GuestPrevPlayerListener extends PlayerListener {

    /**
     * Last accepted position of each online player, stored at the slot that plugin.GetPlayerIndex
     * returns for that player. Every movement refusal in onPlayerMove sends the player back to
     * this slot. The array has 200 slots, so indices must stay within 0..199. onPlayerQuit drops
     * a player's slot.
     */
    Location[] lastLocations = new Location[200];
    /**
     * Static, so all instances share one reference and the most recent constructor call decides
     * it; every handler and helper below dereferences it, so it must be set before any event
     * reaches this listener.
     */
    public static GuestPrev plugin;
    /**
     * Only stores the plugin; lastLocations is created with the instance and starts with every
     * slot null.
     */
    public GuestPrevPlayerListener(GuestPrev instance) {
        plugin = instance;
    }

    /**
     * Runs four admission steps in order: the ban list, the guest refusal switch, the guest cap
     * and the reserved slots. Each refusal calls disallow with KICK_OTHER and its own message, and
     * a banned name skips the other steps entirely. Only the reserved-slot step ever calls allow,
     * and it does so after freeing a place by kicking the most recent guest.
     */
    @Override
    public void onPlayerLogin(PlayerLoginEvent event) {
        // Records whether a step has already refused the login. The cap and reserved-slot steps
        // read it, so a guest already refused by the refusal switch is not re-checked and keeps
        // the first message. The variable is local; the result set on the event is what the server
        // acts on.
        boolean canKick = false;
        // Matched by name before anything else, so a banned admin or authorized player is refused
        // as well, and with a fixed message rather than a configured one.
        if (plugin.isInBanned(event.getPlayer().getName())) {
            canKick = true;
            event.disallow(Result.KICK_OTHER, "You have been banned from the server");
        } else {
            Player player = event.getPlayer();
            // When guest refusal is on, only authorized players and admins pass this step; an
            // admin passes even when not on the authorized list.
            if (plugin.IsGuestsRefused()) {
                if (!plugin.isAuthorized(player) && !plugin.isAdmin(player)) {
                    // Every "+name" in the configured kick message becomes the joining name; for
                    // example "Guests closed, +name" sent to Guest1 reads "Guests closed, Guest1".
                    event.disallow(Result.KICK_OTHER, plugin.getKickMessage().replace("+name", player.getName()));
                    canKick = true;
                } else {
                    canKick = false;
                }
            }
            ///////////////////////////////////////////////////
            ////          MAX GUESTS PER LOGIN           /////
            ///////////////////////////////////////////////////
            if (!canKick && plugin.GetMaxGuests() > 0 && !plugin.isAuthorized(player)) {
                // A cap of zero or below disables this step, as the condition above requires
                // GetMaxGuests() above 0, and an authorized player logging in skips it. The
                // comparison is >=, so with a cap of 5 and GetCurrentGuests returning 5 the new
                // guest is refused unless it holds guestprev.bypass.maxguests.
                if (plugin.GetCurrentGuests() >= plugin.GetMaxGuests() && !plugin.HasPermissions(player, "guestprev.bypass.maxguests")) {
                    event.disallow(Result.KICK_OTHER, plugin.getMaxguestsMessage().replace("+name", player.getName()));
                    canKick = true;
                }
            }
            ///////////////////////////////////////////////////
            //////            RESERVED SLOTS            //////
            ///////////////////////////////////////////////////
            if (canKick || !plugin.IsSlotsReserved()) {
                // Entered when a refusal is already recorded or reservation is off. With
                // reservation off canKick is reset, but allow is not called here, so a refusal
                // already set on the event still applies.
                if (!plugin.IsSlotsReserved()) {
                    canKick = false;
                }
            } else if (plugin.getServer().getMaxPlayers() == plugin.GetPlayersConnected()) {
                // Server is full: free a slot for this login.
                String latestGuest = plugin.GetLatestGuestName();
                // The server counts as full only when getMaxPlayers equals GetPlayersConnected
                // exactly. The sentinel is compared ignoring case, and when no guest is found
                // nothing is changed, so the login keeps the result it already had.
                if (!latestGuest.equalsIgnoreCase("!NotFound")) {
                    // Kick latest guest.
                    plugin.getServer().getPlayer(latestGuest).kickPlayer("Connection Lost : Slot reserved");
                    // Console information
                    plugin.SendConsoleINFO(latestGuest + " lost connection: disconnect.quitting (Slot reserved)");
                    // Allow this login.
                    event.allow();
                    canKick = false;
                }
            } else {
                canKick = false;
            }
        }
    }

    /**
     * Runs on every join: a non-authorized player triggers SendJoinNotify, every player gets an
     * index and a starting return point, and, when player logging is on, the stored entry is
     * written. The entry holds two fields joined by ¬, the first join time and the latest activity
     * time, both taken from plugin.now().
     */
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (player != null) {
            if (!plugin.isAuthorized(player)) {
                plugin.SendJoinNotify(player);
            }
        }
        // Every player, authorized or not, must get an index here. onPlayerMove skips the wall and
        // door checks for players without one, and onPlayerQuit uses the index to drop the
        // lastLocations slot, which starts at the join position.
        plugin.addPlayerIndex(player.getName());
        // Must follow addPlayerIndex, since GetPlayerIndex only returns a slot for a registered
        // name. Seeding the slot with the join position gives onPlayerMove a place to send the
        // player back to before any move has been accepted.
        lastLocations[plugin.GetPlayerIndex(player.getName())] = player.getLocation();
        // Enable this case for player log
        if(plugin.IsLogPlayers()) {
            // An empty entry means no record yet, so both fields get the current time; for example
            // a first join at time T stores "T¬T".
            if(plugin.GetUserContente(player.getName()).length() == 0) {
                plugin.WriteUserContente(player.getName(), plugin.now() + "¬" + plugin.now());
            } else {
                String logs = "";
                if((logs = plugin.GetUserContente(player.getName())).length() >= 0) {
                    String[] log = logs.split("¬");
                    // Keeps field 0 and replaces field 1, so an entry "T1¬T2" becomes "T1¬T3" when
                    // the player joins again at T3. Only the text before the first ¬ survives as
                    // the first-join field.
                    plugin.WriteUserContente(player.getName(), log[0] + "¬" + plugin.now());
                }
            }
        }
    }

    /**
     * Closes a session in three steps: refresh the log entry's latest activity, end infinite mode,
     * and release the player's index and return point. The log is only updated when an entry
     * already exists, unlike onPlayerJoin, which creates one.
     */
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Enable this case for players log
        if(plugin.IsLogPlayers()) {
            String logs = "";
            // Reading the entry and testing its length in one expression means a player with no
            // entry, for instance one who joined while logging was off, gets no entry created on
            // leaving.
            if((logs = plugin.GetUserContente(player.getName())).length() > 0) {
                String[] log = logs.split("¬");
                plugin.WriteUserContente(player.getName(), log[0] +
                              "¬" + plugin.now());
            }
        }
        // Infinite mode is removed on leaving, so a player who rejoins starts with it off and must
        // toggle it again with /gp infinite.
        if(plugin.isInfinite(player.getName())) {
            plugin.removePlayerInfinite(player.getName());
        }
        // The index is read before removePlayerIndex runs, because the name can no longer be
        // mapped to a slot afterwards. The later slots move down one, as the later index entries
        // do, so every player keeps their own position.
        int index = plugin.GetPlayerIndex(player.getName());
        if (index >= 0) {
            // With 200 slots and index 3, this copies the 196 entries from slots 4 to 199 down
            // into slots 3 to 198; slot 199 keeps the value it had. The -1 returned for an unknown
            // name is excluded by the test above, which keeps the copy's offsets in range.
            System.arraycopy(lastLocations, index + 1, lastLocations, index, lastLocations.length - index - 1);
            plugin.removePlayerIndex(player.getName());
        }
    }

    /**
     * Ignores clicks that hit no block, including the frozen check below. For a block click it
     * runs, in order: item clearing and wall removal on right-clicks, the guest interaction rules,
     * and the freeze. Each later step can cancel the event, and none of them uncancels it.
     */
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getClickedBlock() == null) {
        } else {
            Block clicked = event.getClickedBlock();
            // WALLS, EXPERIMENTAL
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                if (player != null && !plugin.isAuthorized(player) && !plugin.AllowItemHandling(player)) {
                    // Setting the held item to null empties the guest's hand on every right-click
                    // on a block, before the interaction rules below are weighed.
                    player.setItemInHand(null);
                }
                // Remove virtual wall
                if (player != null && plugin.isAdmin(player)) {
                    // Removal mode is armed by "/gp unwall", which stores the admin's name in
                    // PlayerRemovingWall. Only that admin's next right-click on a block is used, and
                    // the name comparison ignores case.
                    if (plugin.PlayerRemovingWall.equalsIgnoreCase(player.getName())) {
                        // Cleared before the block type is checked, so a click on a non-wall block
                        // also ends removal mode and the admin has to run /gp unwall again.
                        plugin.PlayerRemovingWall = "";
                        // Remove 'surrounding wall'
                        if (clicked.getTypeId() == 7) {
                            // Type 7 is what this listener treats as wall material, here and in
                            // IsOnWall and RemoveWall.
                            RemoveWall(clicked, player.getWorld());
                            player.sendMessage("Â§3GuestPrev Notify:");
                            player.sendMessage("Â§aWall(s) successfully removed.");
                        } else {
                            player.sendMessage("Â§3GuestPrev Notify:");
                            player.sendMessage("Â§cNot wall found here, canceled.");
                        }
                    }
                }
            }

            // Guest rules, applied to right and left clicks alike. CanWorkbench picks one of two
            // branches: with it on, type 58 is always allowed and every other type goes to
            // CheckBlockInteract; with it off, CheckBlockInteract alone decides.
            if (player != null && !plugin.isAuthorized(player)) {

                // Applies to any click, not only right-clicks, so a guest without item handling
                // also loses the held item on a left-click.
                if (!plugin.AllowItemHandling(player)) {
                    player.setItemInHand(null);
                }
                if (plugin.CanWorkbench()) {
                    if (clicked.getTypeId() == 58 || plugin.CheckBlockInteract(player, clicked)) {
                    } else {
                        // A refusal is announced only for blocks that BlockIsInteractable lists,
                        // minus types 70 and 72. For example a refused click on type 54 sends
                        // SendPrevNotify and cancels, while a refused click on type 70, or on a
                        // type the list lacks, cancels without a message.
                        if (!(clicked.getTypeId() == 70 || clicked.getTypeId() == 72 || !BlockIsInteractable(clicked))) {
                            plugin.SendPrevNotify(player);
                        }
                        // In this branch every refused click is cancelled, left or right.
                        event.setCancelled(true);
                    }
                } else {
                    if (plugin.CheckBlockInteract(player, clicked)) {
                    } else {
                        if (!(clicked.getTypeId() == 70 || clicked.getTypeId() == 72 || !BlockIsInteractable(clicked))) {
                            plugin.SendPrevNotify(player);
                        }
                        // Without CanWorkbench a refused left-click is not cancelled; only the
                        // notification above may be sent for it. Right-clicks and other actions
                        // are cancelled.
                        if (!(event.getAction() == Action.LEFT_CLICK_BLOCK)) {
                            event.setCancelled(true);
                        }
                    }

                }
            }
            if (player != null) {
                // Checked last, so a frozen player's block click is cancelled even when the rules
                // above allowed it; admins and authorized players are included.
                if (plugin.isFrozed(player.getName())) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Guests may pick up only items whose type passes isAllowedId. A refused pickup is cancelled
     * and also empties the guest's hand. The frozen check after it stops pickups by any player,
     * whatever their status.
     */
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        Item item = event.getItem();
        if (player != null && !plugin.isAuthorized(player)) {
            // isAllowedId is asked about the type of the item on the ground, not the one in hand.
            if (!plugin.isAllowedId(item.getItemStack().getTypeId())) {
                player.setItemInHand(null);
                event.setCancelled(true);
            }
        }
        if (player != null) {
            if (plugin.isFrozed(player.getName())) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Guests without item handling cannot drop items, and a refused drop also empties their hand.
     * The frozen check after it stops drops by any player.
     */
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (player != null && !plugin.isAuthorized(player)) {
            if (!plugin.AllowItemHandling(player)) {
                player.setItemInHand(null);
                event.setCancelled(true);
            }
        }
        if (player != null) {
            if (plugin.isFrozed(player.getName())) {
                event.setCancelled(true);
            }
        }
    }

    // Commands are handled through the preprocess event.
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // The preprocess event is passed where a PlayerChatEvent is expected, so command text goes
        // through the same parser as onPlayerCommand, with the full message including its leading
        // slash.
        onPlayerCommand(event);
    }

    /**
     * Parses the message, runs at most one /gp subcommand for an admin, then applies the freeze
     * and guest command rules. The subcommand tests are separate ifs, but split[1] can equal only
     * one name, so one branch runs. When AdvancedPermissions and PermissionsRunning are both true,
     * each subcommand except help, helpadmin and players also requires guestprev.advanced.<name>;
     * without it nothing is sent but the event is still cancelled.
     */
    @SuppressWarnings("deprecation")
    public void onPlayerCommand(PlayerChatEvent event) {
        // Splits on single spaces, so "/gp kick 3" yields three parts and a doubled space yields
        // an empty part; split[0] is the command word and split[1] the subcommand.
        String[] split = event.getMessage().split(" ");
        Player player = event.getPlayer();

        if (split[0].equalsIgnoreCase("/guestprev") || split[0].equalsIgnoreCase("/gp")) {
            // A bare /guestprev prints the version and is cancelled. A bare /gp matches nothing
            // here and, having no subcommand, skips the admin section, so it is left for the
            // server unless a rule at the end of this method cancels it.
            if (split.length == 1) {
                if (split[0].equalsIgnoreCase("/guestprev")) {
                    player.sendMessage("GuestPrev Â§3" + plugin.getMyVersion() + " Â§fRunning...");
                    event.setCancelled(true);
                }
            }
            if (player != null) {
                // Non-admins get no subcommand handling at all; their /gp commands are not
                // cancelled here and only the rules at the end of this method may stop them.
                if (plugin.isAdmin(player)) {
                    if (split.length > 1) {
                        // The help pages are open to every admin; no advanced permission node is
                        // checked for them.
                        if (split[1].equalsIgnoreCase("help")) {
                            player.sendMessage("Â§3GuestPrev Commands:");
                            player.sendMessage("/guestprev reload Â§7(Reloads the GuestPrev Permissions)");
                            player.sendMessage("/guestprev add [player] Â§7(Adds a player to it)");
                            player.sendMessage("/guestprev remove [player] Â§7(Removes a player from it)");
                            player.sendMessage("/guestprev kickguests [reason] Â§7(Reason is optional)");
                            player.sendMessage("/guestprev tell [message] Â§7(Sends a message to guests)");
                            player.sendMessage("/guestprev chat Â§7(Toggles chat availability)");
                            player.sendMessage("/guestprev access Â§7(Toggles the access server to guests)");
                            player.sendMessage("/guestprev wall Â§7(For making virtual walls)");
                            player.sendMessage("/guestprev unwall Â§7(Removes a virtual wall)");
                            player.sendMessage("/guestprev authorized Â§7(List authorized players)");
                            player.sendMessage("/guestprev players Â§7(List index of online players)");
                            player.sendMessage("/guestprev helpadmin Â§7(Admin Tools Help Page)");
                            event.setCancelled(true);
                        }
                        if (split[1].equalsIgnoreCase("helpadmin")) {
                            player.sendMessage("Â§3GuestPrev Admin Tools Commands:");
                            player.sendMessage("/guestprev (kick,ban,mute,froze) [player]");
                            player.sendMessage("/guestprev (unkick,unban,unmute,unfroze) [player]");
                            player.sendMessage("/guestprev banned Â§7(List banned players)");
                            player.sendMessage("/guestprev muted Â§7(List muted players)");
                            player.sendMessage("/guestprev frozen Â§7(List frozen players)");
                            player.sendMessage("/guestprev tpmeto Â§7(Teleports me to player)");
                            player.sendMessage("/guestprev tptome Â§7(Teleports player to me)");
                            player.sendMessage("/guestprev log [player]Â§7(Shows player log)");
                            event.setCancelled(true);
                        }

                        // Both branches run the same reload; the only difference is the
                        // guestprev.advanced.reload node demanded when advanced permissions are
                        // active. The reply depends only on the boolean from reloadSettings.
                        if (split[1].equalsIgnoreCase("reload")) {
                            // Both flags must be true for the node to be demanded; if either is
                            // false every admin may reload. The same pair of tests guards the
                            // other subcommands below.
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.reload")) {
                                    boolean success = plugin.reloadSettings();
                                    if (success) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aPermissions reloaded");
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not reload Permissions...");
                                    }

                                }
                            } else {
                                boolean success = plugin.reloadSettings();
                                if (success) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aPermissions reloaded");
                                } else {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cCould not reload Permissions...");
                                }

                            }
                            // Cancelled on every path, including when the advanced node is missing
                            // and no reply was sent, so the server does not go on to handle /gp
                            // reload itself.
                            event.setCancelled(true);

                        }

                        // Adds a player to the authorized list. The name typed is first resolved
                        // through GetIndexPlayerName: input of one or two characters must be an
                        // indexed position, and a longer name is added whether online or not.
                        if (split[1].equalsIgnoreCase("add")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.add")) {
                                    // Length 2 means only the command and subcommand were typed;
                                    // any words after split[2] are ignored.
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        // The sentinel is compared ignoring case, so any casing of
                                        // !notfound counts as a miss. GetIndexPlayerName is called
                                        // again for each use below rather than held in a variable,
                                        // so the name is resolved anew each time.
                                        if (!plugin.GetIndexPlayerName(split[2]).equalsIgnoreCase("!notfound")) {
                                            // Add player to the authorized list
                                            boolean success = plugin.addPlayerToAuthorized(plugin.GetIndexPlayerName(split[2]));
                                            if (success) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§a\" added");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not add player \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§c\"");
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not add player \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§c\"");
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    if (!plugin.GetIndexPlayerName(split[2]).equalsIgnoreCase("!notfound")) {
                                        // Add player to the authorized list
                                        boolean success = plugin.addPlayerToAuthorized(plugin.GetIndexPlayerName(split[2]));
                                        if (success) {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§aPlayer \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§a\" added");
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not add player \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§c\"");
                                        }

                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not add player \"Â§f" + plugin.GetIndexPlayerName(split[2]) + "Â§c\"");
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        // Unlike add, no sentinel check is made: whatever GetIndexPlayerName
                        // returns goes to removePlayerFromAuthorized, and its boolean alone picks
                        // the reply.
                        if (split[1].equalsIgnoreCase("remove")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.remove")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        // Remove player from the authorized list
                                        boolean success = plugin.removePlayerFromAuthorized(plugin.GetIndexPlayerName(split[2]));
                                        if (success) {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§aremoved");
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not remove player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    // Remove player from the authorized list
                                    boolean success = plugin.removePlayerFromAuthorized(plugin.GetIndexPlayerName(split[2]));
                                    if (success) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§aremoved");
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not remove player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        // Ban order: resolve the name, refuse a self-ban, add to the banned list,
                        // reply, then kick the target if it is online. An offline target stays
                        // banned and is stopped by the isInBanned check in onPlayerLogin at its
                        // next login.
                        if (split[1].equalsIgnoreCase("ban")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.ban")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        /////////////////////////////////////////////////////////////////////////////////////////// BAN PLAYER !
                                        if (!plugin.GetIndexPlayerName(split[2]).equalsIgnoreCase("!notfound")) {
                                            // The admin's own name is compared with the resolved
                                            // name ignoring case, so a name differing only in
                                            // letter case is still treated as the admin.
                                            if (!player.getName().equalsIgnoreCase(plugin.GetIndexPlayerName(split[2]))) {
                                                // Add player to the banned list
                                                boolean success = plugin.addPlayerToBanned(plugin.GetIndexPlayerName(split[2]));
                                                if (success) {
                                                    // Told before the kick, which renumbers the index.
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§ahas been banned");
                                                    // A non-negative GetPlayerIndex means the name was
                                                    // indexed at join and not yet removed at quit, which
                                                    // is what marks the target as online here.
                                                    if (plugin.GetPlayerIndex(plugin.GetIndexPlayerName(split[2])) >= 0) {
                                                        plugin.getServer().getPlayer(plugin.GetIndexPlayerName(split[2])).kickPlayer("You have been banned from the server");
                                                    }
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not ban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                                }

                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not ban self-player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not ban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                        }
                                        /////////////////////////////////////////////////////////////////////////////////////////// BAN PLAYER !
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    /////////////////////////////////////////////////////////////////////////////////////////// BAN PLAYER !
                                    if (!plugin.GetIndexPlayerName(split[2]).equalsIgnoreCase("!notfound")) {
                                        if (!player.getName().equalsIgnoreCase(plugin.GetIndexPlayerName(split[2]))) {
                                            // Add player to the banned list
                                            boolean success = plugin.addPlayerToBanned(plugin.GetIndexPlayerName(split[2]));
                                            if (success) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§ahas been banned");
                                                if (plugin.GetPlayerIndex(plugin.GetIndexPlayerName(split[2])) >= 0) {
                                                    plugin.getServer().getPlayer(plugin.GetIndexPlayerName(split[2])).kickPlayer("You have been banned from the server");
                                                }
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not ban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not ban self-player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                        }

                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not ban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                    }
                                    /////////////////////////////////////////////////////////////////////////////////////////// BAN PLAYER !
                                }
                            }
                            event.setCancelled(true);

                        }

                        // No sentinel or self check: the resolved name goes straight to
                        // removePlayerFromBanned, whose boolean picks the reply.
                        if (split[1].equalsIgnoreCase("unban")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.unban")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        // Remove player from the banned list
                                        boolean success = plugin.removePlayerFromBanned(plugin.GetIndexPlayerName(split[2]));
                                        if (success) {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§ahas been unbanned");
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not unban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    // Remove player from the banned list
                                    boolean success = plugin.removePlayerFromBanned(plugin.GetIndexPlayerName(split[2]));
                                    if (success) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(split[2]) + " Â§ahas been unbanned");
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not unban player Â§f" + plugin.GetIndexPlayerName(split[2]));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        // Kick, mute, unmute, froze, unfroze, tpmeto and tptome share one shape:
                        // resolve split[2] with GetIndexPlayerName, require the result to be
                        // indexed, refuse the admin's own name ignoring case, then act. A name
                        // that is not online therefore always gets the plain "Could not" reply.
                        if (split[1].equalsIgnoreCase("kick")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.kick")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        // content is the resolved name; -1 from GetPlayerIndex
                                        // means it is not online, and nothing is done to it.
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // The target is looked up through the server by the
                                                // resolved name, and the reply is sent after the
                                                // kick.
                                                plugin.getServer().getPlayer(content).kickPlayer("You have been kicked from the server");
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been kicked");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not kick self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not kick player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            plugin.getServer().getPlayer(content).kickPlayer("You have been kicked from the server");
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been kicked");
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not kick self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not kick player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("mute")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.mute")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // A false result from addMuted is reported as the
                                                // target being muted already. onPlayerChat cancels
                                                // every message from a name for which isMuted is
                                                // true, admins included.
                                                if (plugin.addMuted(content)) {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been muted");
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not mute already-player Â§f" + plugin.GetIndexPlayerName(content));
                                                }
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not mute self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not mute player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            if (plugin.addMuted(content)) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been muted");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not mute already-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not mute self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not mute player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("unmute")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.unmute")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // A target can only be unmuted while online, since
                                                // the index check above comes first.
                                                if (plugin.removeMuted(content)) {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been unmuted");
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not unmute already-player Â§f" + plugin.GetIndexPlayerName(content));
                                                }
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not unmute self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not unmute player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            if (plugin.removeMuted(content)) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been unmuted");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not unmute already-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not unmute self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }

                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not unmute player Â§f" + plugin.GetIndexPlayerName(content));
                                    }

                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("froze")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.froze")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // A frozen name is checked by onPlayerInteract,
                                                // onPlayerPickupItem, onPlayerDropItem,
                                                // onPlayerCommand and onPlayerMove, each of which
                                                // cancels its event for it.
                                                if (plugin.addFrozed(content)) {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been frozen");
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not froze already-player Â§f" + plugin.GetIndexPlayerName(content));
                                                }

                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not froze self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not froze player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            if (plugin.addFrozed(content)) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been frozen");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not froze already-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not froze self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not froze player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("unfroze")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.unfroze")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // As with unmute, unfreezing requires the target to
                                                // be online.
                                                if (plugin.removeFrozed(content)) {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been unfrozen");
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not unfroze already-player Â§f" + plugin.GetIndexPlayerName(content));
                                                }
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not unfroze self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not unfroze player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            if (plugin.removeFrozed(content)) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§aPlayer Â§f" + plugin.GetIndexPlayerName(content) + " Â§ahas been unfrozen");
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not unfroze already-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }

                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not unfroze self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not unfroze player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("tpmeto")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.tpmeto")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // Moves the admin to the target's current location;
                                                // success sends no reply.
                                                player.teleport(plugin.getServer().getPlayer(content).getLocation());
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not teleport to self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not teleport to player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            player.teleport(plugin.getServer().getPlayer(content).getLocation());
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not teleport to self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not teleport to player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("tptome")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.tptome")) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) != -1) {
                                            if (!player.getName().equalsIgnoreCase(content)) {
                                                // The reverse of tpmeto: the target is moved to the
                                                // admin's location, again with no reply on success.
                                                plugin.getServer().getPlayer(content).teleport(player.getLocation());
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not teleport self-player Â§f" + plugin.GetIndexPlayerName(content));
                                            }
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not teleport player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    }
                                }
                            } else {
                                if (split.length == 2) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                } else {
                                    String username = split[2];
                                    String content = plugin.GetIndexPlayerName(username);
                                    if (plugin.GetPlayerIndex(content) != -1) {
                                        if (!player.getName().equalsIgnoreCase(content)) {
                                            plugin.getServer().getPlayer(content).teleport(player.getLocation());
                                        } else {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cCould not teleport self-player Â§f" + plugin.GetIndexPlayerName(content));
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCould not teleport player Â§f" + plugin.GetIndexPlayerName(content));
                                    }
                                }
                            }
                            event.setCancelled(true);

                        }

                        // With no words after the subcommand, guests are kicked with the
                        // configured kick message as it stands; the "+name" replacement done at
                        // login is not applied here. Otherwise the remaining words form the
                        // reason.
                        if (split[1].equalsIgnoreCase("kickguests")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.kickguests")) {
                                    String reason = "";
                                    if (split.length == 2) {
                                        //Use default message
                                        String kickmessage = plugin.getKickMessage();
                                        plugin.KickGuests(kickmessage);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aGuests has been kicked with reason: Â§f" + kickmessage);
                                    } else {
                                        // Each word is added with a leading space and substring(1)
                                        // then drops the first one; for example "/gp kickguests
                                        // back soon" builds " back soon" and kicks with "back
                                        // soon".
                                        for (int i = 2; i < split.length; i++) {
                                            reason += " " + split[i];
                                        }
                                        // The test keeps substring(1) from running on a string
                                        // shorter than two characters; with at least one word
                                        // after the subcommand the reason starts with the space
                                        // added above.
                                        if (reason.length() >= 2) {
                                            reason = reason.substring(1);
                                        }
                                        plugin.KickGuests(reason);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aGuests has been kicked with reason: Â§f" + reason);
                                    }
                                }
                            } else {
                                String reason = "";
                                if (split.length == 2) {
                                    //Use default message
                                    String kickmessage = plugin.getKickMessage();
                                    plugin.KickGuests(kickmessage);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aGuests has been kicked with reason: Â§f" + kickmessage);
                                } else {
                                    for (int i = 2; i < split.length; i++) {
                                        reason += " " + split[i];
                                    }
                                    if (reason.length() >= 2) {
                                        reason = reason.substring(1);
                                    }
                                    plugin.KickGuests(reason);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aGuests has been kicked with reason: Â§f" + reason);
                                }
                            }
                            event.setCancelled(true);

                        }
                        
                        // Log view, available only when player logging is on. A target that is not
                        // online is read by the name as typed; an online target is read by its
                        // resolved name and its latest-activity field is stamped with
                        // plugin.now(). The lines shown come from the entry as read, so they show
                        // the activity time from before that stamp.
                        if (split[1].equalsIgnoreCase("log")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.log")) {
                                    if(plugin.IsLogPlayers()) {
                                        // The logging switch is tested before the argument count,
                                        // so with logging off even a complete command only gets
                                        // the not-activated reply.
                                        if (split.length == 2) {
                                            player.sendMessage("Â§3GuestPrev Notify:");
                                            player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                        } else {
                                            String username = split[2];
                                            String content = plugin.GetIndexPlayerName(username);
                                            // -1 means the resolved name has no index, that is,
                                            // the target is not online; the lookup then uses
                                            // split[2] as typed, not the resolved name.
                                            if (plugin.GetPlayerIndex(content) == -1) {
                                                String logs = "";
                                                if((logs = plugin.GetUserContente(username)).length() == 0) {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not show the log of player Â§f" + plugin.GetIndexPlayerName(username));
                                                } else {
                                                    // Field 0 is the first join and field 1 the latest
                                                    // activity, as written by onPlayerJoin and
                                                    // onPlayerQuit.
                                                    String[] log = logs.split("¬");
                                                    player.sendMessage("Â§3GuestPrev Notify: Â§7Player log of Â§f" + username);
                                                    player.sendMessage("Â§fFirst Join: Â§a" + log[0]);
                                                    player.sendMessage("Â§fLatest Activity: Â§a" + log[1]);
                                                }
                                            } else {
                                                String logs = "";
                                                // An online target without an entry gets the same
                                                // refusal as an unknown name.
                                                if((logs = plugin.GetUserContente(content)).length() > 0) {
                                                    String[] log = logs.split("¬");
                                                    // For example an entry "T1¬T2" is rewritten as
                                                    // "T1¬T3" at time T3, while the lines below still
                                                    // display T1 and T2.
                                                    plugin.WriteUserContente(content, log[0] + "¬" + plugin.now());
                                                    player.sendMessage("Â§3GuestPrev Notify: Â§7Player log of Â§f" + content);
                                                    player.sendMessage("Â§fFirst Join: Â§a" + log[0]);
                                                    player.sendMessage("Â§fLatest Activity: Â§a" + log[1]);
                                                } else {
                                                    player.sendMessage("Â§3GuestPrev Notify:");
                                                    player.sendMessage("Â§cCould not show the log of player Â§f" + content);
                                                }
                                            }
                                        }
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cLogPlayers are not activated.");
                                    }
                                }
                            } else {
                                if(plugin.IsLogPlayers()) {
                                    if (split.length == 2) {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fPlayer");
                                    } else {
                                        String username = split[2];
                                        String content = plugin.GetIndexPlayerName(username);
                                        if (plugin.GetPlayerIndex(content) == -1) {
                                            String logs = "";
                                            if((logs = plugin.GetUserContente(username)).length() == 0) {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not show the log of player Â§f" + plugin.GetIndexPlayerName(username));
                                            } else {
                                                String[] log = logs.split("¬");
                                                player.sendMessage("Â§3GuestPrev Notify: Â§7Player log of Â§f" + username);
                                                player.sendMessage("Â§fFirst Join: Â§a" + log[0]);
                                                player.sendMessage("Â§fLatest Activity: Â§a" + log[1]);
                                            }
                                        } else {
                                            String logs = "";
                                            if((logs = plugin.GetUserContente(content)).length() > 0) {
                                                String[] log = logs.split("¬");
                                                plugin.WriteUserContente(content, log[0] + "¬" + plugin.now());
                                                player.sendMessage("Â§3GuestPrev Notify: Â§7Player log of Â§f" + content);
                                                player.sendMessage("Â§fFirst Join: Â§a" + log[0]);
                                                player.sendMessage("Â§fLatest Activity: Â§a" + log[1]);
                                            } else {
                                                player.sendMessage("Â§3GuestPrev Notify:");
                                                player.sendMessage("Â§cCould not show the log of player Â§f" + content);
                                            }
                                        }
                                    }
                                } else {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cLogPlayers are not activated.");
                                }
                            }
                            event.setCancelled(true);
                        }

                        // Sends a message to guests through MessageGuests. The words are joined as
                        // for kickguests, and "+name" becomes the sender's name; for example "/gp
                        // tell hi from +name" sent by Admin1 delivers "hi from Admin1".
                        if (split[1].equalsIgnoreCase("tell")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.tell")) {
                                    String message = "";
                                    // Without words after tell nothing is sent to guests; only the
                                    // missing-parameter reply goes back.
                                    if (split.length == 2) {
                                        //Send nothing!
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cParameter missing: Â§fMessage");
                                    } else {
                                        for (int i = 2; i < split.length; i++) {
                                            message += " " + split[i];
                                        }
                                        if (message.length() >= 2) {
                                            message = message.substring(1);
                                        }
                                        message = message.replace("+name", player.getName());
                                        plugin.MessageGuests(message);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aMessage been sent: Â§f" + message);
                                    }
                                }
                            } else {
                                String message = "";
                                if (split.length == 2) {
                                    //Send nothing!
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cParameter missing: Â§fMessage");
                                } else {
                                    for (int i = 2; i < split.length; i++) {
                                        message += " " + split[i];
                                    }
                                    if (message.length() >= 2) {
                                        message = message.substring(1);
                                    }
                                    message = message.replace("+name", player.getName());
                                    plugin.MessageGuests(message);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aMessage been sent: Â§f" + message);
                                }
                            }
                            event.setCancelled(true);

                        }


                        // The four list commands only format and send plugin lists; none of them
                        // change any state.
                        if (split[1].equalsIgnoreCase("frozen")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.frozen")) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Players frozen: Â§a" + plugin.getFormatedFrozed());
                                }
                            } else {
                                player.sendMessage("Â§3GuestPrev Notify:");
                                player.sendMessage("Players frozen: Â§a" + plugin.getFormatedFrozed());

                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("muted")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.muted")) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Players muted: Â§a" + plugin.getFormatedMuted());
                                }
                            } else {
                                player.sendMessage("Â§3GuestPrev Notify:");
                                player.sendMessage("Players muted: Â§a" + plugin.getFormatedMuted());

                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("authorized")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.authorized")) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Players authorized: Â§a" + plugin.getFormatedAuthorized());
                                }
                            } else {
                                player.sendMessage("Â§3GuestPrev Notify:");
                                player.sendMessage("Players authorized: Â§a" + plugin.getFormatedAuthorized());

                            }
                            event.setCancelled(true);

                        }

                        if (split[1].equalsIgnoreCase("banned")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.banned")) {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Players banned: Â§a" + plugin.getFormatedBanned());
                                }
                            } else {
                                player.sendMessage("Â§3GuestPrev Notify:");
                                player.sendMessage("Players banned: Â§a" + plugin.getFormatedBanned());

                            }
                            event.setCancelled(true);

                        }

                        // Toggles the flag that onPlayerChat reads, so the change applies from the
                        // next guest message.
                        if (split[1].equalsIgnoreCase("chat")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.chat")) {
                                    // The reply states the new value, not the old one.
                                    if (plugin.DisabledChat()) {
                                        plugin.SetDisabledChat(false);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Chat is now Â§aenabled Â§ffor guests.");
                                    } else {
                                        plugin.SetDisabledChat(true);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Chat is now Â§cdisabled Â§ffor guests.");
                                    }

                                }
                            } else {
                                if (plugin.DisabledChat()) {
                                    plugin.SetDisabledChat(false);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Chat is now Â§aenabled Â§ffor guests.");
                                } else {
                                    plugin.SetDisabledChat(true);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Chat is now Â§cdisabled Â§ffor guests.");
                                }

                            }
                            event.setCancelled(true);

                        }

                        // Toggles the guest refusal flag read by onPlayerLogin. Players already
                        // online are not affected; only later logins are refused or admitted.
                        if (split[1].equalsIgnoreCase("access")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.access")) {
                                    if (plugin.IsGuestsRefused()) {
                                        plugin.SetGuestsRefused(false);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aGuests can again connect to the server.");
                                    } else {
                                        plugin.SetGuestsRefused(true);
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cGuests can no longer connect to the server.");
                                    }

                                }
                            } else {
                                if (plugin.IsGuestsRefused()) {
                                    plugin.SetGuestsRefused(false);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aGuests can again connect to the server.");
                                } else {
                                    plugin.SetGuestsRefused(true);
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cGuests can no longer connect to the server.");
                                }

                            }
                            event.setCancelled(true);

                        }

                        // Stores the admin's name in PlayerPlacingWall to start wall placement. The
                        // placing and removing names are single shared fields, so only one player
                        // can use each at a time.
                        if (split[1].equalsIgnoreCase("wall")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.wall")) {
                                    // PlayerPlacingWall is set only when PlayerRemovingWall is free,
                                    // as the message says.
                                    if (plugin.PlayerRemovingWall.length() == 0) {
                                        // Go wall placing ! :)
                                        plugin.PlayerPlacingWall = player.getName();
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aPlease, place a block.");
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCan't place a block. Â§7(Maybe already underway)");
                                    }
                                }
                            } else {
                                if (plugin.PlayerRemovingWall.length() == 0) {
                                    // Go wall placing ! :)
                                    plugin.PlayerPlacingWall = player.getName();
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aPlease, place a block.");
                                } else {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cCan't place a block. Â§7(Maybe already underway)");
                                }
                            }
                            event.setCancelled(true);

                        }

                        // Stores the admin's name in PlayerRemovingWall. onPlayerInteract uses it
                        // once, on that admin's next right-click on a block.
                        if (split[1].equalsIgnoreCase("unwall")) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.unwall")) {
                                    // PlayerRemovingWall is likewise set only when PlayerPlacingWall
                                    // is free.
                                    if (plugin.PlayerPlacingWall.length() == 0) {
                                        // Go wall removing
                                        plugin.PlayerRemovingWall = player.getName();
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§aPlease, right-click on a wall block to remove it.");
                                    } else {
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Â§cCan't remove a wall. Â§7(Maybe already underway)");
                                    }
                                }
                            } else {
                                if (plugin.PlayerPlacingWall.length() == 0) {
                                    // Go wall removing
                                    plugin.PlayerRemovingWall = player.getName();
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§aPlease, right-click on a wall block to remove it.");
                                } else {
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Â§cCan't remove a wall. Â§7(Maybe already underway)");
                                }
                            }
                            event.setCancelled(true);
                        }
                        
                        // Open to every admin with no advanced permission node; it reports the
                        // connected count and three formatted name groups straight from the
                        // plugin.
                        if (split[1].equalsIgnoreCase("players")) {
                                player.sendMessage("Â§3GuestPrev Notify:");
                                player.sendMessage("Online players: Â§a[Â§f" + plugin.GetPlayersConnected() + "Â§a]");
                                player.sendMessage("[Admin]: " + plugin.getFormatedOnlineAdmin() + "");
                                player.sendMessage("[Authorized]: " + plugin.getFormatedOnlineAuthorized() + "");
                                player.sendMessage("[Guest]: " + plugin.getFormatedOnlineGuest() + "");
                                event.setCancelled(true);
                        }
                        
                        // Only an admin who is also authorized can toggle infinite mode; any other
                        // admin gets no reply, though the command is still cancelled. onPlayerQuit
                        // clears the mode on leaving.
                        if (split[1].equalsIgnoreCase("infinite")) {
                            if(plugin.isAuthorized(player)) {
                            if (plugin.AdvancedPermissions() && plugin.PermissionsRunning()) {
                                if (plugin.HasPermissions(player, "guestprev.advanced.infinite")) {
                                    // Infinite mode is keyed by the admin's own name; this
                                    // subcommand takes no target argument.
                                    if(plugin.isInfinite(player.getName())) {
                                        plugin.removePlayerInfinite(player.getName());
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Infinite mode: Â§cOFF");
                                    } else {
                                        plugin.addPlayerInfinite(player.getName());
                                        player.sendMessage("Â§3GuestPrev Notify:");
                                        player.sendMessage("Infinite mode: Â§aON");
                                    }
                                }
                            } else {
                                if(plugin.isInfinite(player.getName())) {
                                    plugin.removePlayerInfinite(player.getName());
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Infinite mode: Â§cOFF");
                                } else {
                                    plugin.addPlayerInfinite(player.getName());
                                    player.sendMessage("Â§3GuestPrev Notify:");
                                    player.sendMessage("Infinite mode: Â§aON");
                                }
                            }
                            }
                            event.setCancelled(true);

                        }

                    }
                }
            }
        }
        // Frozen players can't run commands
        if (player != null) {
            // This runs after the subcommand section, so a frozen admin's /gp subcommand has
            // already run; cancelling here only keeps the server from handling the command
            // further.
            if (plugin.isFrozed(player.getName())) {
                event.setCancelled(true);
            }
        }
        // Applies to every command from a guest, /gp included, when commands are off and the guest
        // lacks guestprev.access.commands. The event's format, message and player are all
        // overwritten before it is cancelled, so code reading the event afterwards finds "no" and
        // no player rather than the original command.
        if (!plugin.CanCommands() && !plugin.isAuthorized(player)) {
            if (!plugin.HasPermissions(player, "guestprev.access.commands")) {
                event.setFormat("/gp no");
                event.setMessage("no");
                event.setPlayer(null);
                event.setCancelled(true);
            }
        }
    }

    /**
     * Mute is checked first and cancels silently for anyone, admins included. Otherwise, when chat
     * is disabled, a guest gets SendChatNotify and is cancelled. A message that survives both gets
     * the guest prefix.
     */
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        // Mute
        if (plugin.isMuted(player.getName())) {
            event.setCancelled(true);
        } else {
            // Refuse unauthorized user to chat.
            if (plugin.DisabledChat() && player != null && !plugin.isAuthorized(player)) {
                plugin.SendChatNotify(player);
                event.setCancelled(true);
            }
        }
        if (!event.isCancelled()) {
            // Chat prefix for guests
            if (plugin.getChatPrefix().length() >= 1) {
                if (!plugin.isAuthorized(player)) {
                    event.setFormat(plugin.getChatPrefix() + event.getFormat());
                }
            }
        }
    }

    /**
     * Checks run in this order: walls, or doors when no wall is hit; ladders; trampling; freeze.
     * Each refusal except the freeze both sets the event's destination and teleports the player to
     * the saved return point. The return point is only ever set to getFrom, the position being
     * left. Any exception thrown inside is swallowed and ends the remaining checks for that move.
     */
    public void onPlayerMove(PlayerMoveEvent event) {
        try {
            Player player = event.getPlayer();
            // -1 when the name has no index, which skips the wall and door block below.
            int index = plugin.GetPlayerIndex(player.getName());
            // The wall and door checks cover guests only, or everyone when IsWallsForAll is on.
            if (player != null && (!plugin.isAuthorized(player) || plugin.IsWallsForAll()) && index >= 0) {
                // A move counts as hitting a wall when a type 7 block is found in the player's
                // column; see IsOnWall.
                if (IsOnWall(event)) {
                    if (plugin.IsWallsForAll()) {
                        // With IsWallsForAll on, admins and holders of the bypass node are sent back
                        // only when they are not authorized. Everyone else is always sent back.
                        if (plugin.isAdmin(player) || plugin.HasPermissions(player, "guestprev.bypass.walls")) {
                            if (!plugin.isAuthorized(player)) {
                                // The slot is not changed by a refusal, so repeated pushes into
                                // the wall keep returning the player to the same place.
                                event.setTo(lastLocations[index]);
                                player.teleport(lastLocations[index]);
                                if (!plugin.isAuthorized(player)) {
                                    plugin.SendWallNotify(player);
                                }
                            }
                        } else {
                            // Authorized players in this branch are pushed back without
                            // SendWallNotify; only guests get the notice.
                            event.setTo(lastLocations[index]);
                            player.teleport(lastLocations[index]);
                            if (!plugin.isAuthorized(player)) {
                                plugin.SendWallNotify(player);
                            }
                        }
                    } else {
                        // With IsWallsForAll off only guests reach this point, and the bypass node
                        // exempts them.
                        if (!plugin.HasPermissions(player, "guestprev.bypass.walls")) {
                            event.setTo(lastLocations[index]);
                            player.teleport(lastLocations[index]);
                            if (!plugin.isAuthorized(player)) {
                                plugin.SendWallNotify(player);
                            }
                        }
                    }

                } else {
                    // With doors allowed, or for an authorized player, a move that hits no wall
                    // advances the return point, except when IsFoundLadders reports a type 65 or
                    // 60 block at or just below the position, so these paths never store such a
                    // spot.
                    if (plugin.IsAllowedDoors() || plugin.isAuthorized(player)) {
                        if (!IsFoundLadders(event)) {
                            lastLocations[index] = event.getFrom();
                        }
                    } else {
                        // Reached only by guests, since authorized players took the branch above,
                        // and only when doors are not allowed.
                        if (!plugin.HasPermissions(player, "guestprev.open.doors")) {
                            // A guest without guestprev.open.doors whose from-block is type 324,
                            // 330, 71 or 64 is sent back, and no notification is sent for this
                            // refusal.
                            if (event.getFrom().getBlock().getTypeId() == 324 || event.getFrom().getBlock().getTypeId() == 330 || event.getFrom().getBlock().getTypeId() == 71 || event.getFrom().getBlock().getTypeId() == 64) {
                                event.setTo(lastLocations[index]);
                                player.teleport(lastLocations[index]);
                            } else {
                                if (event.getFrom().getBlock().getTypeId() != 324 && event.getFrom().getBlock().getTypeId() != 330 && event.getFrom().getBlock().getTypeId() != 71 && event.getFrom().getBlock().getTypeId() != 64
                                        && !IsFoundLadders(event)) {
                                    // Reached only when the from-block is none of the four door
                                    // types; the return point is then advanced unless
                                    // IsFoundLadders reports a nearby type 65 or 60 block.
                                    lastLocations[index] = event.getFrom();
                                }
                            }
                        } else if (!IsFoundLadders(event)) {
                            // A guest with the node keeps a return point as if doors were allowed.
                            lastLocations[index] = event.getFrom();
                        }
                    }
                }
            }
            // LADDERS ALLOWED ?
            if (!plugin.CanLadders() && !plugin.isAuthorized(player) && !plugin.HasPermissions(player, "guestprev.interact.ladders")) {
                if (event.getFrom().getBlock().getTypeId() == 65) {
                    if (event.getFrom().getY() != event.getTo().getY()) {
                        event.setTo(lastLocations[index]);
                        player.teleport(lastLocations[index]);
                        plugin.SendLadderNotify(player);
                    }
                }
            }
            // TRAMPLE ALLOWED ?
            if (!plugin.CanTrampleWheat() && !plugin.isAuthorized(player) && !plugin.HasPermissions(player, "guestprev.trample.wheat")) {
                // Looks at the block one below the from position; if it is type 60 the guest is
                // sent back and notified through SendWheatNotify.
                if (event.getFrom().getWorld().getBlockAt(event.getFrom().getBlockX(), event.getFrom().getBlockY() - 1, event.getFrom().getBlockZ()).getTypeId() == 60) {
                    event.setTo(lastLocations[index]);
                    player.teleport(lastLocations[index]);
                    plugin.SendWheatNotify(player);
                }
            }

            if (player != null) {
                // Cancelling here leaves any teleport made above in place; for a frozen player the
                // move itself is then refused.
                if (plugin.isFrozed(player.getName())) {
                    event.setCancelled(true);
                }
            }
        } catch (Exception e) {
            // Errors such as a missing last location are ignored.
        }
    }

    /**
     * Returns true when a type 7 block lies in the player's column within the walls height radius.
     * The scan starts at y + height and goes down to y - 2 * height, and never reaches y = 5 or
     * lower. For example, height 3 at y 64 checks y = 67 down to y = 58.
     */
    public boolean IsOnWall(PlayerMoveEvent event) {
        // The radius is read from plugin on every call.
        int height = plugin.GetWallsHeightRadius();
        World world = event.getPlayer().getWorld();
        int x = event.getFrom().getBlockX();
        int y = event.getFrom().getBlockY();
        int z = event.getFrom().getBlockZ();
        // A negative offset, so y - offset starts above the player.
        int offset = -height;
        // The bound can end the scan early near the bottom; for example height 3 at y 7 checks y
        // 10 down to y 6, stops when y - offset reaches 5, and returns false.
        while (y - offset > 5) {
            if (world.getBlockAt(x, y - offset, z).getTypeId() == 7) {
                return true;
            }
            offset++;
            // height << 1 is 2 * height, which sets the lowest level checked to y - 2 * height.
            // With height 0 only the player's own y is checked.
            if (offset > height << 1) {
                // At height 3 offset runs from -3 to 6, so ten levels are checked before this
                // returns false.
                return false;
            }
        }
        return false;
    }
    
    /**
     * Returns true when a type 65 block sits at the from position, directly below it, or beside
     * the block below on the x or z axis; type 60 counts at the same six positions only when
     * CanTrampleWheat is off. onPlayerMove uses a true result to keep such positions out of the
     * return point.
     */
    public boolean IsFoundLadders(PlayerMoveEvent event) {
        World world = event.getPlayer().getWorld();
        int x = event.getFrom().getBlockX();
        int y = event.getFrom().getBlockY();
        int z = event.getFrom().getBlockZ();
        if(world.getBlockAt(x, y, z).getTypeId() == 65) {
            return true;
        }
        // Each type 60 test sits right after the type 65 test for the same position, so the first
        // match in the order from-block, block below, then the four neighbours of the block below,
        // decides the answer.
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x, y, z).getTypeId() == 60) {
                return true;
            }
        }
        if(world.getBlockAt(x, y-1, z).getTypeId() == 65) {
            return true;
        }
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x, y-1, z).getTypeId() == 60) {
                return true;
            }
        }
        if(world.getBlockAt(x+1, y-1, z).getTypeId() == 65) {
            return true;
        }
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x+1, y-1, z).getTypeId() == 60) {
                return true;
            }
        }
        if(world.getBlockAt(x-1, y-1, z).getTypeId() == 65) {
            return true;
        }
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x-1, y-1, z).getTypeId() == 60) {
                return true;
            }
        }
        if(world.getBlockAt(x, y-1, z+1).getTypeId() == 65) {
            return true;
        }
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x, y-1, z+1).getTypeId() == 60) {
                return true;
            }
        }
        if(world.getBlockAt(x, y-1, z-1).getTypeId() == 65) {
            return true;
        }
        if(!plugin.CanTrampleWheat()) {
            if(world.getBlockAt(x, y-1, z-1).getTypeId() == 60) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Removes a wall found from the clicked block. It looks up to 50 blocks along +z, -z, +x and
     * -x at the clicked height, sets the clicked block to type 0, then sets the unbroken run of
     * type 7 next to it in each direction to type 0. Clicks below y = 10 do nothing.
     */
    public void RemoveWall(Block clicked, World world) {
        // Map the wall (experimental)
        if (clicked.getY() >= 10) {
            // Slot 0 is never used; slots 1 to 4 hold how far the wall reaches along +z, -z, +x
            // and -x. For example a wall running from z+1 to z+6 leaves distances[1] at 6 and the
            // others at 0.
            int[] distances = new int[5];
            int x = clicked.getX();
            int y = clicked.getY();
            int z = clicked.getZ();
            distances[1] = 0;
            distances[2] = 0;
            distances[3] = 0;
            distances[4] = 0;
            int distance = 1;
            while (true) {
                // A hit counts only right after the previous one, so each slot ends up with the
                // end of the wall, not with a farther type 7 beyond a gap.
                if (distances[1] == distance - 1 && world.getBlockAt(x, y, z + distance).getTypeId() == 7) {
                    distances[1] = distance;
                }
                if (distances[2] == distance - 1 && world.getBlockAt(x, y, z - distance).getTypeId() == 7) {
                    distances[2] = distance;
                }
                if (distances[3] == distance - 1 && world.getBlockAt(x + distance, y, z).getTypeId() == 7) {
                    distances[3] = distance;
                }
                if (distances[4] == distance - 1 && world.getBlockAt(x - distance, y, z).getTypeId() == 7) {
                    distances[4] = distance;
                }
                distance++;
                // distance takes the values 1 to 50, so at most 50 blocks are examined per
                // direction.
                if (distance > 50) {
                    break;
                }
            }
            // Destroy the 'vertical trace'
            world.getBlockAt(x, y, z).setTypeId(0);
            // The clicked block has already been set to type 0 whatever this finds. The chain
            // returns only when all four slots are 0, so a lone clicked type 7 block is removed by
            // itself, and any single direction with a run sends the method on to clear it.
            if (!(distances[1] < 1)) {
            } else if (!(distances[2] < 1)) {
            } else if (!(distances[3] < 1)) {
            } else {
                if (!(distances[4] < 1)) {
                } else {
                    // No wall found. (rapid check)
                    return;
                }
            }
            // Only the wall's own blocks lie up to the recorded distance. For example, wall
            // blocks at z+1 to z+4 plus another type 7 at z+20 clear z+1 to z+4 only.
            distance = 1;
            // Destroy the facial trace
            while (true) {
                // Each direction clears from distance 1 up to its recorded end; a slot of 0 clears
                // nothing in that direction.
                if (distances[1] >= distance) {
                    world.getBlockAt(x, y, z + distance).setTypeId(0);
                }
                if (distances[2] >= distance) {
                    world.getBlockAt(x, y, z - distance).setTypeId(0);
                }
                if (distances[3] >= distance) {
                    world.getBlockAt(x + distance, y, z).setTypeId(0);
                }
                if (distances[4] >= distance) {
                    world.getBlockAt(x - distance, y, z).setTypeId(0);
                }
                distance++;
                if (distance > 50) {
                    break;
                }
            }
        }

    }

    /**
     * Lists 21 type ids, tested one by one, with the first match returning true. onPlayerInteract
     * uses the result only to decide whether a refused guest click sends SendPrevNotify; types 70
     * and 72 are excluded there by their own tests.
     */
    public boolean BlockIsInteractable(Block check) {
        if (check.getTypeId() == 23) {
            return true;
        }
        if (check.getTypeId() == 25) {
            return true;
        }
        if (check.getTypeId() == 26) {
            return true;
        }
        if (check.getTypeId() == 46) {
            return true;
        }
        if (check.getTypeId() == 54) {
            return true;
        }
        if (check.getTypeId() == 58) {
            return true;
        }
        if (check.getTypeId() == 61) {
            return true;
        }
        if (check.getTypeId() == 62) {
            return true;
        }
        if (check.getTypeId() == 64) {
            return true;
        }
        if (check.getTypeId() == 70) {
            return true;
        }
        if (check.getTypeId() == 71) {
            return true;
        }
        if (check.getTypeId() == 72) {
            return true;
        }
        if (check.getTypeId() == 77) {
            return true;
        }
        if (check.getTypeId() == 93) {
            return true;
        }
        if (check.getTypeId() == 94) {
            return true;
        }
        if (check.getTypeId() == 321) {
            return true;
        }
        if (check.getTypeId() == 323) {
            return true;
        }
        if (check.getTypeId() == 324) {
            return true;
        }
        if (check.getTypeId() == 330) {
            return true;
        }
        if (check.getTypeId() == 355) {
            return true;
        }
        if (check.getTypeId() == 354) {
            return true;
        }

        return false;
    }
}
