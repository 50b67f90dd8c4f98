package org.bukkit.craftbukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A stand-in server in a folder of its own, with the plug-in jar under test (the plugin.jar
 * property) installed in plugins/, driven by console lines as a person drives it.
 */
public class ServerSession {
    private final File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CraftServer server;

    public ServerSession(File folder) throws IOException {
        this.folder = folder;
        File jar = new File(System.getProperty("plugin.jar"));
        new File(folder, "plugins").mkdirs();
        Files.copy(jar.toPath(), new File(folder, "plugins/" + jar.getName()).toPath());
    }

    public File file(String path) {
        return new File(folder, path);
    }

    /** (Re)starts the server and returns what it printed while starting. */
    public String start() throws IOException {
        stop();
        server = new CraftServer(folder, new PrintStream(output, true, UTF_8));
        return printed();
    }

    /** Carries out the lines and returns what the server printed. */
    public String run(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
        return printed();
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Sets KEY=VALUE entries in a properties file of the server folder, creating it if needed. */
    public void edit(String path, String... entries) throws IOException {
        File file = file(path);
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        for (String entry : entries) {
            properties.setProperty(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    private String printed() {
        String text = output.toString(UTF_8);
        output.reset();
        return text;
    }
}
