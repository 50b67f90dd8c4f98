/*
 * Integration tests that drive the GuestPrev admin commands through a ServerSession and check both
 * the text that run() returns and the plugin's data files. start() starts a fresh server in the
 * JUnit temp folder, makes Admin an admin in the settings and the only name in authorized.txt, and
 * leaves Bob and Carol as guests. Each test calls online() before any player command; online()
 * applies that test's settings, starts the server again and joins Admin, Bob and Carol in that
 * order.
 */
package com.elbenix.sunshe.GuestPrev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.craftbukkit.ServerSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /gp commands, given by Admin (in admins and authorized.txt) to the guests Bob and Carol. */
class AdminCommandsIT {
    /**
     * Settings path relative to the server folder; edit() is given it together with key=value
     * lines.
     */
    static final String SETTINGS = "plugins/GuestPrev/guestprev.properties";

    /**
     * JUnit gives each test a new folder, so authorized.txt, banned.txt and users.log start over
     * each time.
     */
    @TempDir
    File folder;
    ServerSession server;

    @BeforeEach
    void start() throws IOException {
        server = new ServerSession(folder);
        server.start();
        // Admin is both listed in admins and authorized; every other player starts as a guest.
        server.edit(SETTINGS, "admins=Admin");
        Files.write(server.file("plugins/GuestPrev/authorized.txt").toPath(), List.of("Admin"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Restarts with these settings and lets Admin, Bob and Carol join. */
    String online(String... settings) throws IOException {
        // The settings are written before start() so the restarted plugin reads them; with no
        // arguments this is only a restart.
        server.edit(SETTINGS, settings);
        server.start();
        // The join order fixes the player numbers that the players test relies on: Admin 1, Bob 2,
        // Carol 3.
        return server.run("join Admin", "join Bob", "join Carol");
    }

    /**
     * Tests compare whole lists, so the order of the lines and any extra line both count.
     */
    List<String> file(String name) throws IOException {
        return Files.readAllLines(server.file("plugins/GuestPrev/" + name).toPath());
    }

    @Test
    void versionAndHelpPagesAreAnsweredAndTaken() throws IOException {
        online();
        // Bob is a guest, so the version line is shown to guests as well.
        assertTrue(server.run("say Bob /guestprev").contains("[to Bob] GuestPrev Â§31.0 Â§fRunning..."));
        // All three replies land in one transcript, so each assertion below may match text from
        // any of the pages.
        String help = server.run("say Admin /gp help", "say Admin /gp helpadmin", "say Admin /gp players");
        assertTrue(help.contains("/guestprev add [player]"), help);
        assertTrue(help.contains("/guestprev tpmeto"), help);
        // The count is 3 because online() joined Admin, Bob and Carol.
        assertTrue(help.contains("Online players: Â§a[Â§f3Â§a]"), help);
        assertFalse(help.contains("Unknown command"), help);
    }

    @Test
    void adminsAreListedNamesOpsWithOpasadminsAndHoldersOfTheAdminNode() throws IOException {
        // Carol gets the admin node before the restart, so it is read when the server starts.
        server.edit("plugins/Permissions/permissions.properties", "users.Carol.permissions=guestprev.is.admin");
        // The upper-case "ADMIN" still has to match the player Admin for the frozen command below
        // to answer.
        online("admins=ADMIN", "opasadmins=true");
        // Bob is only an op, which counts as admin while opasadmins is true.
        server.run("op Bob");
        assertTrue(server.run("say Admin /gp frozen").contains("Players frozen"));
        assertTrue(server.run("say Bob /gp muted").contains("Players muted"));
        assertTrue(server.run("say Carol /gp banned").contains("Players banned"));

        server.edit(SETTINGS, "opasadmins=false");
        server.run("say Admin /gp reload");
        // After reload with opasadmins off, Bob's add gets no reply at all and authorized.txt
        // keeps only Admin.
        assertEquals("", server.run("say Bob /gp add Bob"));
        assertEquals(List.of("Admin"), file("authorized.txt"));
    }

    @Test
    void reloadRereadsTheSettingsAndRefusesAFileMissingABoolean() throws IOException {
        online();
        // The file is changed while the server runs; only the reload below picks it up, without a
        // restart.
        server.edit(SETTINGS, "chat-prefix=[Visitor]");
        assertTrue(server.run("say Admin /gp reload").contains("Permissions reloaded"));
        // Admin sees Bob's line with the new prefix, which proves the reload applied the edit.
        assertTrue(server.run("say Bob hi").contains("[to Admin] [Visitor]<Bob> hi"));

        List<String> lines = file("guestprev.properties");
        // Dropping the workbench line leaves a boolean setting without a value, which reload must
        // report as a failure.
        lines.removeIf(line -> line.startsWith("workbench="));
        Files.write(server.file(SETTINGS).toPath(), lines);
        assertTrue(server.run("say Admin /gp reload").contains("Could not reload Permissions"));
    }

    @Test
    void addedGuestsAreAuthorizedUntilRemoved() throws IOException {
        online();
        // The lower-case "bob" is stored and reported as "Bob", the online player's own spelling.
        assertTrue(server.run("say Admin /gp add bob").contains("Player \"Â§fBobÂ§a\" added"));
        assertEquals(List.of("Admin", "Bob"), file("authorized.txt"));
        assertTrue(server.run("say Admin /gp authorized").contains("Players authorized: Â§aAdmin, Bob"));

        // authorized.txt survives the restart; only Bob joins, so he builds as an authorized
        // player.
        server.start();
        String build = server.run("join Bob", "hold Bob 4", "place Bob 0 64 1");
        assertTrue(build.contains("Bob placed 4 at 0 64 1"), build);

        // Admin has to rejoin after the restart to give the remove command.
        server.run("join Admin");
        assertTrue(server.run("say Admin /gp remove Bob").contains("Player Â§fBob Â§aremoved"));
        assertEquals(List.of("Admin"), file("authorized.txt"));
        // The removal counts at once: the same placement is now cancelled with no restart.
        assertTrue(server.run("hold Bob 4", "place Bob 0 64 2").contains("place cancelled"));
    }

    @Test
    void bannedPlayersAreKickedAndRefusedUntilUnbanned() throws IOException {
        online();
        // The second ban, of Admin by Admin, is refused, so banned.txt ends with Bob alone.
        String ban = server.run("say Admin /gp ban Bob", "say Admin /gp ban Admin");
        assertTrue(ban.contains("Bob kicked: You have been banned from the server"), ban);
        assertTrue(ban.contains("Player Â§fBob Â§ahas been banned"), ban);
        assertTrue(ban.contains("Could not ban self-player Â§fAdmin"), ban);
        assertEquals(List.of("Bob"), file("banned.txt"));
        assertTrue(server.run("say Admin /gp banned").contains("Players banned: Â§aBob"));
        // While the name is in banned.txt, a new join is refused with the ban text.
        assertTrue(server.run("join Bob").contains("Bob refused: You have been banned from the server"));

        assertTrue(server.run("say Admin /gp unban Bob").contains("Player Â§fBob Â§ahas been unbanned"));
        // Unbanning leaves banned.txt present but empty.
        assertEquals(List.of(), file("banned.txt"));
        assertTrue(server.run("join Bob").contains("Bob joined"));
    }

    @Test
    void kickTakesAnOnlinePlayerOnly() throws IOException {
        online();
        // The first kick succeeds; from then on Bob is offline, so the next kick of Bob fails.
        assertTrue(server.run("say Admin /gp kick Bob").contains("Bob kicked: You have been kicked from the server"));
        // Kicking oneself and a kick with no name are refused with separate messages.
        String refused = server.run("say Admin /gp kick Bob", "say Admin /gp kick Admin", "say Admin /gp kick");
        assertTrue(refused.contains("Could not kick player Â§fBob"), refused);
        assertTrue(refused.contains("Could not kick self-player Â§fAdmin"), refused);
        assertTrue(refused.contains("Parameter missing: Â§fPlayer"), refused);
    }

    @Test
    void mutedPlayersReachNobodyUntilUnmuted() throws IOException {
        // Guest chat is left enabled, so only the mute can silence Bob.
        online("disabledchat=false");
        // The second mute of the same player is refused; Bob's hello must appear nowhere in the
        // transcript.
        String mute = server.run("say Admin /gp mute Bob", "say Admin /gp mute Bob", "say Bob hello");
        assertTrue(mute.contains("Player Â§fBob Â§ahas been muted"), mute);
        assertTrue(mute.contains("Could not mute already-player Â§fBob"), mute);
        assertFalse(mute.contains("hello"), mute);
        assertTrue(server.run("say Admin /gp muted").contains("Players muted: Â§aBob"));

        server.run("say Admin /gp unmute Bob");
        // After unmute, Carol gets Bob's line with the default "[Guest]" prefix.
        assertTrue(server.run("say Bob hello").contains("[to Carol] [Guest]<Bob> hello"));
    }

    @Test
    void frozenPlayersCanDoNothingUntilUnfrozen() throws IOException {
        // Commands and item 4 are allowed to guests, so anything cancelled below is due only to
        // the freeze.
        online("accesscommands=true", "alloweditem=4");
        // Bob is authorized and holds five of item 4, so while unfrozen he could place it.
        server.run("say Admin /gp add Bob", "hold Bob 4 5", "say Admin /gp froze Bob");
        assertTrue(server.run("say Admin /gp frozen").contains("Players frozen: Â§aBob"));
        // Each action runs once while frozen; the move asks for 3 64 3.
        String frozen = server.run("move Bob 3 64 3", "place Bob 0 64 1", "break Bob 0 64 1", "click Bob right 0 64 1",
                "pickup Bob 4", "drop Bob", "say Bob /help");
        for (String verb : new String[] {"place", "break", "click", "pickup", "drop"}) {
            assertTrue(frozen.contains(verb + " cancelled"), verb + ": " + frozen);
        }
        // Bob stays at his join spot 0 64 0 instead of reaching 3 64 3.
        assertTrue(frozen.contains("Bob is at 0.0 64.0 0.0"), frozen);
        // A frozen player's /help never reaches the server, so it draws no "Unknown command".
        assertFalse(frozen.contains("Unknown command"), frozen);

        server.run("say Admin /gp unfroze Bob");
        String free = server.run("move Bob 3 64 3", "place Bob 0 64 1", "say Bob /help");
        assertTrue(free.contains("Bob is at 3.0 64.0 3.0"), free);
        assertTrue(free.contains("Bob placed 4 at 0 64 1"), free);
        // After unfreezing, /help reaches the server, which does not know it.
        assertTrue(free.contains("Unknown command"), free);
    }

    @Test
    void teleportsMoveTheAdminOrTheTarget() throws IOException {
        online();
        server.run("move Bob 5 64 5", "move Admin 9 70 9");
        // tpmeto moves Admin to Bob's spot at 5 64 5.
        assertTrue(server.run("say Admin /gp tpmeto Bob").contains("Admin teleported to 5.0 64.0 5.0"));
        // Admin is moved away from Bob again, so tptome can be seen to change Bob's spot.
        server.run("move Admin 9 70 9");
        assertTrue(server.run("say Admin /gp tptome Bob").contains("Bob teleported to 9.0 70.0 9.0"));
    }

    @Test
    void kickguestsKicksGuestsOnlyWithTheReasonOrTheKickMessage() throws IOException {
        // In the kick message, +name becomes the kicked player's name, giving "Bye Bob".
        online("kick-message=Bye +name");
        // Carol is authorized, so she is no longer a guest and must not be kicked.
        server.run("say Admin /gp add Carol");
        // The words after kickguests form the reason, which takes the place of kick-message.
        String kicked = server.run("say Admin /gp kickguests go home");
        assertTrue(kicked.contains("Bob kicked: go home"), kicked);
        assertFalse(kicked.contains("Carol kicked") || kicked.contains("Admin kicked"), kicked);

        server.run("join Bob");
        // With no reason given, kick-message is used with Bob's name put in.
        assertTrue(server.run("say Admin /gp kickguests").contains("Bob kicked: Bye Bob"));
    }

    @Test
    void tellReachesGuestsOnly() throws IOException {
        online();
        server.run("say Admin /gp add Carol");
        // In tell, +name becomes the sender's name, giving "ask Admin", and authorized Carol gets
        // nothing.
        String told = server.run("say Admin /gp tell ask +name");
        assertTrue(told.contains("[to Bob] Â§fask Admin"), told);
        assertFalse(told.contains("[to Carol] Â§fask"), told);
        assertTrue(server.run("say Admin /gp tell").contains("Parameter missing: Â§fMessage"));
    }

    @Test
    void logShowsFirstJoinAndLatestActivity() throws IOException {
        // With logplayers on, each join is written to users.log, which log reads back.
        online("logplayers=true");
        String online = server.run("say Admin /gp log Bob");
        assertTrue(online.contains("Player log of Â§fBob"), online);
        // Only the start of each timestamp is matched, so the test does not depend on the clock.
        assertTrue(online.contains("Â§fFirst Join: Â§a20"), online);
        assertTrue(online.contains("Â§fLatest Activity: Â§a20"), online);

        // The log is still shown after Bob has left.
        server.run("quit Bob");
        assertTrue(server.run("say Admin /gp log Bob").contains("Â§fLatest Activity: Â§a20"));
        assertTrue(server.run("say Admin /gp log Nobody").contains("Could not show the log of player Â§fNobody"));

        server.edit(SETTINGS, "logplayers=false");
        server.run("say Admin /gp reload");
        // Once logplayers is off and reloaded, log refuses even for a player who joined.
        assertTrue(server.run("say Admin /gp log Carol").contains("LogPlayers are not activated."));
    }

    @Test
    void chatAndAccessToggle() throws IOException {
        // Both toggles start from chat allowed and guests accepted, so each command below flips
        // that state.
        online("disabledchat=false", "rejectguests=false");
        assertTrue(server.run("say Admin /gp chat").contains("Chat is now Â§cdisabled Â§ffor guests."));
        // While chat is disabled, Bob's line is not relayed to anyone.
        assertFalse(server.run("say Bob hi").contains("<Bob> hi"));
        assertTrue(server.run("say Admin /gp chat").contains("Chat is now Â§aenabled Â§ffor guests."));
        assertTrue(server.run("say Bob hi").contains("<Bob> hi"));

        assertTrue(server.run("say Admin /gp access").contains("Guests can no longer connect to the server."));
        // Dave is not authorized, so he is a guest and is refused while access is closed.
        assertTrue(server.run("join Dave").contains("Dave refused"));
        assertTrue(server.run("say Admin /gp access").contains("Guests can again connect to the server."));
        assertTrue(server.run("join Dave").contains("Dave joined"));
    }

    @Test
    void wallsAreBuiltAlongALineAndRemovedByARightClick() throws IOException {
        online();
        // Admin holds 64 of item 1.
        server.run("hold Admin 1 64");
        // The first /gp wall asks for a block; the block Admin places is recorded as 7, not the
        // held 1.
        String first = server.run("say Admin /gp wall", "place Admin 0 20 0");
        assertTrue(first.contains("Please, place a block."), first);
        assertTrue(first.contains("Admin placed 7 at 0 20 0"), first);
        // The second wall point, at z 5, also becomes 7; the placement after it, at z 9, is an
        // ordinary one.
        String second = server.run("say Admin /gp wall", "place Admin 0 20 5", "place Admin 0 20 9");
        assertTrue(second.contains("Admin placed 7 at 0 20 5"), second);
        assertTrue(second.contains("Admin placed 1 at 0 20 9"), second);
        // z 3 lies between the two points at z 0 and z 5 and now holds 7, so the line between them
        // was filled.
        assertTrue(server.run("break Admin 0 20 3").contains("Admin broke 7 at 0 20 3"));

        server.run("say Admin /gp wall", "hit Admin 0 20 9");
        // The hit after /gp wall ends the wall mode, so this placement keeps the held block 1.
        assertTrue(server.run("place Admin 0 20 12").contains("Admin placed 1 at 0 20 12"));

        // A loose 7 is set at z 15 before unwall; the right-click on the wall start removes the
        // wall.
        String unwall = server.run("block 0 20 15 7", "say Admin /gp unwall", "click Admin right 0 20 0");
        assertTrue(unwall.contains("Wall(s) successfully removed."), unwall);
        // Where the wall stood at z 2 a different block than 7 is now reported.
        assertTrue(server.run("break Admin 0 20 2").contains("Admin broke 0 at 0 20 2"));
        // The wall ends at its first gap: what lies beyond stays.
        assertTrue(server.run("break Admin 0 20 9").contains("Admin broke 1 at 0 20 9"));
    }

    @Test
    void playersAreNumberedAndANumberStandsForAName() throws IOException {
        online();
        server.run("say Admin /gp add Carol");
        String players = server.run("say Admin /gp players");
        // Admin is shown in both the admin group and the authorized group, with the same number 1.
        assertTrue(players.contains("[Admin]: Â§a(Â§f1Â§a)AdminÂ§f, "), players);
        assertTrue(players.contains("[Authorized]: Â§a(Â§f1Â§a)AdminÂ§f, Â§a(Â§f3Â§a)CarolÂ§f, "), players);
        assertTrue(players.contains("[Guest]: Â§a(Â§f2Â§a)BobÂ§f, "), players);
        // Number 2 stands for Bob; once Bob is kicked, number 2 is given to Carol, so the ban hits
        // her.
        assertTrue(server.run("say Admin /gp kick 2").contains("Bob kicked"));
        assertTrue(server.run("say Admin /gp ban 2").contains("Player Â§fCarol Â§ahas been banned"));
    }

    @Test
    void infiniteGivesEachPlacedBlockBackUntilTheAdminLeaves() throws IOException {
        online();
        // Admin holds ten of item 4 before infinite mode is turned on.
        server.run("hold Admin 4 10");
        assertTrue(server.run("say Admin /gp infinite").contains("Infinite mode: Â§aON"));
        // With infinite on, the count stays at 10 after a placement.
        assertTrue(server.run("place Admin 0 64 1").contains("Admin holds 4 x 10"));

        // Leaving and rejoining turns infinite off, so the next placement brings the count to 9.
        server.run("quit Admin", "join Admin", "hold Admin 4 10");
        assertTrue(server.run("place Admin 0 64 2").contains("Admin holds 4 x 9"));
    }

    @Test
    void advancedModeAlsoNeedsTheSubcommandsNode() throws IOException {
        // Admin gets only the kick node from the Permissions plugin.
        server.edit("plugins/Permissions/permissions.properties", "users.Admin.permissions=guestprev.advanced.kick");
        online("advancedpermissions=true");
        // With advanced permissions, Admin, though listed in admins, gets no reply to mute without
        // that node.
        assertEquals("", server.run("say Admin /gp mute Bob"));
        assertTrue(server.run("say Admin /gp kick Bob").contains("Bob kicked"));
    }
}
