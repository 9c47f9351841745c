/*
 * Holds static helpers for the app: builders that assemble XML command bodies for shares,
 * collaborators and resource actions, RecyclerView scrollbar arithmetic, AES/CBC processing with a
 * keystore key, byte-size formatting, and session/user state persistence. The XML builders all
 * pass free text through escapeXml, and nested JSON goes through the mutually recursive
 * jsonObjectToXml and jsonArrayToXml. The session and user fields are static and shared:
 * parseSession and parseUserInfo fill them from server JSON, and getInitials, getStorageQuotaText,
 * saveSessionPrefs and saveUserPrefs read them, so the readers see real values only after the
 * parsers have run. Reflection handles are looked up once and cached in static fields, and
 * aesCbcProcess is the only synchronized method.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Trace;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.providers.MelterioFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.prefs.AppStorage;
import app.BaseActivity;

import androidx.recyclerview.widget.OrientationHelper;
public final class ShareUtils {

   /**
    * Cached handle for the hidden ViewGroup.suppressLayout method; it stays null when the lookup
    * failed, and setLayoutSuppressed then does nothing.
    */
   public static Method suppressLayoutMethod;
   /**
    * Set after the first lookup attempt whether or not it succeeded, so a failed reflective lookup
    * is never repeated.
    */
   public static boolean suppressLayoutChecked;
   /**
    * Once non-null, isTraceEnabled skips Trace.isEnabled and goes straight to the reflective call
    * using traceTag.
    */
   public static Method isTagEnabledMethod;
   public static long traceTag;
   /**
    * Filled by parseUserInfo from userStats.foldersSize and shown as the used part of the quota
    * text.
    */
   public static long foldersSize;
   /**
    * Filled by parseUserInfo; it is -1 when the sla object has no calculatedQuota.
    */
   public static long calculatedQuota;
   /**
    * firstName, lastName, displayName and email are set by parseUserInfo and serialised back by
    * saveUserPrefs.
    */
   public static String firstName;
   public static String lastName;
   public static String displayName;
   public static String email;
   /**
    * Set by parseSession; saveSessionPrefs writes it only when non-null.
    */
   public static String userRef;
   public static String rootPath;
   /**
    * Milliseconds of server local time minus server GMT time, computed in parseSession.
    */
   public static long serverTimeOffset;
   /**
    * Taken from invitationSettings.invitationMaxValidityDuration; it is 0 when that key is absent.
    */
   public static int invitationMaxValidity;
   public static boolean showSharedByMe;
   /**
    * Bitmap that saveAvatarToFile compresses and stores; null means there is nothing to save.
    */
   public static Bitmap avatarBitmap;
   public static String cachedLabel;
   public static String cachedString;

   /**
    * Builds a user-defined preVerifySingleShare command whose PreVerifyShareParam carries the
    * share URL and an external Collaborator invitee identified only by email. Both inputs go
    * through escapeXml, so a null href or email yields an empty val element rather than an
    * exception.
    */
   public static String buildPreVerifySingleShareXml(final String href, final String email) {
      final StringBuilder sb = new StringBuilder();
      sb.append("<obj>");
      sb.append("<att id=\"type\"><val>user-defined</val></att>");
      sb.append("<att id=\"name\"><val>preVerifySingleShare</val></att>");
      sb.append("<att id=\"param\">");
      sb.append("<obj class=\"PreVerifyShareParam\">");
      sb.append("<att id=\"url\"><val>");
      sb.append(escapeXml(href));
      sb.append("</val></att>");
      sb.append("<att id=\"invitee\">");
      sb.append("<obj class=\"Collaborator\">");
      sb.append("<att id=\"type\"><val>external</val></att>");
      sb.append("<att id=\"email\"><val>");
      sb.append(escapeXml(email));
      sb.append("</val></att>");
      sb.append("</obj>");
      sb.append("</att>");
      sb.append("</obj>");
      sb.append("</att>");
      sb.append("</obj>");
      return sb.toString();
   }

   /**
    * Returns "" for null. The ampersand is replaced first so that the entities produced by the
    * later replacements are not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c", not
    * "a&amp;lt;b...".
    */
   public static String escapeXml(final String value) {
      if (value == null) {
         return "";
      } else {
         return value.replace("&", "&amp;").replace("\"", "&quot;")
               .replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
      }
   }

   /**
    * Encodes text with the platform default charset and XORs every byte with the low eight bits of
    * mask, because the cast to byte drops the higher bits. For example byte 0x41 with mask 9 gives
    * 0x48. Applying the same mask twice restores the original bytes.
    */
   public static byte[] xorBytes(final String text, final int mask) {
      final byte[] textBytes = text.getBytes();
      final byte[] result = new byte[textBytes.length];
      for (int i = 0; i < textBytes.length; i++) {
         result[i] = (byte) (textBytes[i] ^ mask);
      }
      return result;
   }

   /**
    * Obtains a content URI for the file from the app's FileProvider subclass and sets it as both
    * the intent data and EXTRA_STREAM, so the receiving app can open the stream. The chooser is
    * titled with R.string.sendCopy.
    */
   public static void shareFile(final BaseActivity activity, final File file) {
      final Uri uri = MelterioFileProvider.getUriForFile(activity, file);
      final Intent share = new Intent(Intent.ACTION_SEND);
      share.setData(uri);
      share.putExtra(Intent.EXTRA_STREAM, uri);
      share.setType("image/*");
      share.setType("text/*");
      activity.startActivity(Intent.createChooser(share, activity.getString(R.string.sendCopy)));
   }

   /**
    * Wraps every element in a list element. JSON objects and arrays recurse into the matching
    * converter, and any other value, including JSONObject.NULL, is written as an escaped val
    * holding its String.valueOf text. For example [1,"a"] becomes
    * <list><val>1</val><val>a</val></list>.
    */
   public static String jsonArrayToXml(final JSONArray json) {
      final StringBuilder xml = new StringBuilder();
      xml.append("<list>");
      for (int i = 0; i < json.length(); i++) {
         final Object item = json.opt(i);
         if (item instanceof JSONObject) {
            xml.append(jsonObjectToXml((JSONObject) item));
         } else if (item instanceof JSONArray) {
            xml.append(jsonArrayToXml((JSONArray) item));
         } else {
            xml.append("<val>").append(escapeXml(String.valueOf(item))).append("</val>");
         }
      }
      xml.append("</list>");
      return xml.toString();
   }

   /**
    * The "$class" key is lifted into a class attribute on the obj element and skipped in the body,
    * and every other key becomes an att whose id is the key. For example {"$class":"X","a":1}
    * becomes <obj class="X"><att id="a"><val>1</val></att></obj>. Attributes follow JSONObject's
    * key iteration order, and the key and class text are written as they are, without escaping.
    */
   public static String jsonObjectToXml(final JSONObject json) {
      final StringBuilder xml = new StringBuilder();
      xml.append("<obj");
      if (json.has("$class")) {
         xml.append(" class=\"").append(json.optString("$class")).append("\"");
      }
      xml.append(">");
      final Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
         final String key = keys.next();
         if (key.equals("$class")) {
            continue;
         }
         xml.append("<att id=\"").append(key).append("\">");
         final Object item = json.opt(key);
         if (item instanceof JSONObject) {
            xml.append(jsonObjectToXml((JSONObject) item));
         } else if (item instanceof JSONArray) {
            xml.append(jsonArrayToXml((JSONArray) item));
         } else if (item != null) {
            xml.append("<val>").append(escapeXml(String.valueOf(item))).append("</val>");
         }
         xml.append("</att>");
      }
      xml.append("</obj>");
      return xml.toString();
   }

   /**
    * Calls the hidden ViewGroup.suppressLayout through reflection. The lookup is made only on the
    * first call, and every failure is logged at info level rather than thrown, so callers can
    * invoke this unconditionally.
    */
   public static void setLayoutSuppressed(final ViewGroup viewGroup, final boolean suppressed) {
      if (!suppressLayoutChecked) {
         try {
            suppressLayoutMethod = ViewGroup.class.getDeclaredMethod("suppressLayout", boolean.class);
            suppressLayoutMethod.setAccessible(true);
         } catch (NoSuchMethodException e) {
            Log.i("ViewUtilsApi18", "Failed to retrieve suppressLayout method", e);
         }
         suppressLayoutChecked = true;
      }
      if (suppressLayoutMethod != null) {
         try {
            suppressLayoutMethod.invoke(viewGroup, suppressed);
         } catch (IllegalAccessException e) {
            Log.i("ViewUtilsApi18", "Failed to invoke suppressLayout method", e);
         } catch (InvocationTargetException e) {
            Log.i("ViewUtilsApi18", "Error invoking suppressLayout method", e);
         }
      }
   }

   /**
    * Returns whether app tracing is on. While no reflective handle is cached it tries the public
    * Trace.isEnabled, and if that method or class is missing on the running platform the linkage
    * error is swallowed and the method falls back to the hidden Trace.isTagEnabled.
    */
   @SuppressLint("NewApi")
   public static boolean isTraceEnabled() {
      try {
         if (isTagEnabledMethod == null) {
            return Trace.isEnabled();
         }
      } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
      }
      boolean enabled = false;
      // Fall back to the hidden isTagEnabled method via reflection
      try {
         // The tag and the method are resolved together only once; after that, the cached handle
         // also makes the first try block skip Trace.isEnabled.
         if (isTagEnabledMethod == null) {
            traceTag = Trace.class.getField("TRACE_TAG_APP").getLong(null);
            isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
         }
         enabled = (Boolean) isTagEnabledMethod.invoke(null, traceTag);
      } catch (Exception e) {
         // An exception thrown inside isTagEnabled is unwrapped and propagated, runtime exceptions
         // as they are and checked ones wrapped. Lookup or access failures are only logged, and
         // the method then returns false.
         if (e instanceof InvocationTargetException) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
               throw (RuntimeException) cause;
            } else {
               throw new RuntimeException(cause);
            }
         }
         Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
      }
      return enabled;
   }

   /**
    * Returns 0 when there are no children, no items or a missing edge view. Without a smooth
    * scrollbar it counts adapter positions inclusively, so positions 3 and 7 give 5. With one it
    * returns the pixel span from the first child's decorated start to the last child's decorated
    * end, capped at the total space: end 900 and start -100 with 800 space gives 800.
    */
   public static int countVisibleItems(final RecyclerView.State state, final OrientationHelper orientationHelper,
                                       final View firstVisibleChild, final View lastVisibleChild,
                                       final RecyclerView.LayoutManager layoutManager, final boolean smoothScrollbarEnabled) {
      if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstVisibleChild == null || lastVisibleChild == null) {
         return 0;
      }
      if (!smoothScrollbarEnabled) {
         return Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
      }
      final int extend = orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild);
      return Math.min(orientationHelper.getTotalSpace(), extend);
   }

   /**
    * Counts the items hidden before the visible window. With a reverse layout they are counted
    * from the end: 50 items and visible positions 10..14 give 50-14-1 = 35, versus 10 for a normal
    * layout. Without a smooth scrollbar that item count is the offset.
    */
   public static int computeScrollOffset(final RecyclerView.State state, final OrientationHelper orientationHelper,
                                         final View firstVisibleChild, final View lastVisibleChild,
                                         final RecyclerView.LayoutManager layoutManager, final boolean smoothScrollbarEnabled,
                                         final boolean reverseLayout) {
      if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstVisibleChild == null || lastVisibleChild == null) {
         return 0;
      }
      final int minPosition = Math.min(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
      final int maxPosition =
            Math.max(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
      final int itemsBefore;
      if (reverseLayout) {
         itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
      } else {
         itemsBefore = Math.max(0, minPosition);
      }
      if (!smoothScrollbarEnabled) {
         return itemsBefore;
      }
      final int laidOutArea = Math.abs(orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild));
      final int laidOutRange =
            Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
      // In smooth mode the offset becomes pixels: the average item size times the hidden item
      // count plus how far the first child has scrolled past the start padding. For example 500 px
      // over 5 items is 100 per row, so 10 hidden items with the first child at -30 and padding 0
      // give round(1000 + 30) = 1030.
      final float avgSizePerRow = (float) laidOutArea / laidOutRange;
      return Math.round(itemsBefore * avgSizePerRow + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(firstVisibleChild)));
   }

   /**
    * Uses the same empty guard as the other two scrollbar helpers. Without a smooth scrollbar the
    * extent is the adapter item count, matching the item units of the non-smooth offset.
    */
   public static int computeScrollExtent(final RecyclerView.State state, final OrientationHelper orientationHelper,
                                         final View firstVisibleChild, final View lastVisibleChild,
                                         final RecyclerView.LayoutManager layoutManager, final boolean smoothScrollbarEnabled) {
      if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstVisibleChild == null || lastVisibleChild == null) {
         return 0;
      }
      if (!smoothScrollbarEnabled) {
         return state.getItemCount();
      }
      final int extend = orientationHelper.getDecoratedEnd(lastVisibleChild)- orientationHelper.getDecoratedStart(firstVisibleChild);
      final int itemRange = Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
      // The smooth extent estimates the full content length as the average visible item size times
      // all items: 500 px over 5 items with 50 items gives 5000. The int cast truncates any
      // fraction.
      final float avgSizePerRow = (float) extend / itemRange;
      return (int) (avgSizePerRow * state.getItemCount());
   }

   /**
    * Builds a createShare command for a public link with an external invitee and no email. href
    * and accessMode are required, because getString throws JSONException when either is missing,
    * while expiration is written only when present. protectionLevel is always publicLink.
    */
   public static String buildCreateShareXml(final JSONObject userCommandParams) throws JSONException {
      final StringBuilder body = new StringBuilder();
      body.append("<obj>");
      body.append("<att id=\"type\"><val>user-defined</val></att>");
      body.append("<att id=\"name\">");
      body.append("<val>createShare</val>");
      body.append("</att>");
      body.append("<att id=\"param\">");
      body.append("<obj class=\"CreateShareParam\">");
      body.append("<att id=\"url\">");
      body.append("<val>");
      body.append(escapeXml(userCommandParams.getString("href")));
      body.append("</val>");
      body.append("</att>");
      body.append("<att id=\"share\">");
      body.append("<obj class=\"ShareConfig\">");
      body.append("<att id=\"accessMode\">");
      body.append("<val>");
      body.append(userCommandParams.getString("accessMode"));
      body.append("</val>");
      body.append("</att>");
      body.append("<att id=\"protectionLevel\">");
      body.append("<val>publicLink</val>");
      body.append("</att>");
      if (userCommandParams.has("expiration")) {
         body.append("<att id=\"expiration\">");
         body.append("<val>");
         body.append(userCommandParams.getString("expiration"));
         body.append("</val>");
         body.append("</att>");
      }
      body.append("<att id=\"invitee\">");
      body.append("<obj class=\"Collaborator\">");
      body.append("<att id=\"type\">");
      body.append("<val>external</val>");
      body.append("</att>");
      body.append("</obj>");
      body.append("</att>");
      body.append("</obj>");
      body.append("</att>");
      body.append("</obj>");
      body.append("</att>");
      body.append("</obj>");
      return body.toString();
   }

   /**
    * Wraps one Collaborator object in an att with the given id. Optional text fields are left out
    * when empty, and optString returns "" for missing keys. frequentlyUsed is always written,
    * defaulting to false, and type is always written even when empty. The avatar att is always
    * present, but its inner object appears only when avatar is a JSON object. The locals firstName
    * and lastName shadow the static fields of the same names.
    */
   public static String buildCollaboratorXml(final JSONObject collaborator, final String attId) {
      final StringBuilder sb = new StringBuilder();
      sb.append("<att id=\"");
      sb.append(attId);
      sb.append("\">");
      sb.append("<obj class=\"Collaborator\">");
      final String dn = collaborator.optString("dn");
      if (!dn.isEmpty()) {
         sb.append("<att id=\"dn\">");
         sb.append("<val>").append(escapeXml(dn)).append("</val>");
         sb.append("</att>");
      }
      final String domain = collaborator.optString("domain");
      if (!domain.isEmpty()) {
         sb.append("<att id=\"domain\">");
         sb.append("<val>").append(escapeXml(domain)).append("</val>");
         sb.append("</att>");
      }
      final String email = collaborator.optString("email");
      if (!email.isEmpty()) {
         sb.append("<att id=\"email\">");
         sb.append("<val>").append(escapeXml(email)).append("</val>");
         sb.append("</att>");
      }
      final String firstName = collaborator.optString("firstName");
      if (!firstName.isEmpty()) {
         sb.append("<att id=\"firstName\">");
         sb.append("<val>").append(escapeXml(firstName)).append("</val>");
         sb.append("</att>");
      }
      final boolean frequentlyUsed = collaborator.optBoolean("frequentlyUsed");
      sb.append("<att id=\"frequentlyUsed\">");
      sb.append("<val>").append(frequentlyUsed).append("</val>");
      sb.append("</att>");
      final String lastName = collaborator.optString("lastName");
      if (!lastName.isEmpty()) {
         sb.append("<att id=\"lastName\">");
         sb.append("<val>").append(escapeXml(lastName)).append("</val>");
         sb.append("</att>");
      }
      final String name = collaborator.optString("name");
      if (!name.isEmpty()) {
         sb.append("<att id=\"name\">");
         sb.append("<val>").append(escapeXml(name)).append("</val>");
         sb.append("</att>");
      }
      sb.append("<att id=\"type\">");
      sb.append("<val>").append(escapeXml(collaborator.optString("type"))).append("</val>");
      sb.append("</att>");
      final String uid = collaborator.optString("uid");
      if (!uid.isEmpty()) {
         sb.append("<att id=\"uid\">");
         sb.append("<val>").append(escapeXml(uid)).append("</val>");
         sb.append("</att>");
      }
      sb.append("<att id=\"avatar\">");
      final JSONObject avatar = collaborator.optJSONObject("avatar");
      if (avatar != null) {
         sb.append("<obj>");
         sb.append("<att id=\"initials\">");
         sb.append("<val>").append(escapeXml(avatar.optString("initials"))).append("</val>");
         sb.append("</att>");
         sb.append("<att id=\"url\">");
         sb.append("<val>").append(escapeXml(avatar.optString("url"))).append("</val>");
         sb.append("</att>");
         sb.append("<att id=\"href\">");
         sb.append("<val>").append(escapeXml(avatar.optString("href"))).append("</val>");
         sb.append("</att>");
         sb.append("</obj>");
      }
      sb.append("</att>");
      sb.append("</obj>");
      sb.append("</att>");
      return sb.toString();
   }

   /**
    * Encrypts or decrypts data according to opMode with the keystore key under keyAlias and the IV
    * from getIvParameterSpec. The input is written in 16 KiB chunks: 40000 bytes go out as 16384,
    * 16384 and then 7232 in the remainder branch, and exactly 32768 bytes go out as one chunk in
    * the loop plus one in the remainder branch. Any I/O or crypto failure is rethrown as a
    * RuntimeException.
    */
   public static synchronized byte[] aesCbcProcess(final int opMode, final String keyAlias, final byte[] data) {
      final Cipher cipher;
      try {
         cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
         cipher.init(opMode, getOrCreateKey(keyAlias), getIvParameterSpec());
         final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         // Closing the cipher stream finishes the cipher, adding the padding on encrypt and
         // removing it on decrypt. That is why the result is read only after this block; even
         // empty input then encrypts to one padding block.
         try (CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher)) {
            // Feed the cipher in 16 KiB chunks
            int originalPosition = 0;
            int dataLength = data.length;
            int size = 16 * 1024;
            while (dataLength - originalPosition > size) {
               cipherOutputStream.write(data, originalPosition, size);
               originalPosition += size;
            }
            if (dataLength > originalPosition) {
               cipherOutputStream.write(data, originalPosition, dataLength - originalPosition);
            }
         }
         return outputStream.toByteArray();
      } catch (IOException | GeneralSecurityException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Takes the first character of each stored name and uppercases them, so "ada" and "lovelace"
    * give "AL". It returns "" if either name is null, and an empty name adds nothing.
    */
   public static String getInitials() {
      if (firstName != null && lastName != null) {
         final String c1 = firstName.isEmpty() ? "" : firstName.substring(0, 1);
         final String c2 = lastName.isEmpty() ? "" : lastName.substring(0, 1);
         return new StringBuilder("").append(c1).append(c2).toString().toUpperCase();
      }
      return "";
   }

   // Fixed IV, unmasked from a XOR-encoded string
   public static IvParameterSpec getIvParameterSpec() {
      // The string has 16 single-byte characters, so the unmasked result is the 16-byte IV that
      // AES in CBC mode requires.
      return new IvParameterSpec(xorBytes("K|k|)`z)}al)b`gn",9));
   }

   /**
    * Returns the AES key stored under keyAlias in the Android keystore, generating and storing one
    * on first use. load(null) is needed before any entry can be read. A generated key is limited
    * to CBC with PKCS7 padding for encryption and decryption.
    */
   public static Key getOrCreateKey(final String keyAlias) throws IOException,
         InvalidAlgorithmParameterException, KeyStoreException,
         NoSuchAlgorithmException, NoSuchProviderException,
         UnrecoverableEntryException, CertificateException {
      final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      final KeyStore.SecretKeyEntry secretKeyEntry;
      secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);
      // If the alias holds an entry that is not a secret key, the cast above throws
      // ClassCastException before this check.
      if (secretKeyEntry != null) {
         return secretKeyEntry.getSecretKey();
      }
      final KeyGenerator keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      keyGenerator.init(
            new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                  .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                  .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                  .setRandomizedEncryptionRequired(false)
                  .build());
      return keyGenerator.generateKey();
   }

   /**
    * Builds an ActionResourcesParam command named by command.name, with one SrcDstParam per
    * source/destination pair in command.params. The passphrase val appears only when the
    * passphrase is non-empty, and userPassword is always an empty att. A command without json gets
    * an empty startFrom only when it is restoreResources.
    */
   public static String buildActionResourcesXml(final NetworkClient.UserCommand command) throws JSONException {
      final StringBuilder body = new StringBuilder();
      body.append("<obj>");
      body.append("<att id=\"type\"><val>user-defined</val></att>");
      body.append("<att id=\"name\"><val>");
      body.append(command.name);
      body.append("</val></att>");
      body.append("<att id=\"param\">");
      body.append("<obj class=\"ActionResourcesParam\">");
      body.append("<att id=\"urls\">");
      body.append("<list>");
      for (final Pair<String, String> pair : command.params) {
         body.append("<obj class=\"SrcDstParam\">");
         body.append("<att id=\"src\">");
         body.append("<val>");
         body.append(escapeXml(pair.first));
         body.append("</val>");
         body.append("</att>");
         body.append("<att id=\"dest\">");
         body.append("<val>");
         body.append(escapeXml(pair.second));
         body.append("</val>");
         body.append("</att>");
         body.append("</obj>");
      }
      body.append("</list>");
      body.append("</att>");
      body.append("<att id=\"passphrase\">");
      final String passphrase;
      if (command.passphrase != null && !command.passphrase.isEmpty()) {
         passphrase = new StringBuilder().append("<val>").append(escapeXml(command.passphrase)).append("</val>").toString();
      } else {
         passphrase = "";
      }
      body.append(passphrase);
      body.append("</att>");
      body.append("<att id=\"userPassword\">");
      body.append("</att>");
      // The cursor is edited in place: handler and applyAll are turned into server fields and then
      // removed. Calling this a second time on the same command therefore throws JSONException,
      // because handler is gone.
      if (command.json != null) {
         // Resume from the conflict cursor with the chosen handler
         final JSONObject startFrom = command.json.getJSONObject("cursor");
         final String handler = startFrom.getString("handler");
         // With applyAll the handler goes into a one-element resolution list that also carries the
         // command's errorType. Putting a null skipHandler removes that key from the cursor.
         if (startFrom.getBoolean("applyAll")) {
            startFrom.put("fileMoveConflictResolutaion", new JSONArray()
                  .put(new JSONObject()
                        .put("$class", "FileMoveConflictResolutaion")
                        .put("errorType", command.json.getString("errorType"))
                        .put("handler", handler)));
            startFrom.put("skipHandler", null);
         } else {
            startFrom.put("skipHandler", handler);
         }
         startFrom.remove("handler");
         startFrom.remove("applyAll");
         body.append("<att id=\"startFrom\">");
         body.append(jsonObjectToXml(startFrom));
         body.append("</att>");
      } else if ("restoreResources".equals(command.name)) {
         body.append("<att id=\"startFrom\">");
         body.append("</att>");
      }
      body.append("</obj>");
      body.append("</att>");
      body.append("</obj>");
      return body.toString();
   }

   /**
    * Fills the storageQuota template with the used size and the quota, both formatted in
    * 1024-based units by formatBytes.
    */
   public static String getStorageQuotaText(final Context context) {
      return context.getString(R.string.storageQuota,
            formatBytes(context, foldersSize, false),
            formatBytes(context, calculatedQuota, false));
   }

   /**
    * The folder is the URL-decoded last segment of the parent path, so "/a/My%20Docs" shows "My
    * Docs", except the fixed root path, which shows the cloud-drive label. The bold span covers
    * only the folder name because start and end are measured before the bullet and timestamp are
    * appended.
    */
   public static SpannableStringBuilder buildFolderLabel(final Context context, final FileEntry fileEntry) {
      final String parentPath = fileEntry.getParentPath();
      final String folderName;
      if ("/ServicesPortal/webdav".equals(parentPath)) {
         folderName = context.getString(R.string.fileBrowserNavigationCloudDrive);
      } else {
         folderName = Uri.decode(parentPath.substring(parentPath.lastIndexOf('/') + 1));
      }
      final String prefix = new StringBuilder().append(context.getString(R.string.in)).append(" ").toString();
      final int start = prefix.length();
      final int end = start + folderName.length();
      final String timestamp = fileEntry.getPrettyTime(context);
      final SpannableStringBuilder result =
            new SpannableStringBuilder(new StringBuilder().append(prefix).append(folderName).toString());
      if (timestamp != null) {
         result.append(" \u2022 ").append(timestamp);
      }
      result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return result;
   }

   /**
    * Formats with decimal units, 1000 per step, as opposed to the 1024-based quota text.
    */
   public static String formatSize(final Context context, final long size) {
      return formatBytes(context, size, true);
   }

   /**
    * 0 and 1 use dedicated singular/zero strings. Otherwise the size is divided by scale while it
    * exceeds scale, so 1536 with scale 1024 becomes "1.5" plus the kilobyte label, while exactly
    * 1024 stays "1024.0" plus the bytes label because the test is strict. The "#.0" pattern always
    * prints one decimal.
    */
   public static String formatBytes(final Context context, final long size, final boolean includeByteType) {
      if (size == 0) {
         return context.getString(R.string.zeroBytes);
      }
      if (size == 1) {
         return context.getString(R.string.oneByte);
      }
      final int[] sizes = new int[] {
            R.string.bytes,
            R.string.kiloByte,
            R.string.megaByte,
            R.string.gigaByte,
            R.string.teraByte,
            R.string.petaByte};
      final int scale = includeByteType ? 1000: 1024;
      double displaySize = size;
      int suffixIndex = 0;
      while (displaySize > scale && suffixIndex < sizes.length) {
         suffixIndex++;
         displaySize /= scale;
      }
      return new StringBuilder()
            .append(new DecimalFormat("#.0").format(displaySize))
            .append(" ")
            .append(context.getString(sizes[suffixIndex]))
            .toString();
   }

   /**
    * Reads the current session's user reference and sharing flag, the server time offset and the
    * invitation validity limit. The getX calls throw JSONException and the date parsing throws
    * ParseException on missing data, and fields assigned before a failure keep their new values.
    */
   public static void parseSession(final JSONObject root) throws ParseException, JSONException {
      final JSONObject currentSession = root.getJSONObject("currentSession");
      userRef = currentSession.getString("userRef");
      showSharedByMe = currentSession.getBoolean("showSharedByMe");
      final JSONObject currentTime = root.getJSONObject("currentTime");
      final SimpleDateFormat sdf =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
      final Date date1 = sdf.parse(currentTime.getString("LocalTime"));
      final Date date2 = sdf.parse(currentTime.getString("GMTTime"));
      // Both times are parsed with the same pattern and time zone, so the zone cancels out. For
      // example a LocalTime of 12:00 and a GMTTime of 10:00 give 7,200,000 ms.
      serverTimeOffset = date1.getTime() - date2.getTime();
      final JSONObject invitationSettings =
            root.getJSONObject("general").getJSONObject("invitationSettings");
      invitationMaxValidity = invitationSettings.optInt("invitationMaxValidityDuration");
   }

   /**
    * Requires firstName, lastName, displayName, sla, userStats.foldersSize and email, in that
    * order; a missing key throws JSONException after the earlier fields are already overwritten.
    */
   public static void parseUserInfo(final JSONObject root) throws JSONException {
      firstName = root.getString("firstName");
      lastName = root.getString("lastName");
      displayName = root.getString("displayName");
      final JSONObject sla = root.getJSONObject("sla");
      calculatedQuota = sla.optLong("calculatedQuota", -1L);
      final JSONObject userStats = root.getJSONObject("userStats");
      foldersSize = userStats.getLong("foldersSize");
      email = root.getString("email");
   }

   /**
    * Serves both updateShare and deleteShare: delete changes the command name and adds
    * isRemove=true. All listed share keys are required except expiration, whose att is left empty
    * when absent. canEdit is always false and the invitee is always an external Collaborator. Only
    * href, publicLink and resourceName are escaped.
    */
   public static String buildShareUpdateXml(final JSONObject share, final boolean delete) throws JSONException {
      final StringBuilder body = new StringBuilder();
      body.append("<obj >");
      body.append(" <att id=\"type\"> <val>user-defined</val> </att>");
      body.append("<att id=\"name\"> <val>");
      body.append(delete ? "deleteShare" : "updateShare").append("</val></att>");
      body.append(" <att id=\"param\"> <obj class=\"Share\">");
      body.append(" <att id=\"accessMode\"> <val>");
      body.append(share.getString("accessMode"));
      body.append("</val> </att>");
      body.append(" <att id=\"canEdit\"><val>false</val></att>");
      body.append(" <att id=\"createDate\"><val>");
      body.append(share.getString("createDate"));
      body.append("</val></att>");
      if (share.has("expiration")) {
         body.append(" <att id=\"expiration\"><val>");
         body.append(share.getString("expiration"));
         body.append("</val></att>");
      } else {
         body.append(" <att id=\"expiration\"></att>");
      }
      body.append(" <att id=\"href\"><val>");
      body.append(escapeXml(share.getString("href")));
      body.append("</val></att>");
      body.append(" <att id=\"id\"><val>");
      body.append(share.getString("id"));
      body.append("</val></att>");
      body.append(" <att id=\"invitee\"><obj class=\"Collaborator\"><att id=\"type\"><val>external</val></att></obj></att>");
      body.append(" <att id=\"isDirectory\"><val>");
      body.append(share.getBoolean("isDirectory"));
      body.append("</val></att>");
      body.append(" <att id=\"key\"><val>");
      body.append(share.getString("key"));
      body.append("</val></att>");
      body.append(" <att id=\"protectionLevel\"><val>");
      body.append(share.getString("protectionLevel"));
      body.append("</val></att>");
      body.append(" <att id=\"publicLink\"><val>");
      body.append(escapeXml(share.getString("publicLink")));
      body.append("</val></att>");
      body.append(" <att id=\"resourceName\"><val>");
      body.append(escapeXml(share.getString("resourceName")));
      body.append("</val></att>");
      if (delete) {
         body.append(" <att id=\"isRemove\"><val>true</val></att>");
      }
      body.append("</obj></att>");
      body.append("</obj>");
      return body.toString();
   }

   /**
    * Produces only the multipart/form-data preamble: fullpath and Filename text parts, then the
    * headers of the file part, ending with the blank line. The file bytes and the closing boundary
    * must be written after this string. The request's Content-Type boundary must equal the
    * delimiter line without its two leading dashes. A path without '/' uses the whole path as the
    * filename.
    */
   public static String buildMultipartUploadBody(final String filePath) {
      final String filename = filePath.substring(filePath.lastIndexOf('/') + 1);
      final StringBuilder body = new StringBuilder();
      body.append("------MobileBoundaryRRD29pvBCUWyLIg");
      body.append("\r\n");
      body.append("Content-Disposition: form-data; name=\"fullpath\"");
      body.append("\r\n");
      body.append("\r\n");
      body.append(filePath);
      body.append("\r\n");
      body.append("------MobileBoundaryRRD29pvBCUWyLIg");
      body.append("\r\n");
      body.append("Content-Disposition: form-data; name=\"Filename\"");
      body.append("\r\n");
      body.append("\r\n");
      body.append(filename);
      body.append("\r\n");
      body.append("------MobileBoundaryRRD29pvBCUWyLIg");
      body.append("\r\n");
      body.append("Content-Disposition: form-data; name=\"file\";filename=\"");
      body.append(filename);
      body.append("\"");
      body.append("\r\n");
      body.append("Content-Type: application/octet-stream");
      body.append("\r\n");
      body.append("\r\n");
      return body.toString();
   }

   /**
    * Persists the parseSession fields. A null userRef is skipped, so any previously stored value
    * stays. apply writes asynchronously and is chained onto the last put.
    */
   public static void saveSessionPrefs(final SharedPreferences preferences) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (userRef != null) {
         editor.putString("--____", userRef);
      }
      editor.putBoolean("________________________", showSharedByMe);
      editor.putLong("____________________________", serverTimeOffset);
      editor.putInt("________________________----", invitationMaxValidity).apply();
   }

   /**
    * Rebuilds the same JSON shape that parseUserInfo reads, so the stored string can be parsed
    * back with it. JSONObject.put with a null value removes the key, so a null name is left out,
    * and parseUserInfo would then throw on that string.
    */
   public static void saveUserPrefs(final SharedPreferences preferences) throws JSONException {
      final JSONObject userInfo = new JSONObject();
      userInfo.put("firstName", firstName);
      userInfo.put("lastName", lastName);
      userInfo.put("displayName", displayName);
      userInfo.put("sla", new JSONObject()
            .put("calculatedQuota", calculatedQuota));
      userInfo.put("userStats", new JSONObject()
            .put("foldersSize", foldersSize));
      userInfo.put("email", email);
      preferences.edit()
            .putString("_____________________", userInfo.toString()).apply();
   }

   /**
    * Animating a PointF property along a Path needs no type converter, so null is passed;
    * ObjectAnimator samples points along the path.
    */
   public static <T> ObjectAnimator createPathAnimator(final T target, final Property<T, PointF> property, final Path path) {
      return ObjectAnimator.ofObject(target, property, null, path);
   }

   /**
    * Does nothing without an avatar. PNG is lossless, so the quality argument 100 has no effect.
    * The bytes are handed to AppStorage.files under a fixed name.
    */
   public static void saveAvatarToFile() {
      if (avatarBitmap == null) {
         return;
      }
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
      final byte[] data = bos.toByteArray();
      AppStorage.files.write("_____", data);
   }

}
