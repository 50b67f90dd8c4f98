/*
 * Tests GuestPrev's first start in an empty server folder and a restart that follows it. The first
 * test reads the version from plugin.yml, expects it in the start log and in the /guestprev reply,
 * checks the four data files and two default settings, and checks that a joining guest is greeted.
 * The second test edits the settings file between two starts and expects the edit to be kept and
 * used. load() parses a properties stream; GuestRulesIT also uses it to read users.log.
 */
package com.elbenix.sunshe.GuestPrev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.bukkit.craftbukkit.ServerSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuestPrevIT {
    @TempDir
    File folder;
    ServerSession server;

    /**
     * The server is created but not started, so each test makes the first start itself and sees
     * its log.
     */
    @BeforeEach
    void install() throws IOException {
        server = new ServerSession(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startsFromItsPluginYmlWritesItsDefaultsAndHearsPlayers() throws IOException {
        // plugin.yml is read as a properties file; Properties accepts ':' as a separator, so a
        // "version: x" line gives the key version.
        Properties yml = load(getClass().getResourceAsStream("/plugin.yml"));
        String version = yml.getProperty("version");

        // start() returns the start log, which must name the same version as plugin.yml.
        assertTrue(server.start().contains("[GuestPrev] version " + version));
        // Each of these files must exist after the first start, before any player joins.
        for (String name : new String[] {"authorized.txt", "banned.txt", "users.log", "guestprev.properties"}) {
            assertTrue(server.file("plugins/GuestPrev/" + name).exists(), name);
        }
        Properties settings = load(new FileInputStream(server.file("plugins/GuestPrev/guestprev.properties")));
        assertEquals("Sorry, guests are not allowed to perform this action!", settings.getProperty("prev-message"));
        assertEquals("[Guest]", settings.getProperty("chat-prefix"));

        String session = server.run("join Alice", "say Alice /guestprev");
        // Alice is not in authorized.txt, so she is a guest and gets the greeting.
        assertTrue(session.contains("[to Alice] Â§fHi Alice, you are currently registred as guest."), session);
        assertTrue(session.contains("[to Alice] GuestPrev Â§3" + version + " Â§fRunning..."), session);
        assertTrue(!session.contains("Unknown command"), session);
    }

    @Test
    void aSecondStartKeepsAnEditedSettingsFile() throws IOException {
        server.start();
        File settings = server.file("plugins/GuestPrev/guestprev.properties");
        // Only the prefix text changes; every other line of the written file stays as it was.
        Files.write(settings.toPath(), Files.readString(settings.toPath()).replace("[Guest]", "[Visitor]").getBytes());

        // The second start must not write the defaults over the edited file.
        server.start();

        assertTrue(Files.readString(settings.toPath()).contains("chat-prefix=[Visitor]"));
        // The plugin uses the kept prefix, not only the file holding it.
        assertTrue(server.run("join Alice", "say Alice hi").contains("[to Alice] [Visitor]<Alice> hi"));
    }

    /**
     * try-with-resources closes the given stream even when load throws, so callers hand the stream
     * over and do not close it.
     */
    static Properties load(InputStream in) throws IOException {
        Properties properties = new Properties();
        try (in) {
            properties.load(in);
        }
        return properties;
    }
}
