/*
 * Holds one verse's location, text and link, each starting as an empty string, so an unfilled
 * Verse reads as empty rather than null; toString gives "location: text".
 */
package com.alrotia.biblevod.verse;

public class Verse {

	private String verseLocation = "";
	private String verse = "";
	private String link = "";

	public String getVerseLocation() {
		return this.verseLocation;
	}

	public void setVerseLocation(String verseLocation) {
		this.verseLocation = verseLocation;
	}

	public String getVerseText() {
		return this.verse;
	}

	public void setVerseText(String verse) {
		this.verse = verse;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String toString() {
		return this.verseLocation + ": " + this.verse;
	}

}
