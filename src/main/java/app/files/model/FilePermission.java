/*
 * Lists the access levels, parsed by name from an entry's "permission" key, with None used when
 * the key is absent.
 */
package app.files.model;

public enum FilePermission {
	None, PreviewOnly, ReadOnly, ReadWrite
};
