package com.ixvario.widget.dropdownmenu;

/**
 * One choice of a drop-down menu: title_text is shown on the menu button once chosen, text in the
 * list, id is what the filter sends, value is the id as text. suffix, when set, is shown after
 * text in the list.
 */
public class DropdownItemObject {

	public String title_text;
	public String text;
	public int id;
	public String value;
	/**
	 * Not set by the constructor, so it stays null until assigned; getSuffix returns it as it is.
	 */
	public String suffix;

	public DropdownItemObject(String title_text, String text, int id, String value) {
		this.title_text = title_text;
		this.text = text;
		this.id = id;
		this.value = value;
	}

	public String getSuffix() {
		return suffix;
	}
}
