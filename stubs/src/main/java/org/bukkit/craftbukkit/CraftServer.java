// Stand-in for a Bukkit server (none is served by any registry here): it loads the plug-ins from
// plugins/*.jar and turns console lines, one player action a line, into the events a real server
// sends, then prints what the server does with the result.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

public class CraftServer implements Server {
    private static final Logger log = Logger.getLogger("Minecraft");
    private static final Class<?>[] MOBS = {Sheep.class, Pig.class, Cow.class, Chicken.class, Squid.class,
        Zombie.class, Skeleton.class, Spider.class, Creeper.class, Slime.class, Ghast.class, Wolf.class,
        CraftBoat.class, CraftMinecart.class};

    /** The vehicles, told apart by plug-ins through their class names. */
    public static class CraftBoat extends Vehicle {
    }

    public static class CraftMinecart extends Vehicle {
    }

    private class CraftPlayer extends Player {
        private boolean teleported;

        CraftPlayer(String name) {
            super(name, new Location(world, 0, 64, 0));
        }

        public boolean isOp() {
            // Ops come only from op console lines here, whereas a real server also keeps them in
            // ops.txt.
            return ops.contains(getName().toLowerCase());
        }

        public void sendMessage(String message) {
            out.println("[to " + getName() + "] " + message);
        }

        public void kickPlayer(String reason) {
            leave(this, getName() + " kicked: " + reason);
        }

        @Override
        public void teleport(Location location) {
            super.teleport(location);
            teleported = true;
            out.println(getName() + " teleported to " + where(location));
        }

        /** Where the server itself puts the player, as at the end of a move. */
        void moveTo(Location location) {
            super.teleport(location);
        }
    }

    private final File folder;
    private final PrintStream out;
    private final Handler console;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final List<CraftPlayer> online = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<Integer, Entity> entities = new HashMap<>();
    private final int maxPlayers;
    private boolean running = true;

