/*
 * Represents one entry of a file listing: it is parsed from server JSON, written back with toJson,
 * and shown through icon, size and relative-time helpers. The size text and relative time are
 * cached and rebuilt lazily: setSize and setLastModified mark them stale, and the getters rebuild
 * them on the next call. setHasWarning, setProgress and setSize also refresh the bound list row
 * directly when a binding is attached and its listing is active, so a row updates without being
 * rebound. File icons come from a static extension table, and folder icons depend on scope.
 */
package app.files.model;

import android.content.Context;
import android.view.View;

import com.melterio.networks.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.util.ShareUtils;
import filebrowser.FileEntryItem;
import filebrowser.FileRowViewHolder;
import filebrowser.RowWarningBinding;
import filebrowser.RowProgressBinding;
import filebrowser.RowSizeBinding;
import listing.FileItemSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileEntry {
	/**
	 * Keys are lowercase extensions without a dot, and both lookup paths lower-case their input
	 * first, so "PDF" and "pdf" get the same icon. Extensions missing from the map fall back to
	 * file_generic.
	 */
	public static final HashMap<String, Integer> extensionIcons = new HashMap<>();

	static {
		// These locals let several extensions share one drawable; for example jpg, jpeg, png and
		// bmp all map to photo.
		final Integer archive = R.drawable.file_archive;
		final Integer photo = R.drawable.file_photo;
		final Integer document = R.drawable.file_document;
		final Integer video = R.drawable.file_video;
		final Integer word = R.drawable.file_word;
		final Integer excel = R.drawable.file_excel;
		final Integer powerpoint = R.drawable.file_powerpoint;
		final Integer mail = R.drawable.email;
		final Integer visio = R.drawable.file_visio;

		extensionIcons.put("jpg", photo);
		extensionIcons.put("jpeg", photo);
		extensionIcons.put("png", photo);
		extensionIcons.put("bmp", photo);
		extensionIcons.put("doc", word);
		extensionIcons.put("docx", word);
		extensionIcons.put("xls", excel);
		extensionIcons.put("xlsx", excel);
		extensionIcons.put("ppt", powerpoint);
		extensionIcons.put("pptx", powerpoint);
		extensionIcons.put("pdf", R.drawable.file_pdf);
		extensionIcons.put("txt", document);
		extensionIcons.put("csv", document);
		extensionIcons.put("xml", R.drawable.file_xml);
		extensionIcons.put("html", R.drawable.file_code);
		extensionIcons.put("mp4", video);
		extensionIcons.put("mkv", video);
		extensionIcons.put("wma", video);
		extensionIcons.put("mov", video);
		extensionIcons.put("zip", archive);
		extensionIcons.put("rar", archive);
		extensionIcons.put("mp3", R.drawable.file_music);

		extensionIcons.put("db", R.drawable.file_db);

		extensionIcons.put("one", R.drawable.file_one_note);
		extensionIcons.put("vsdx", visio);
		extensionIcons.put("vsd", visio);
		extensionIcons.put("mpp", R.drawable.file_project);
		extensionIcons.put("pub", R.drawable.file_publisher);
		extensionIcons.put("mdb", R.drawable.file_access);
		extensionIcons.put("pst", mail);
		extensionIcons.put("msg", mail);
		extensionIcons.put("eml", mail);

		extensionIcons.put("xsn", R.drawable.file_info_path);

		extensionIcons.put("apk", R.drawable.file_apk);
	}

	public String name;
	public boolean folder;
	public boolean deleted;
	/**
	 * Expected in the "yyyy-MM-dd'T'HH:mm:ss" form that formatRelativeTime parses. Set it through
	 * setLastModified so that the cached prettyTime is marked stale.
	 */
	public String lastModified;

	public String href;
	public String extension;
	public boolean shared;
	public boolean hasWarning;
	public boolean selected;
	public boolean hasLinks;
	/**
	 * getIconResId lower-cases this for folders, and the values "usersfolderscontainer",
	 * "userscontainer" and "backup" select dedicated icons.
	 */
	public String scope;
	public FilePermission permission;

	public CloudFolderInfo cloudFolderInfo;
	public LastAction lastActionBy;
	public ActionPermissions actionsAllowed;
	public long size;
	public boolean previousVersion;
	public String sizeText;
	public String prettyTime;

	// check if the sizetext corresponds to the current size
	public boolean sizeTextStale = true;
	/**
	 * Set by setLastModified and cleared only by updatePrettyTime; getPrettyTime recomputes the
	 * text while this is true.
	 */
	public boolean prettyTimeStale = true;

	// Binding to the list view
	public ProgressBinding progressBinding;
	public SizeBinding sizeBinding;
	public WarningBinding warningBinding;

	/**
	 * These are empty marker interfaces. The setters cast the binding fields to
	 * RowProgressBinding, RowSizeBinding and RowWarningBinding respectively, then read holder and
	 * item from them.
	 */
	public interface ProgressBinding {}
	public interface SizeBinding {}
	public interface WarningBinding {}

	/**
	 * Starts at -1, which setProgress treats as hidden because only values above -1 make the bar
	 * visible.
	 */
	public int progress = -1;

	public FileEntry(FileItemSource item) {
		name = null;
		folder = false;
		deleted = false;
		// Always throws: formatting a null date fails
		lastModified = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(null);
		href = null;
		extension = null;
		shared = false;
		hasLinks = false;
		throw null;
	}

	/**
	 * Leaves every field at its default, with progress at -1 and both stale flags true, so the
	 * first getSizeText or getPrettyTime call builds fresh text.
	 */
	public FileEntry() {
	}

	/**
	 * extension must be non-null because it is lower-cased before lookup. For example "DOCX"
	 * returns the word icon, and any unmapped extension returns file_generic.
	 */
	public static int getIconForExtension(String extension) {
		Integer icon = extensionIcons.get(extension.toLowerCase());
		if (icon == null) {
			return R.drawable.file_generic;
		}
		return icon;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FileEntry)) return false;

		FileEntry a = (FileEntry)o;

		// Compares href, size, shared, hasLinks, deleted, lastModified, lastActionBy, permission
		// and actionsAllowed. Name, folder, extension, scope, selection, warning, progress and the
		// cached texts take no part, so an entry that differs only in selection still equals its
		// earlier copy. href on this side must be non-null, because it is dereferenced directly.
		return
			  this.href.equals(a.href)
			&&this.size == a.size
			&&this.shared == a.shared
			&&this.hasLinks == a.hasLinks
			&&this.deleted == a.deleted
			&&Objects.equals(this.lastModified, a.lastModified)
			&&Objects.equals(this.lastActionBy, a.lastActionBy)
			&&this.permission == a.permission
			&&Objects.equals(this.actionsAllowed, a.actionsAllowed);
	}

	/**
	 * Equal entries have the same href, so its hash agrees with equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(href);
	}

	/**
	 * A folder's icon depends only on its scope, compared case-insensitively, and in the default
	 * case on hasLinks or shared; for example scope "Backup" gives backup. For a folder, scope
	 * must be non-null. A file uses the extension table and falls back to file_generic when its
	 * extension is null or unmapped.
	 */
	public int getIconResId() {
		if (folder) {
			String scopeForFile = scope.toLowerCase();
			switch(scopeForFile) {
				case "usersfolderscontainer": {
					return R.drawable.user;
				}
				case "userscontainer": {
					return R.drawable.users;
				}
				case "backup": {
					return R.drawable.backup;
				}
				default: {
					return hasLinks || shared ? R.drawable.shared_folder : R.drawable.folder;
				}
			}
		}

		if ((extension != null) && extensionIcons.containsKey(extension.toLowerCase())) {
			return extensionIcons.get(extension.toLowerCase());
		}
		return R.drawable.file_generic;
	}

	/**
	 * Cuts the href at its last '/': "/docs/a.txt" gives "/docs", and "/a.txt" gives an empty
	 * string. An href with no '/' makes substring throw StringIndexOutOfBoundsException, because
	 * lastIndexOf returns -1.
	 */
	public String getParentPath() {
		return href.substring(0, href.lastIndexOf('/'));
	}

	/**
	 * Formats the size through ShareUtils.formatSize once and reuses the result until setSize
	 * marks it stale. The context is used only when the text is rebuilt.
	 */
	public String getSizeText(Context context) {

		// if the first time or when staled
		if ((sizeText == null) || sizeTextStale) {
			sizeText = ShareUtils.formatSize(context, size);
			sizeTextStale = false;
		}
		return sizeText;
	}

	/**
	 * When lastModified is null, this returns whatever prettyTime already holds, which may be text
	 * loaded from JSON or null. Otherwise it recomputes only when the cached text is missing or
	 * stale.
	 */
	public String getPrettyTime(Context context) {
		if (lastModified != null) {
			if ((prettyTime == null) || prettyTimeStale)
				updatePrettyTime(context);
		}

		return prettyTime;
	}

	/**
	 * Returns lessThanMinuteAgo, oneMinuteAgo, minutesAgo or todayAt for the same calendar day,
	 * yesterdayAt for the day before, and a "d MMM HH:mm" date for any other day. A malformed
	 * timestamp surfaces as a RuntimeException that wraps the ParseException.
	 */
	public static String formatRelativeTime(Context context, String lastModified) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

		Calendar lastModifiedDate = Calendar.getInstance();
		Date date;
		TimeZone tz = lastModifiedDate.getTimeZone();
		Date timeNow = new Date();

		try {
			date = simpleDateFormat.parse(lastModified);
			// The zone offset is taken at the current instant, not at the parsed date, and
			// ShareUtils.serverTimeOffset is then subtracted. For example, in a zone at UTC+2 the
			// offset is 7,200,000 ms, so the parsed time moves forward two hours before that
			// subtraction.
			int offset = tz.getOffset(timeNow.getTime());

			//Convert to time with local
			date.setTime(date.getTime() + offset - ShareUtils.serverTimeOffset);
		} catch (ParseException pe) {
			throw new RuntimeException(pe);
		}
		lastModifiedDate.setTime(date);
		Calendar now = Calendar.getInstance();

		// The same-day test compares era, year and day of year in the device calendar, using the
		// shifted time.
		boolean isSameDay = lastModifiedDate.get(Calendar.ERA) == now.get(Calendar.ERA)
			&& lastModifiedDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)
			&& lastModifiedDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);

		if (isSameDay) {
			Calendar currentTime = Calendar.getInstance();

			long diffInMs = currentTime.getTimeInMillis() - lastModifiedDate.getTimeInMillis();
			long diffInSecs = diffInMs / 1000;

			// Worked values: 45 s gives lessThanMinuteAgo, 90 s gives oneMinuteAgo, and 300 s
			// gives minutesAgo with 5. A time later today produces a negative difference and so
			// also lands in lessThanMinuteAgo.
			if (diffInSecs < 3600) { // Less than an hour
				if (diffInSecs < 60) { // Less than one minute
					return context.getString(R.string.lessThanMinuteAgo);
				} else if (diffInSecs < 120) { // Between 1 and 2 minutes
					return context.getString(R.string.oneMinuteAgo);
				} else {
					return context.getString(R.string.minutesAgo, diffInSecs / 60);
				}
			} else { // More than an hour
				return context.getString(R.string.todayAt, simpleTimeFormat.format(date));
			}
		} else {
			// This holds the current time. The checks below ask whether the
			// modification date is the day before it.
			Calendar today = Calendar.getInstance();

			boolean isYesterday = lastModifiedDate.get(Calendar.ERA) == today.get(Calendar.ERA)
				&&(lastModifiedDate.get(Calendar.DAY_OF_YEAR) + 1 == today.get(Calendar.DAY_OF_YEAR))
				&& lastModifiedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR);

			// Covers the year boundary that the day-of-year check above misses: the modification
			// falls on the last day of its year (365, or 366 in a leap year through
			// getActualMaximum) and today is day 1 of the following year.
			boolean isYesterdayAfterYearEnd = lastModifiedDate.get(Calendar.DAY_OF_YEAR) == lastModifiedDate.getActualMaximum(Calendar.DAY_OF_YEAR)
				&&(lastModifiedDate.get(Calendar.YEAR) + 1 == today.get(Calendar.YEAR))
				&& today.get(Calendar.DAY_OF_YEAR) == 1;

			boolean isYesterdayByDate = isYesterday || isYesterdayAfterYearEnd;
			if (isYesterdayByDate) {
				return context.getString(R.string.yesterdayAt, simpleTimeFormat.format(date));
			} else {
				// Any other day, whether earlier or later, is shown as day, abbreviated month and
				// time in the default locale.
				return new SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(date);
			}
		}
	}

	/**
	 * Does nothing when lastModified is null, leaving both prettyTime and the stale flag
	 * unchanged.
	 */
	public void updatePrettyTime(Context context) {
		if (lastModified != null) {
			prettyTime = FileEntry.formatRelativeTime(context, lastModified);
			prettyTimeStale = false;
		}
	}

	/**
	 * Writes the keys that the JSON constructor reads, so an entry can be stored and rebuilt.
	 * "isSelected" is written but never read back, and the bindings, progress, previousVersion and
	 * the size text are not written at all.
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();

		json.put("name", name);
		json.put("isFolder", folder);
		json.put("isDeleted", deleted);
		// The lowercase key "lastmodified" matches the key the constructor reads.
		json.put("lastmodified", lastModified);
		json.put("href", href);
		json.put("extension", extension);
		json.put("isShared", shared);
		json.put("hasWarning", hasWarning);
		json.put("isSelected", selected);
		json.put("hasLinks", hasLinks);
		json.put("size", size);
		json.put("scope", scope);
		json.put("permission", permission);
		json.put("prettyTime", prettyTime);

		if (actionsAllowed != null) {
			JSONObject jActionsAllowed = new JSONObject();
			jActionsAllowed.put("allowShowDeleted", actionsAllowed.allowShowDeleted);
			jActionsAllowed.put("copy", actionsAllowed.copy);
			jActionsAllowed.put("createFile", actionsAllowed.createFile);
			jActionsAllowed.put("createFolder", actionsAllowed.createFolder);
			jActionsAllowed.put("_delete", actionsAllowed.delete);
			jActionsAllowed.put("undelete", actionsAllowed.undelete);
			jActionsAllowed.put("download", actionsAllowed.download);
			jActionsAllowed.put("manageSharing", actionsAllowed.manageSharing);
			jActionsAllowed.put("leaveShare", actionsAllowed.leaveShare);
			jActionsAllowed.put("move", actionsAllowed.move);
			jActionsAllowed.put("versioning", actionsAllowed.versioning);
			jActionsAllowed.put("createPublicLink", actionsAllowed.createPublicLink);
			jActionsAllowed.put("listable", actionsAllowed.listable);
			jActionsAllowed.put("publicLinkMaxAccess", actionsAllowed.publicLinkMaxAccess);
			jActionsAllowed.put("previewOnlyLinks", actionsAllowed.previewOnlyLinks);

			// The nested settings and their protectionLevels array are read without null checks.
			// Instances built by InvitePermissions' JSON constructor have both.
			if (actionsAllowed.invitePermissions != null) {
				JSONObject jInvitePermissions = new JSONObject();
				jInvitePermissions.put("allowedAccess", actionsAllowed.invitePermissions.allowedAccess);

				JSONObject jInvitationSettings = new JSONObject();
				jInvitationSettings.put("allowCollaboratorsToReshareContent", actionsAllowed.invitePermissions.invitationSettings.allowCollaboratorsToReshareContent);
				jInvitationSettings.put("shareMaxValidityDuration", actionsAllowed.invitePermissions.invitationSettings.shareMaxValidityDuration);
				jInvitationSettings.put("inviteLifetime", actionsAllowed.invitePermissions.invitationSettings.inviteLifetime);
				jInvitationSettings.put("allowedFrequentContactsTime", actionsAllowed.invitePermissions.invitationSettings.allowedFrequentContactsTime);
				// The single default level is stored under the plural key
				// "defaultProtectionLevels", which is the key InvitationSettings reads back.
				jInvitationSettings.put("defaultProtectionLevels", actionsAllowed.invitePermissions.invitationSettings.defaultProtectionLevel);

				JSONArray protectionLevels = new JSONArray();
				for (InvitationSettings.ProtectionLevel protectionLevel : actionsAllowed.invitePermissions.invitationSettings.protectionLevels) {
					// These enums do not override toString, so it yields the constant name, which
					// ProtectionLevel.valueOf accepts when reading.
					protectionLevels.put(protectionLevel.toString());
				}
				jInvitationSettings.put("protectionLevels", protectionLevels);

				jInvitePermissions.put("invitationSettings", jInvitationSettings);

				jActionsAllowed.put("invitePermissions", jInvitePermissions);
			}

			if (actionsAllowed.previewStatus != null) {
				JSONObject jPreviewStatus = new JSONObject();
				jPreviewStatus.put("failure", actionsAllowed.previewStatus.failure);
				jPreviewStatus.put("preview", actionsAllowed.previewStatus.preview);
				jActionsAllowed.put("previewStatus", jPreviewStatus);
			};

			json.put("actionsAllowed", jActionsAllowed);
		}

		// The keys mirror CloudFolderInfo's constructor, including "isShared" for the shared flag.
		if (cloudFolderInfo != null) {
			JSONObject jCloudFolderInfo = new JSONObject();
			jCloudFolderInfo.put("uid", cloudFolderInfo.uid);
			jCloudFolderInfo.put("groupUid", cloudFolderInfo.groupUid);
			jCloudFolderInfo.put("isShared", cloudFolderInfo.shared);
			jCloudFolderInfo.put("name", cloudFolderInfo.name);
			jCloudFolderInfo.put("ownerFriendlyName", cloudFolderInfo.ownerFriendlyName);
			jCloudFolderInfo.put("ownerUid", cloudFolderInfo.ownerUid);
			jCloudFolderInfo.put("passphraseProtected", cloudFolderInfo.passphraseProtected);
			jCloudFolderInfo.put("type", cloudFolderInfo.type);
			json.put("cloudFolderInfo", jCloudFolderInfo);
		}

		if (lastActionBy != null) {
			JSONObject jlastActionBy = new JSONObject();
			jlastActionBy.put("user", lastActionBy.user);
			jlastActionBy.put("action", lastActionBy.action);
			json.put("lastActionBy", jlastActionBy);
		}

		return json;
	}

	/**
	 * Only "isFolder" and "hasLinks" are required at the top level; getBoolean throws
	 * JSONException when either is missing. Size and extension are read only for files, so a
	 * folder keeps size 0 and a null extension.
	 */
	public FileEntry(JSONObject entry) throws JSONException {
		this.folder = entry.getBoolean("isFolder");
		this.name = entry.optString("name");
		this.shared = entry.optBoolean("isShared");
		this.deleted = entry.optBoolean("isDeleted");
		this.href = entry.optString("href");
		// A missing key yields None. Any name other than None, PreviewOnly, ReadOnly or ReadWrite
		// makes valueOf throw IllegalArgumentException.
		this.permission = FilePermission.valueOf(entry.optString("permission", "None"));

		this.hasLinks = entry.getBoolean("hasLinks");
		// No warning binding exists yet during construction, so this call only sets the field.
		setHasWarning(entry.optBoolean("hasWarning"));

		this.scope = entry.optString("scope");
		if (entry.has("cloudFolderInfo"))
			this.cloudFolderInfo = new CloudFolderInfo(entry.getJSONObject("cloudFolderInfo"));

		if (!folder) {
			setSize(entry.optLong("size"));

			this.extension = entry.optString("extension");
		}

		// setLastModified marks prettyTime stale before the stored prettyTime is read. Whenever
		// lastModified is present, the first getPrettyTime call therefore replaces the loaded
		// text, so that text survives only for entries without a timestamp.
		this.setLastModified(entry.optString("lastmodified", null));
		prettyTime = entry.optString("prettyTime", null);
		if (entry.has("lastActionBy")) {
			JSONObject jLastActionBy = entry.getJSONObject("lastActionBy");
			LastAction lastActionBy = new LastAction();
			lastActionBy.action = jLastActionBy.optString("action");
			lastActionBy.user = jLastActionBy.optString("user");
			this.lastActionBy = lastActionBy;
		}

		if (entry.has("actionsAllowed")) {
			// Eleven flags are required and throw JSONException when absent. createPublicLink,
			// listable and previewOnlyLinks default to false, and publicLinkMaxAccess defaults to
			// an empty string.
			JSONObject j = entry.getJSONObject("actionsAllowed");
			ActionPermissions actionsAllowed = new ActionPermissions();

			actionsAllowed.allowShowDeleted = j.getBoolean("allowShowDeleted");
			actionsAllowed.undelete = j.getBoolean("undelete");
			actionsAllowed.copy = j.getBoolean("copy");
			actionsAllowed.createFile = j.getBoolean("createFile");
			actionsAllowed.createFolder = j.getBoolean("createFolder");
			actionsAllowed.delete = j.getBoolean("_delete");
			actionsAllowed.download = j.getBoolean("download");
			actionsAllowed.manageSharing = j.getBoolean("manageSharing");
			actionsAllowed.leaveShare = j.getBoolean("leaveShare");
			actionsAllowed.move = j.getBoolean("move");
			actionsAllowed.versioning = j.getBoolean("versioning");
			actionsAllowed.createPublicLink = j.optBoolean("createPublicLink");
			actionsAllowed.listable = j.optBoolean("listable");
			actionsAllowed.publicLinkMaxAccess = j.optString("publicLinkMaxAccess");
			actionsAllowed.previewOnlyLinks = j.optBoolean("previewOnlyLinks");

			this.actionsAllowed = actionsAllowed;

			if (j.has("previewStatus")) {
				actionsAllowed.previewStatus = new PreviewStatus(j.getJSONObject("previewStatus"));
			}

			if (j.has("invitePermissions"))
				actionsAllowed.invitePermissions = new InvitePermissions(j.getJSONObject("invitePermissions"));
		}
	}

	public FileEntry setLastModified(String lastModified) {
		this.lastModified = lastModified;

		// Update pretty time too, but later (when the view is shown/updated)
		prettyTimeStale = true;

		return this;
	}

	/**
	 * warningBinding must be a RowWarningBinding, or the cast throws ClassCastException. The
	 * field is stored even when the listing is inactive; only the row refresh is skipped.
	 */
	public FileEntry setHasWarning(boolean hasWarning) {
		this.hasWarning = hasWarning;

		if (warningBinding != null) {
			final FileRowViewHolder holder = ((RowWarningBinding)warningBinding).holder;
			final FileEntryItem item = ((RowWarningBinding)warningBinding).item;
			if (!item.listing.isActive()) return this;
			holder.detailsView1.setText(item.provider.getSubtitle(item.entry));
			holder.warningIcon.setVisibility(
				hasWarning ? View.VISIBLE : View.GONE
			);
			// A warning hides the progress bar, but clearing the warning does not show the bar
			// again; only setProgress changes that.
			if (hasWarning)
				holder.progressBar.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * progressBinding must be a RowProgressBinding. Values below 0 hide the bar, 100 shows it
	 * indeterminate, and 0 to 99 show it determinate.
	 */
	public FileEntry setProgress(int value) {
		progress = value;

		if (this.progressBinding != null) {
			final FileRowViewHolder holder = ((RowProgressBinding)progressBinding).holder;
			final FileEntryItem item = ((RowProgressBinding)progressBinding).item;
			if (!item.listing.isActive())
				return this;
			item.provider.onBindItem(
				holder, item.entry, value
			);
			holder.detailsView1.setText(item.provider.getSubtitle(item.entry));
			holder.progressBar.setProgress(value);
			holder.progressBar.setIndeterminate(value == 100);
			holder.progressBar.setVisibility((value > -1) ? View.VISIBLE : View.GONE);
		}

		return this;
	}

	/**
	 * sizeBinding must be a RowSizeBinding. The cached size text is marked stale even when no
	 * row is bound.
	 */
	public FileEntry setSize(long value) {
		size = value;
		sizeTextStale = true;
		if (sizeBinding != null) {
			final FileRowViewHolder holder = ((RowSizeBinding)sizeBinding).holder;
			final FileEntryItem item = ((RowSizeBinding)sizeBinding).item;
			if (!item.listing.isActive()) return this;
			holder.detailsView1.setText(item.provider.getSubtitle(item.entry));
		}
		return this;
	}
}
