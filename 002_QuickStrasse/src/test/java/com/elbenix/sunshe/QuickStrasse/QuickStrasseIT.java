package com.elbenix.sunshe.QuickStrasse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.craftbukkit.ServerSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuickStrasseIT {
    @TempDir
    File folder;
    ServerSession server;

    @BeforeEach
    void start() throws IOException {
        server = new ServerSession(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** A road along +z at y 63: glass at z 0 to LENGTH - 1, wool on both sides. */
    static String[] road(int length) {
        String[] lines = new String[length * 3];
        for (int z = 0; z < length; z++) {
            lines[3 * z] = "block 0 63 " + z + " 20";
            lines[3 * z + 1] = "block 1 63 " + z + " 35";
            lines[3 * z + 2] = "block -1 63 " + z + " 35";
        }
        return lines;
    }

    @Test
    void startsFromItsPluginYmlAndGivesEachJoiningPlayerASlot() throws IOException {
        assertTrue(server.start().contains("[INFO]"));
        server.run(road(4));

        String alice = server.run("join Alice", "move Alice 0 64 0 0");
        assertTrue(alice.contains("Alice teleported to 0.5 64.0 1.5 facing 0.0"), alice);
        // Bob would share Alice's slot, and its key of the block ahead, had his join not reached
        // the plug-in.
        String bob = server.run("join Bob", "move Bob 0 64 0 0");
        assertTrue(bob.contains("Bob teleported to 0.5 64.0 1.5 facing 0.0"), bob);
    }
}
