package com.github.lanvetix.anyversion;

/**
 * A published app version: name, release note, download URL and version code.
 */
public class Version {

	public final String name;
	public final String note;
	/**
	 * Every field is final and set once in the constructor, so a Version never changes after it is
	 * built.
	 */
	public final String URL;
	public final int code;

	public Version(String name, String note, String url, int code) {
		this.name = name;
		this.note = note;
		this.URL = url;
		this.code = code;
	}
}
