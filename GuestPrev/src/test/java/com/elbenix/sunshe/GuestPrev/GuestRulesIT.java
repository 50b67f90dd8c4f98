/*
 * Tests of what GuestPrev lets guests do and what it stops: login limits, greetings and users.log,
 * building, clicks, items, vehicles, mobs, creepers, chat, commands, and the walls, doors, ladders
 * and farmland that send a guest back. start() runs the server once, then sets authorized.txt to
 * Alice alone. Each test then calls nodes() for the per-player permission lines it needs and
 * restart() with its settings, both before players join, since the start is when the settings are
 * read. Many checks compare the whole transcript, so any extra line from the plugin makes them
 * fail.
 */
package com.elbenix.sunshe.GuestPrev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.ServerSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What guests (here Bob, Carol and Dave) may do; Alice is in authorized.txt. */
class GuestRulesIT {
    static final String SETTINGS = "plugins/GuestPrev/guestprev.properties";
    /**
     * The default prev-message text as it reaches a player, used to spot a refusal that carries
     * the notice.
     */
    static final String NOTICE = "Â§fSorry, guests are not allowed to perform this action!";

    @TempDir
    File folder;
    ServerSession server;

    @BeforeEach
    void start() throws IOException {
        server = new ServerSession(folder);
        server.start();
        // Only Alice is authorized; every other name is a guest unless a setting or a node says
        // otherwise.
        Files.write(server.file("plugins/GuestPrev/authorized.txt").toPath(), List.of("Alice"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Restarts with these settings. */
    void restart(String... settings) throws IOException {
        // The settings are written first so the restarted server reads them.
        server.edit(SETTINGS, settings);
        server.start();
    }

    /** Gives the player these nodes through the Permissions stand-in. */
    void nodes(String player, String nodes) throws IOException {
        // Writes one users.<player>.permissions line for the given player.
        server.edit("plugins/Permissions/permissions.properties", "users." + player + ".permissions=" + nodes);
    }

    @Test
    void loginGateRefusesGuestsBeyondTheRulesAndReservesSlots() throws IOException {
        // Carol is not authorized but is listed in admins, so only Bob is turned away by
        // rejectguests.
        restart("rejectguests=true", "kick-message=No guests, +name", "admins=Carol");
        String gate = server.run("join Bob", "join Alice", "join Carol");
        assertTrue(gate.contains("Bob refused: No guests, Bob"), gate);
        assertTrue(gate.contains("Alice joined") && gate.contains("Carol joined"), gate);

        nodes("Dave", "guestprev.bypass.maxguests");
        // With maxguests=1, Bob takes the only guest place and Carol is refused; Alice is
        // authorized and Dave has the bypass node.
        restart("rejectguests=false", "admins=", "maxguests=1", "maxguests-message=Full, +name", "reserveslots=false");
        String max = server.run("join Bob", "join Carol", "join Alice", "join Dave");
        assertTrue(max.contains("Carol refused: Full, Carol"), max);
        assertTrue(max.contains("Alice joined") && max.contains("Dave joined"), max);

        // With two player slots, Bob and Carol fill the server and Alice is refused.
        server.edit("server.properties", "max-players=2");
        restart("maxguests=0");
        String full = server.run("join Bob", "join Carol", "join Alice");
        assertTrue(full.contains("Alice refused: The server is full!"), full);
        restart("reserveslots=true");
        String reserved = server.run("join Bob", "join Carol", "join Alice");
        // With reserveslots on, Carol, the guest who joined last here, is kicked so that Alice can
        // take her slot.
        assertTrue(reserved.contains("Carol kicked: Connection Lost : Slot reserved"), reserved);
        assertTrue(reserved.contains("Alice joined"), reserved);
    }

    @Test
    void guestsAreGreetedAndEveryJoinAndQuitIsLogged() throws IOException {
        // Bob already has a users.log entry of the form first¬latest, so the test can tell which
        // half a join rewrites.
        server.edit("plugins/GuestPrev/users.log", "Bob=2000-01-01 00:00:00¬2000-01-02 00:00:00");
        restart("logplayers=true", "title-notify=Note for +name", "join-message=Hi +name");
        String joined = server.run("join Bob", "join Alice");
        // The title notice comes before the join message, both with Bob's name put in for +name.
        assertTrue(joined.contains("[to Bob] Â§3Note for Bob\n[to Bob] Â§fHi Bob\n"), joined);
        // Alice is authorized, so she is sent nothing on joining.
        assertFalse(joined.contains("[to Alice]"), joined);
        String bob = GuestPrevIT.load(new FileInputStream(server.file("plugins/GuestPrev/users.log"))).getProperty("Bob");
        // The join keeps Bob's first-join time and replaces his latest-activity time.
        assertTrue(bob.startsWith("2000-01-01 00:00:00¬20") && !bob.endsWith("2000-01-02 00:00:00"), bob);
        String alice = GuestPrevIT.load(new FileInputStream(server.file("plugins/GuestPrev/users.log"))).getProperty("Alice");
        // Alice had no entry, so both halves are written on her first join.
        assertTrue(alice.matches("20.*¬20.*"), alice);

        // The entry is reset before the quit, so only the quit can have replaced the latest time.
        server.edit("plugins/GuestPrev/users.log", "Bob=2000-01-01 00:00:00¬2000-01-02 00:00:00");
        server.run("quit Bob");
        bob = GuestPrevIT.load(new FileInputStream(server.file("plugins/GuestPrev/users.log"))).getProperty("Bob");
        assertTrue(bob.startsWith("2000-01-01 00:00:00¬20") && !bob.endsWith("2000-01-02 00:00:00"), bob);
    }

    @Test
    void guestsCannotBuildAndLoseTheHeldItemUnlessItIsAllowed() throws IOException {
        // Dave's group has build=true, which counts only because usebuild is on.
        server.edit("plugins/Permissions/permissions.properties", "users.Dave.group=builders", "groups.builders.build=true");
        restart("alloweditem=4", "usebuild=true", "prev-message=No, +name");
        server.run("join Bob", "join Alice", "join Dave");
        // Placing a block that is not the allowed item is refused, and the held stack is taken
        // away.
        String stone = server.run("hold Bob 1 5", "place Bob 0 64 1");
        assertTrue(stone.contains("[to Bob] Â§fNo, Bob\nplace cancelled\nBob holds nothing"), stone);
        // The allowed item stays in hand, but placing and breaking are still cancelled for a
        // guest.
        String allowed = server.run("hold Bob 4 5", "place Bob 0 64 1", "break Bob 0 64 1");
        assertTrue(allowed.contains("place cancelled\nBob holds 4 x 5"), allowed);
        assertTrue(allowed.contains("break cancelled"), allowed);

        // Alice is authorized and Dave builds through his group, so both place and break.
        assertTrue(server.run("hold Alice 1", "place Alice 0 64 2").contains("Alice placed 1 at 0 64 2"));
        assertTrue(server.run("hold Dave 1", "place Dave 0 64 3").contains("Dave placed 1 at 0 64 3"));
        assertTrue(server.run("break Dave 0 64 3").contains("Dave broke 1 at 0 64 3"));
    }

    @Test
    void clicksOnSwitchesAndDoorsNeedTheirSettingOrNode() throws IOException {
        nodes("Carol", "guestprev.interact.buttons");
        restart("interactlevers=true", "workbench=true");
        // Six blocks along x 1 to 6, set again after the restart further down.
        String[] blocks = {"block 1 64 0 77", "block 2 64 0 69", "block 3 64 0 70", "block 4 64 0 64", "block 5 64 0 58",
            "block 6 64 0 1", "join Bob"};
        server.run(blocks);
        server.run("join Carol");
        // A right-click on the block at x 1 is refused with the notice; Carol's buttons node lets
        // her click it below.
        assertEquals("[to Bob] Â§3GuestPrev Notify:\n[to Bob] " + NOTICE + "\nclick cancelled\n",
                server.run("click Bob right 1 64 0"));
        assertEquals("Bob clicked 69 at 2 64 0\n", server.run("click Bob right 2 64 0"));
        // The block at x 3 is cancelled without any notice.
        assertEquals("click cancelled\n", server.run("click Bob right 3 64 0"));
        assertTrue(server.run("click Bob right 4 64 0").contains(NOTICE + "\nclick cancelled"));
        // The block at x 5 opens while workbench is true; after the restart with workbench=false
        // it is refused.
        assertEquals("Bob clicked 58 at 5 64 0\n", server.run("click Bob right 5 64 0"));
        // A left-click on the block at x 6 is cancelled without a notice.
        assertEquals("click cancelled\n", server.run("click Bob left 6 64 0"));
        assertEquals("Carol clicked 77 at 1 64 0\n", server.run("click Carol right 1 64 0"));

        restart("workbench=false", "opendoors=true");
        server.run(blocks);
        assertTrue(server.run("click Bob right 5 64 0").contains(NOTICE + "\nclick cancelled"));
        // A left-click on the block at x 1 shows the notice but is not cancelled.
        assertTrue(server.run("click Bob left 1 64 0").contains(NOTICE + "\nBob clicked 77"));
        // With opendoors on, the block at x 4, refused before, now opens.
        assertEquals("Bob clicked 64 at 4 64 0\n", server.run("click Bob right 4 64 0"));
    }

    @Test
    void guestsPickUpAndDropAllowedItemsOnly() throws IOException {
        restart("alloweditem=4");
        server.run("join Bob");
        // Picking up item 4 is allowed, and the stack shows one held.
        assertTrue(server.run("pickup Bob 4").contains("Bob picked up 4\nBob holds 4 x 1"));
        assertTrue(server.run("pickup Bob 1").contains("pickup cancelled\nBob holds nothing"));
        // Dropping a held item that is not allowed is cancelled, and the item is taken away.
        assertTrue(server.run("hold Bob 1", "drop Bob").contains("drop cancelled\nBob holds nothing"));
        assertTrue(server.run("hold Bob 4", "drop Bob").contains("Bob dropped the held item"));
    }

    @Test
    void guestsEnterOnlyAllowedVehiclesAndNeitherHitNorRunIntoThem() throws IOException {
        nodes("Carol", "guestprev.enter.minecarts");
        restart("enterboats=true", "enterminecarts=false");
        server.run("join Bob", "join Carol", "join Alice");
        // id() keeps the last word of the spawn line, which the later commands take.
        String boat = id(server.run("spawn boat 0 64 0"));
        String cart = id(server.run("spawn minecart 0 64 0"));
        assertTrue(server.run("enter Bob " + boat).contains("Bob entered " + boat));
        // Minecarts are off for guests, so Bob is refused, while Carol's node lets her in.
        assertTrue(server.run("enter Bob " + cart).contains(NOTICE + "\nenter cancelled"));
        assertTrue(server.run("enter Carol " + cart).contains("Carol entered " + cart));
        // Guests may neither hit vehicles nor run into them, even a boat they may enter.
        assertTrue(server.run("attack Bob " + boat).contains("attack cancelled"));
        assertTrue(server.run("collide Bob " + cart).contains("collide cancelled"));
        // Alice is authorized, so her hit and her collision go through.
        assertTrue(server.run("attack Alice " + boat).contains(boat + " took 1 damage"));
        assertTrue(server.run("collide Alice " + cart).contains("Alice collided with " + cart));
    }

    @Test
    void eachMobIsHitAsItsSettingSays() throws IOException {
        String[] mobs = {"sheep", "pig", "cow", "chicken", "squid", "zombie", "skeleton", "spider", "creeper", "slime",
            "ghast", "wolf"};
        // The loop below sets all twelve settings to the same value, so it does not depend on
        // their order matching mobs.
        String[] settings = {"attacksheeps", "attackpigs", "attackcows", "attackchickens", "attacksquids", "attackzombies",
            "attackskeletons", "attackspiders", "attackcreepers", "attackslimes", "attackguasts", "attackwolfs"};
        nodes("Carol", "guestprev.attack.wolfs");
        // Two rounds: every attack setting false, then every one true.
        for (boolean allowed : new boolean[] {false, true}) {
            for (String setting : settings) {
                server.edit(SETTINGS, setting + "=" + allowed);
            }
            // A start after the edits, so each round's values are read.
            server.start();
            server.run("join Bob");
            for (String mob : mobs) {
                String id = id(server.run("spawn " + mob + " 0 64 0"));
                // Whole-transcript match: each mob either takes damage or is cancelled, with no
                // notice line.
                assertEquals(allowed ? id + " took damage\n" : "attack cancelled\n", server.run("attack Bob " + id), mob);
            }
        }
        // With attackwolfs off, Carol's wolf node and Alice's authorization still let them hit the
        // wolf.
        restart("attackwolfs=false");
        server.run("join Carol", "join Alice");
        String wolf = id(server.run("spawn wolf 0 64 0"));
        assertTrue(server.run("attack Carol " + wolf).contains(wolf + " took damage"));
        assertTrue(server.run("attack Alice " + wolf).contains(wolf + " took damage"));
    }

    @Test
    void creepersTargetingGuestsDoNotExplode() throws IOException {
        restart("preventcreepers=true");
        server.run("join Bob", "join Alice");
        String first = id(server.run("spawn creeper 0 64 0"));
        // The creeper aimed at guest Bob is kept from exploding.
        assertTrue(server.run("target " + first + " Bob", "explode " + first).contains("explode cancelled"));
        String second = id(server.run("spawn creeper 0 64 0"));
        // A creeper aimed at authorized Alice explodes as usual.
        assertTrue(server.run("target " + second + " Alice", "explode " + second).contains(second + " exploded"));
    }

    @Test
    void guestChatIsDroppedWhenDisabledAndCarriesThePrefix() throws IOException {
        restart("disabledchat=true", "chat-message=Quiet, +name");
        server.run("join Bob", "join Alice");
        // With chat disabled, Bob gets only the chat message and nobody gets his line.
        assertEquals("[to Bob] Â§3GuestPrev Notify:\n[to Bob] Â§fQuiet, Bob\n", server.run("say Bob hi"));
        // Authorized Alice's chat reaches Bob with no prefix.
        assertTrue(server.run("say Alice hi").contains("[to Bob] <Alice> hi"));

        // The prefix keeps its trailing space, which shows before "<Bob>".
        restart("disabledchat=false", "chat-prefix=[G] ");
        server.run("join Bob");
        assertTrue(server.run("say Bob hi").contains("[to Bob] [G] <Bob> hi"));
    }

    @Test
    void guestCommandsAreStoppedUnlessAllowed() throws IOException {
        nodes("Carol", "guestprev.access.commands");
        restart("accesscommands=false");
        server.run("join Bob", "join Carol", "join Alice");
        // Bob's command is swallowed without a word, not even "Unknown command".
        assertEquals("", server.run("say Bob /help"));
        // Carol's node and Alice's authorization let their /help reach the server.
        assertTrue(server.run("say Carol /help").contains("Unknown command"));
        assertTrue(server.run("say Alice /help").contains("Unknown command"));

        restart("accesscommands=true");
        server.run("join Bob");
        assertTrue(server.run("say Bob /help").contains("Unknown command"));
    }

    @Test
    void wallsSendGuestsBack() throws IOException {
        nodes("Carol", "guestprev.bypass.walls");
        nodes("Eve", "guestprev.open.doors");
        // Dave is listed in admins; he joins only in the second half, after he is also authorized.
        restart("wallsheightradius=30", "wall-message=Wall, +name", "admins=Dave");
        // A wall block 24 below the walking height of 64, within the radius of 30.
        server.run("block 3 40 0 7", "join Bob", "join Carol", "join Alice", "join Eve", "join Fred");
        String bob = server.run("move Bob 2 64 0", "move Bob 3 64 0", "move Bob 4 64 0");
        // Stepping over x 3 sends Bob back to x 2 with the wall message, and he ends there, not at
        // x 4.
        assertTrue(bob.endsWith("Bob teleported to 2.0 64.0 0.0 facing 0.0\n[to Bob] Â§3GuestPrev Notify:\n"
                + "[to Bob] Â§fWall, Bob\nBob is at 2.0 64.0 0.0 facing 0.0\n"), bob);
        String carol = server.run("move Carol 2 64 0", "move Carol 3 64 0", "move Carol 4 64 0");
        // Carol's bypass node lets her walk past the wall.
        assertTrue(carol.endsWith("Carol is at 4.0 64.0 0.0 facing 0.0\n"), carol);
        String alice = server.run("move Alice 2 64 0", "move Alice 3 64 0", "move Alice 4 64 0");
        // Alice is authorized and walls count only for guests here, so she passes.
        assertTrue(alice.endsWith("Alice is at 4.0 64.0 0.0 facing 0.0\n"), alice);
        // The door node does not lose a guest the way back.
        String eve = server.run("move Eve 2 64 0", "move Eve 3 64 0", "move Eve 4 64 0");
        assertTrue(eve.endsWith("Eve is at 2.0 64.0 0.0 facing 0.0\n"), eve);
        // Nor does an earlier player's leaving.
        String fred = server.run("move Fred 2 64 0", "move Fred 3 64 0", "quit Eve", "move Fred 4 64 0");
        assertTrue(fred.endsWith("Fred teleported to 2.0 64.0 0.0 facing 0.0\n[to Fred] Â§3GuestPrev Notify:\n"
                + "[to Fred] Â§fWall, Fred\nFred is at 2.0 64.0 0.0 facing 0.0\n"), fred);

        Files.write(server.file("plugins/GuestPrev/authorized.txt").toPath(), List.of("Alice", "Dave"));
        // With wallsforall on, authorized players are held by walls too; the radius drops to 10.
        restart("wallsheightradius=10", "wallsforall=true");
        // The new wall block sits at y 60.
        server.run("block 3 60 0 7", "join Bob", "join Alice", "join Dave");
        // At y 20 Bob is 40 below the wall block, beyond the radius of 10, so he passes; at y 64
        // it would be only 4.
        assertTrue(server.run("move Bob 2 20 0", "move Bob 3 20 0", "move Bob 4 20 0").endsWith("Bob is at 4.0 20.0 0.0 facing 0.0\n"));
        String all = server.run("move Alice 2 64 0", "move Alice 3 64 0", "move Alice 4 64 0");
        // Alice is now sent back, without the wall message that guests get.
        assertTrue(all.endsWith("Alice teleported to 2.0 64.0 0.0 facing 0.0\nAlice is at 2.0 64.0 0.0 facing 0.0\n"), all);
        String admin = server.run("move Dave 2 64 0", "move Dave 3 64 0", "move Dave 4 64 0");
        // Dave is in admins, so the wall does not hold him even with wallsforall.
        assertTrue(admin.endsWith("Dave is at 4.0 64.0 0.0 facing 0.0\n"), admin);
    }

    @Test
    void doorsLaddersAndFarmlandSendGuestsBack() throws IOException {
        // Doors, ladders and farmland are all off for guests, with messages set for ladders and
        // farmland only.
        restart("opendoors=false", "useladders=false", "tramplewheat=false", "ladder-message=No ladders",
                "wheat-message=Off the wheat");
        // Three blocks placed along Bob's path, then Bob joins.
        server.run("block 2 64 0 64", "block 5 64 5 65", "block 8 63 8 60", "join Bob");
        String door = server.run("move Bob 1 64 0", "move Bob 2 64 0", "move Bob 3 64 0");
        // Walking into the block at x 2 sends Bob back to x 1 with no message.
        assertTrue(door.endsWith("Bob teleported to 1.0 64.0 0.0 facing 0.0\nBob is at 1.0 64.0 0.0 facing 0.0\n"), door);
        String ladder = server.run("move Bob 5 64 5", "move Bob 5 65 5");
        // The return point is still 1 64 0 from the door step, though Bob last stood at 5 64 5.
        assertTrue(ladder.endsWith("Bob teleported to 1.0 64.0 0.0 facing 0.0\n[to Bob] Â§3GuestPrev Notify:\n"
                + "[to Bob] Â§fNo ladders\nBob is at 1.0 64.0 0.0 facing 0.0\n"), ladder);
        String wheat = server.run("move Bob 8 64 8", "move Bob 9 64 8");
        // Stepping on from the block at 8 63 8 sends Bob to the same point with the farmland
        // message.
        assertTrue(wheat.endsWith("Bob teleported to 1.0 64.0 0.0 facing 0.0\n[to Bob] Â§3GuestPrev Notify:\n"
                + "[to Bob] Â§fOff the wheat\nBob is at 1.0 64.0 0.0 facing 0.0\n"), wheat);
    }

    /** The id that a spawn line printed. */
    static String id(String spawned) {
        // Takes the text after the last space; with no space, lastIndexOf gives -1 and the whole
        // string is kept.
        return spawned.substring(spawned.lastIndexOf(' ') + 1).trim();
    }
}
