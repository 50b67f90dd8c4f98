/*
 * Tests of the QuickStrasse road plugin: glass() and road() lay road blocks at y 63, players join
 * at 0 64 0, and each move command either leaves the player where asked or ends in a teleport line
 * that the tests match. On a road block the player is carried to the centre, an .5 position, of
 * the next road block in the way they face; corners turn onto a side branch, steps go two ahead
 * and two up or down on every second move, and fall damage is cancelled on the road. Each joining
 * player gets a slot of their own, which is freed on quitting, so players do not share one slot's
 * key of the block ahead.
 */
package com.elbenix.sunshe.QuickStrasse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.craftbukkit.ServerSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Roads walked by players who join at 0 64 0. */
class QuickStrasseIT {
    @TempDir
    File folder;
    ServerSession server;

    /**
     * The server is only created; tests start it themselves, some after editing server.properties.
     */
    @BeforeEach
    void start() throws IOException {
        server = new ServerSession(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** One road block: glass with wool on both sides across the way along x (alongX) or z. */
    static String[] glass(int x, int y, int z, boolean alongX) {
        // For glass(0, 63, 1, false) the blocks are 20 at 0 63 1 and 35 at 1 63 1 and -1 63 1;
        // with alongX true the 35s go to z+1 and z-1 instead.
        return new String[] {"block " + x + " " + y + " " + z + " 20",
            "block " + (alongX ? x : x + 1) + " " + y + " " + (alongX ? z + 1 : z) + " 35",
            "block " + (alongX ? x : x - 1) + " " + y + " " + (alongX ? z - 1 : z) + " 35"};
    }

    /** A road along +z at y 63, from z 0 to z 2. */
    void road() {
        // Three road blocks at z 0, 1 and 2 under players standing at y 64.
        for (int z = 0; z < 3; z++) {
            server.run(glass(0, 63, z, false));
        }
    }

    @Test
    void startsFromItsPluginYmlAndGivesEachJoiningPlayerASlot() throws IOException {
        assertTrue(server.start().contains("[INFO]"));
        road();

        // The fourth number is the yaw, here 0, which faces along +z; Alice lands on the centre of
        // the block at z 1.
        String alice = server.run("join Alice", "move Alice 0 64 0 0");
        assertTrue(alice.contains("Alice teleported to 0.5 64.0 1.5 facing 0.0"), alice);
        // Bob would share Alice's slot, and its key of the block ahead, had his join not reached
        // the plug-in.
        String bob = server.run("join Bob", "move Bob 0 64 0 0");
        assertTrue(bob.contains("Bob teleported to 0.5 64.0 1.5 facing 0.0"), bob);
    }

    @Test
    void quittingFreesTheSlot() throws IOException {
        // 300 player slots leave room for the 201 joins below.
        server.edit("server.properties", "max-players=300");
        server.start();
        road();
        // i runs from 0 to 200 inclusive, so 201 players join.
        for (int i = 0; i <= 200; i++) {
            server.run("join P" + i);
        }
        // P7's leaving frees one slot before Late joins.
        server.run("move P0 0 64 0 0", "quit P7", "join Late");
        // With every slot taken, Late would share P0's slot and not be carried to its block.
        assertTrue(server.run("move Late 0 64 0 0").contains("Late teleported to 0.5 64.0 1.5"));
    }

    @Test
    void straightRoadsCarryThePlayerOneBlockAheadEachOfTheFourWays() throws IOException {
        // Each row is yaw, dx, dz: yaw 0 goes +z, 180 goes -z, 270 goes +x and 90 goes -x.
        int[][] ways = {{0, 0, 1}, {180, 0, -1}, {270, 1, 0}, {90, -1, 0}};
        for (int[] way : ways) {
            server.start();
            for (int i = 0; i < 3; i++) {
                // Three road blocks in that direction, with the side blocks across it.
                server.run(glass(i * way[1], 63, i * way[2], way[1] != 0));
            }
            String moved = server.run("join Alice", "move Alice 0 64 0 " + way[0]);
            // The expected centre is dx+0.5 and dz+0.5, so yaw 270 gives 1.5 64.0 0.5.
            assertTrue(moved.contains("Alice teleported to " + (way[1] + 0.5) + " 64.0 " + (way[2] + 0.5) + " facing "
                    + way[0] + ".0\n"), moved);
        }
    }

    @Test
    void theBlockJustLeftIsNotChosenAgainAndOffTheRoadNothingHappens() throws IOException {
        server.start();
        road();
        // This first move carries Alice to the block at z 1.
        server.run("join Alice", "move Alice 0 64 0 0");
        // Yaw 45 matches no way, so the player walks back onto the first block by themselves.
        assertEquals("Alice is at 0.0 64.0 0.0 facing 45.0\n", server.run("move Alice 0 64 0 45"));
        // Back on the first block and facing along the road, Alice is not carried, since that is
        // the block just left.
        assertEquals("Alice is at 0.0 64.0 0.0 facing 0.0\n", server.run("move Alice 0 64 0 0"));
        server.run("move Alice 5 64 5");
        // At 5 64 5 there is no road, so the move to z 6 is plain.
        assertEquals("Alice is at 5.0 64.0 6.0 facing 0.0\n", server.run("move Alice 5 64 6"));
    }

    @Test
    void atACornerThePlayerTurnsOntoTheSideBranch() throws IOException {
        server.start();
        // The first road block at z 0.
        server.run(glass(0, 63, 0, false));
        // The corner block at z 1, with side blocks on its -x side and beyond it at z 2, so the
        // road goes no further along z.
        server.run("block 0 63 1 20", "block -1 63 1 35", "block 0 63 2 35");
        // The branch runs along +x from the corner at z 1.
        server.run(glass(1, 63, 1, true));
        server.run(glass(2, 63, 1, true));
        server.run("join Alice", "move Alice 0 64 0 0");
        // Alice turns onto the branch and faces -90, the same way as yaw 270 in the straight-road
        // test.
        assertTrue(server.run("move Alice 0 64 0 0").endsWith("Alice is at 1.5 64.0 1.5 facing -90.0\n"));
        // The next move carries her along the branch to x 2.
        assertTrue(server.run("move Alice 0 64 0").contains("Alice teleported to 2.5 64.0 1.5 facing -90.0"));
    }

    @Test
    void stepsCarryThePlayerTwoAheadAndTwoUpOrDownOnEverySecondMove() throws IOException {
        server.start();
        for (int z = 0; z < 5; z++) {
            // min(max(z-1, 0), 2) gives heights 63, 63, 64, 65, 65 for z 0 to 4.
            server.run(glass(0, 63 + Math.min(Math.max(z - 1, 0), 2), z, false));
        }
        server.run("join Alice", "move Alice 0 64 0 0");
        // The first move onto the step leaves Alice where she asked to be.
        assertEquals("Alice is at 0.0 64.0 1.0 facing 0.0\n", server.run("move Alice 0 64 1"));
        // The second move carries her two ahead and two up, from z 1 at 64 to z 3 at 66.
        assertTrue(server.run("move Alice 0 64 1").contains("Alice teleported to 0.5 66.0 3.5 facing 0.0"));
        // Back on the flat, the player lands one higher, once the line is done.
        assertTrue(server.run("move Alice 0 66 3").endsWith("Alice is at 0.0 66.0 3.0 facing 0.0\n"
                + "Alice teleported to 0.5 67.0 4.5 facing 0.0\n"));

        // Turning to yaw 180 and moving once sets up the next carry, which goes back down.
        server.run("move Alice 0 66 3 180", "move Alice 0 66 3");
        // Going down, the carry is two back to z 1 and two down to 64.
        assertTrue(server.run("move Alice 0 66 3").contains("Alice teleported to 0.5 64.0 1.5 facing 180.0"));

        // A block is set at 0 66 3 and Alice faces up the steps again.
        server.run("block 0 66 3 1", "move Alice 0 64 1 0");
        // With that block in place, the step ends at y 68 instead of 66.
        assertTrue(server.run("move Alice 0 64 1").endsWith("Alice teleported to 0.5 68.0 3.5 facing 0.0\n"));
    }

    @Test
    void onTheRoadThereIsNoFallDamage() throws IOException {
        server.start();
        road();
        // Alice joins on the road at 0 64 0, so her fall is cancelled; the join line is stripped
        // before comparing.
        assertEquals("fall cancelled\n", server.run("join Alice", "fall Alice").replaceAll("Alice joined\n", ""));
        // Off the road at 5 64 5 the fall does damage; the position line is stripped before
        // comparing.
        assertEquals("Alice took fall damage\n", server.run("move Alice 5 64 5 45", "fall Alice").replaceAll(".*is at.*\n", ""));
    }
}
