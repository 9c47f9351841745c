package app.prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import app.util.ShareUtils;

/**
 * One of the app's two file areas: files (Context.getFilesDir) and cache (getCacheDir). Names are
 * paths relative to rootPath, which StartupApplication sets before any other use. openOutput writes
 * encrypted; the other members read and write the bytes as they are.
 */
public final class AppStorage {

    public static final AppStorage files = new AppStorage();
    public static final AppStorage cache = new AppStorage();

    public String rootPath;

    public File getDirectory() {
        return new File(rootPath);
    }

    private File file(String name) {
        return new File(rootPath, name);
    }

    public boolean exists(String name) {
        return file(name).exists();
    }

    public byte[] read(String name) throws IOException {
        return Files.readAllBytes(file(name).toPath());
    }

    public void write(String name, byte[] data) {
        try (OutputStream out = openOutputStream(file(name), false)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes the file or folder, with all it holds. */
    public boolean delete(String name) {
        File f = file(name);
        clear(f);
        return f.delete();
    }

    /** Deletes everything under the folder; the folder itself stays. */
    public void clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
                child.delete();
            }
        }
    }

    /** A new file whose bytes are stored encrypted with the app's key, as EncryptedFileSource reads them. */
    public OutputStream openOutput(String name) throws IOException, GeneralSecurityException {
        Cipher cipher;
        synchronized (ShareUtils.class) {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, ShareUtils.getOrCreateKey("__"), ShareUtils.getIvParameterSpec());
        }
        return new CipherOutputStream(openOutputStream(file(name), false), cipher);
    }

    /** A new file whose bytes are stored as they are (the app's log files, which LogsFileProvider reads back). */
    public OutputStream createOutputStream(String name) throws IOException, GeneralSecurityException {
        return openOutputStream(file(name), false);
    }

    public OutputStream openOutputStream(File f, boolean append) throws IOException {
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(f, append);
    }

    /** The files of the folder, sorted by name; none when it doesn't exist. */
    public File[] listFiles(String folder) {
        File[] list = file(folder).listFiles();
        if (list == null) {
            return new File[0];
        }
        Arrays.sort(list);
        return list;
    }

    public String[] listEntries(String folder) {
        String[] list = file(folder).list();
        return list == null ? new String[0] : list;
    }

    public File createTempFile() throws IOException {
        File dir = getDirectory();
        dir.mkdirs();
        return File.createTempFile("tmp", null, dir);
    }
}
