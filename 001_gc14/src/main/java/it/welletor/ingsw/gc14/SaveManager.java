package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Model.Game;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Keeps one saved game, serialised with Java serialisation, in the file gc14-save.ser beside the
 * jar (or the classes folder) that holds the given class.
 */
public class SaveManager {
    private final Path file;

    public SaveManager(Class<?> owner) {
        Path folder;
        try {
            folder = Path.of(owner.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (URISyntaxException e) {
            folder = Path.of("");
        }
        file = folder.resolve("gc14-save.ser");
    }

    /** Returns the saved game, or null when there is no usable save. */
    public synchronized Game load() {
        if (!Files.isRegularFile(file)) return null;
        try (InputStream in = Files.newInputStream(file);
             ObjectInputStream objectIn = new ObjectInputStream(in)) {
            return (Game) objectIn.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            System.out.println("Save unreadable, ignored: " + e.getMessage());
            return null;
        }
    }

    /** Writes the game to a temporary file first, so a crash never leaves half a save. */
    public synchronized boolean save(Game game) {
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(temp);
             ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
            objectOut.writeObject(game);
        } catch (IOException e) {
            return false;
        }
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Removes the save; true when no save is left. */
    public synchronized boolean delete() {
        try {
            Files.deleteIfExists(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
