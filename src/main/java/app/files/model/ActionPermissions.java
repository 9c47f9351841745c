/*
 * Holds per-entry flags for which file operations are allowed, together with a link-access string
 * and the nested invite and preview settings. FileEntry fills it from the "actionsAllowed" JSON
 * object, where the delete flag arrives under "_delete", and writes it back in toJson. Fields are
 * public and set directly, and the class does no validation.
 */
package app.files.model;

import java.util.Objects;

public class ActionPermissions {
	public boolean delete;
	public boolean copy;
	public boolean move;
	public boolean createFile;
	public boolean createFolder;
	public boolean createPublicLink;
	public boolean manageSharing;
	public boolean leaveShare;
	public boolean download;
	public boolean allowShowDeleted;
	public boolean versioning;
	public boolean undelete;
	public boolean listable;
	/**
	 * Read with optString, so an entry whose JSON lacks the key holds an empty string here rather
	 * than null.
	 */
	public String publicLinkMaxAccess;
	public boolean previewOnlyLinks;
	public InvitePermissions invitePermissions;
	public PreviewStatus previewStatus;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ActionPermissions)) return false;

		ActionPermissions a = (ActionPermissions)o;

		// Equal when all twelve action flags above match and the invite and preview objects are
		// equal or both null, since Objects.equals handles nulls before calling their equals.
		return
			  this.delete == a.delete
			&&this.copy == a.copy
			&&this.move == a.move
			&&this.createFile == a.createFile
			&&this.createFolder == a.createFolder
			&&this.createPublicLink == a.createPublicLink
			&&this.manageSharing == a.manageSharing
			&&this.leaveShare == a.leaveShare
			&&this.download == a.download
			&&this.allowShowDeleted == a.allowShowDeleted
			&&this.versioning == a.versioning
			&&this.undelete == a.undelete
			&&Objects.equals(this.invitePermissions, a.invitePermissions)
			&&Objects.equals(this.previewStatus, a.previewStatus)
			;
	}
}