    /** Starts a server in the folder: reads server.properties, then loads and enables the plug-ins. */
    public CraftServer(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        console = new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(console);

        Properties properties = new Properties();
        File propertiesFile = new File(folder, "server.properties");
        if (propertiesFile.exists()) {
            try (InputStream in = new FileInputStream(propertiesFile)) {
                properties.load(in);
            }
        }
        maxPlayers = Integer.parseInt(properties.getProperty("max-players", "20").trim());

        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                load(jar);
            }
        }
        if (new File(folder, "plugins/Permissions/" + PermissionHandler.FILE).exists()) {
            install(new Permissions(), new PluginDescriptionFile("Permissions", Permissions.class.getName(), "stand-in"));
        }
        if (new File(folder, "plugins/GroupManager/" + PermissionHandler.FILE).exists()) {
            install(new GroupManager(), new PluginDescriptionFile("GroupManager", GroupManager.class.getName(), "stand-in"));
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /** Loads a plug-in jar by the name, main class and version in its plugin.yml. */
    private void load(File jar) {
        try (JarFile file = new JarFile(jar)) {
            // plugin.yml is read as Java properties, which accepts top-level "key: value" lines
            // but not YAML lists or nesting as Bukkit's loader does; only name, main and version
            // are used.
            Properties yml = new Properties();
            yml.load(file.getInputStream(file.getEntry("plugin.yml")));
            PluginDescriptionFile description = new PluginDescriptionFile(yml.getProperty("name"),
                    yml.getProperty("main"), yml.getProperty("version"));
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            install((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(),
                    description);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Could not load " + jar.getName(), e);
        }
    }

    private void install(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.initialize(this, description, new File(folder, "plugins" + File.separator + description.getName()));
        pluginManager.addPlugin(plugin);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public int getMaxPlayers() { return maxPlayers; }

    public Player[] getOnlinePlayers() {
        return online.toArray(new Player[0]);
    }

    public Player getPlayer(String name) {
        for (CraftPlayer player : online) {
            // Only the whole name matches here, ignoring case, whereas CraftBukkit's getPlayer
            // also takes the closest online name that starts with the given text.
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Carries out one console line, then the tasks it scheduled; false once the server stopped. */
    public boolean line(String line) {
        String[] word = line.trim().split("\\s+");
        try {
            switch (word[0].toLowerCase()) {
            case "":
                break;
            case "join":
                join(word[1]);
                break;
            case "quit":
                leave(player(word[1]), word[1] + " left");
                break;
            case "op":
                ops.add(word[1].toLowerCase());
                out.println(word[1] + " is op");
                break;
            case "say":
                say(player(word[1]), line.trim().split("\\s+", 3)[2]);
                break;
            case "move":
                move(player(word[1]), word);
                break;
            case "block":
                block(word, 1).setTypeId(Integer.parseInt(word[4]));
                break;
            case "hold": {
                CraftPlayer player = player(word[1]);
                player.setItemInHand(new ItemStack(Integer.parseInt(word[2]), word.length > 3 ? Integer.parseInt(word[3]) : 1));
                holds(player);
                break;
            }
            case "place":
                place(player(word[1]), block(word, 2));
                break;
            case "hit": {
                Block block = block(word, 2);
                report(new BlockDamageEvent(player(word[1])), "hit", word[1] + " hit " + what(block));
                break;
            }
            case "break": {
                Block block = block(word, 2);
                if (report(new BlockBreakEvent(player(word[1])), "break", word[1] + " broke " + what(block))) {
                    block.setTypeId(0);
                }
                break;
            }
            case "click": {
                Block block = block(word, 3);
                Action action = Action.valueOf(word[2].toUpperCase() + "_CLICK_BLOCK");
                report(new PlayerInteractEvent(player(word[1]), action, block), "click",
                        word[1] + " clicked " + what(block));
                break;
            }
            case "pickup": {
                CraftPlayer player = player(word[1]);
                Item item = new Item(new ItemStack(Integer.parseInt(word[2]), 1));
                if (report(new PlayerPickupItemEvent(player, item), "pickup", word[1] + " picked up " + word[2])) {
                    player.getInventory().addItem(item.getItemStack());
                }
                holds(player);
                break;
            }
            case "drop": {
                CraftPlayer player = player(word[1]);
                if (report(new PlayerDropItemEvent(player), "drop", word[1] + " dropped the held item")) {
                    player.setItemInHand(null);
                }
                holds(player);
                break;
            }
            case "spawn":
                spawn(word);
                break;
            case "attack":
                attack(player(word[1]), entity(word[2]));
                break;
            case "enter":
                report(new VehicleEnterEvent((Vehicle) entity(word[2]), player(word[1])), "enter",
                        word[1] + " entered " + word[2]);
                break;
            case "collide":
                report(new VehicleEntityCollisionEvent((Vehicle) entity(word[2]), player(word[1])), "collide",
                        word[1] + " collided with " + word[2]);
                break;
            case "target":
                report(new EntityTargetEvent(entity(word[1]), player(word[2])), "target",
                        word[1] + " targets " + word[2]);
                break;
            case "explode":
                if (report(new EntityExplodeEvent(entity(word[1])), "explode", word[1] + " exploded")) {
                    entities.remove(Integer.valueOf(word[1]));
                }
                break;
            case "kill":
                report(new EntityDeathEvent(entity(word[1])), "kill", word[1] + " died");
                entities.remove(Integer.valueOf(word[1]));
                break;
            case "fall":
                report(new EntityDamageEvent(player(word[1]), EntityDamageEvent.DamageCause.FALL), "fall",
                        word[1] + " took fall damage");
                break;
            case "stop":
                stop();
                break;
            default:
                out.println("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            out.println("Bad line: " + line + " (" + e + ")");
        }
        // Scheduled tasks run after each console line, where a real server runs them on its game
        // ticks.
        scheduler.runTasks();
        return running;
    }

    private void join(String name) {
        CraftPlayer player = new CraftPlayer(name);
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        if (online.size() >= maxPlayers) {
            login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
        }
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            out.println(name + " refused: " + login.getKickMessage());
            return;
        }
        online.add(player);
        out.println(name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void leave(CraftPlayer player, String message) {
        if (online.contains(player)) {
            out.println(message);
            pluginManager.callEvent(new PlayerQuitEvent(player));
            online.remove(player);
        }
    }

    private void say(CraftPlayer player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent command = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(command);
            // Unlike a real server, no plug-in or built-in command is run here, so a command that
            // no listener cancels always gets Unknown command.
            if (!command.isCancelled()) {
                player.sendMessage("Unknown command");
            }
            return;
        }
        PlayerChatEvent chat = new PlayerChatEvent(Event.Type.PLAYER_CHAT, player, text);
        pluginManager.callEvent(chat);
        if (!chat.isCancelled()) {
            for (Player to : getOnlinePlayers()) {
                to.sendMessage(String.format(chat.getFormat(), player.getName(), chat.getMessage()));
            }
        }
    }

    /** move NAME X Y Z [YAW]: the player faces YAW already while the move is handled. */
    private void move(CraftPlayer player, String[] word) {
        if (word.length > 5) {
            Location facing = player.getLocation();
            facing.setYaw(Float.parseFloat(word[5]));
            player.moveTo(facing);
        }
        Location from = player.getLocation();
        Location to = new Location(world, Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
        to.setYaw(from.getYaw());
        to.setPitch(from.getPitch());
        player.teleported = false;
        PlayerMoveEvent move = new PlayerMoveEvent(player, from, to);
        pluginManager.callEvent(move);
        if (move.isCancelled() || move.getTo() == null) {
            player.moveTo(from);
        } else if (!player.teleported) {
            player.moveTo(move.getTo());
        }
        out.println(player.getName() + " is at " + where(player.getLocation()));
    }

    /** The held block is placed before the event, taken back when it is cancelled, and used up otherwise. */
    private void place(CraftPlayer player, Block block) {
        ItemStack hand = player.getInventory().getItemInHand();
        if (hand.getTypeId() != 0) {
            int before = block.getTypeId();
            block.setTypeId(hand.getTypeId());
            BlockPlaceEvent place = new BlockPlaceEvent(block, player);
            pluginManager.callEvent(place);
            if (place.isCancelled()) {
                block.setTypeId(before);
                out.println("place cancelled");
            } else {
                out.println(player.getName() + " placed " + what(block));
                hand = player.getInventory().getItemInHand();
                hand.setAmount(hand.getAmount() - 1);
                if (hand.getAmount() <= 0) {
                    player.setItemInHand(null);
                }
            }
        }
        holds(player);
    }

    private void spawn(String[] word) {
        for (Class<?> kind : MOBS) {
            if (kind.getSimpleName().replace("Craft", "").equalsIgnoreCase(word[1])) {
                try {
                    Entity entity = (Entity) kind.getDeclaredConstructor().newInstance();
                    entity.teleport(new Location(world, Integer.parseInt(word[2]), Integer.parseInt(word[3]),
                            Integer.parseInt(word[4])));
                    entities.put(entity.getEntityId(), entity);
                    out.println("spawned " + word[1].toLowerCase() + " " + entity.getEntityId());
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        out.println("Unknown kind: " + word[1]);
    }

    private void attack(CraftPlayer player, Entity target) {
        if (target instanceof Vehicle) {
            VehicleDamageEvent damage = new VehicleDamageEvent((Vehicle) target, player, 1);
            report(damage, "attack", target.getEntityId() + " took " + damage.getDamage() + " damage");
        } else {
            report(new EntityDamageByEntityEvent(player, target), "attack", target.getEntityId() + " took damage");
        }
    }

    /** Sends the event, then prints "VERB cancelled" or what happened; true when not cancelled. */
    private boolean report(Event event, String verb, String done) {
        pluginManager.callEvent(event);
        out.println(event.isCancelled() ? verb + " cancelled" : done);
        return !event.isCancelled();
    }

    private void holds(Player player) {
        ItemStack hand = player.getInventory().getItemInHand();
        out.println(player.getName() + (hand.getTypeId() == 0 ? " holds nothing"
                : " holds " + hand.getTypeId() + " x " + hand.getAmount()));
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = (CraftPlayer) getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Entity entity(String id) {
        Entity entity = entities.get(Integer.valueOf(id));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    private Block block(String[] word, int first) {
        return world.getBlockAt(Integer.parseInt(word[first]), Integer.parseInt(word[first + 1]),
                Integer.parseInt(word[first + 2]));
    }

    private static String what(Block block) {
        return block.getTypeId() + " at " + block.getX() + " " + block.getY() + " " + block.getZ();
    }

    private static String where(Location location) {
        return location.getX() + " " + location.getY() + " " + location.getZ() + " facing " + location.getYaw();
    }

    /** Disables the plug-ins; the server takes no more lines. */
    public void stop() {
        if (running) {
            running = false;
            for (Plugin plugin : pluginManager.getPlugins()) {
                pluginManager.disablePlugin(plugin);
            }
            Logger.getLogger("").removeHandler(console);
        }
    }

    /** Runs a server in the current folder on the lines of standard input. */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        CraftServer server = new CraftServer(new File("."), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.line(line)) {
            continue;
        }
        server.stop();
    }
}
