/*
 * Cache loader for a file entry whose local copy sits in app file storage under a cache name
 * looked up in LocalFileStore. prepare must run first: it sets the relative path and builds a
 * decrypting AES/CBC cipher. isValid, openInputStream and getFileSize all resolve that path
 * against the AppStorage.files directory. openOutputStream wraps a temp file so that bytes written
 * to it pass through the cipher before reaching disk.
 */
package app.upload;

import com.melterio.networks.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import app.files.model.FileEntry;
import app.portal.AbstractCacheLoader;
import app.prefs.AppStorage;
import app.util.ShareUtils;

public class EncryptedFileSource extends AbstractCacheLoader {
    public final FileEntry item;
    /**
     * Name relative to the AppStorage.files directory; it stays null until prepare sets it.
     */
    public String path;
    public Cipher cipher;

    @Override
    public boolean isValid() {
        return AppStorage.files.exists(path);
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        AppStorage files = AppStorage.files;
        FileInputStream stream;
        synchronized (files) {
            // The file is opened while holding the AppStorage.files monitor, so it is not opened
            // at the same time as other code synchronized on that object.
            stream = new FileInputStream(new File(files.getDirectory(), path));
        }
        return stream;
    }

    @Override
    public int getFileSize() {
        // A missing file reports 0, since File.length returns 0 when the file does not exist.
        return (int) new File(AppStorage.files.getDirectory(), path).length();
    }

    @Override
    public void prepare() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        // Looks up the item's cache record by href; if LocalFileStore has no record for it,
        // dereferencing cacheName throws NullPointerException.
        path = LocalFileStore.items.get(this.item.href).cacheName;
        Cipher instance;
        // the cached copy is stored encrypted; decrypt it while copying
        synchronized (ShareUtils.class) {
            instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
            instance.init(Cipher.DECRYPT_MODE, ShareUtils.getOrCreateKey("__"), ShareUtils.getIvParameterSpec());
        }
        cipher = instance;
    }

    @Override
    public int getErrorMessageId() {
        return R.string.error;
    }

    @Override
    public OutputStream openOutputStream(File tempFile) throws FileNotFoundException {
        // The caller owns the returned stream; closing it calls the cipher's doFinal and writes
        // the last block to the temp file.
        return new CipherOutputStream(new FileOutputStream(tempFile), this.cipher);
    }

    public EncryptedFileSource(FileEntry item) {
        super();
        this.item = item;
    }


}
