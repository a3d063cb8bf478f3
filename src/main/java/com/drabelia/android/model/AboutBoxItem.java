package com.drabelia.android.model;

/**
 * A titled value in the about box. Each item records the header that was current when it was
 * created.
 */
public class AboutBoxItem {

	private String title;
	private String value;
	private String header;
	private int action;

	/*
	 * Currently selected header.
	 */
	public static String currentHeader = "";

	/*
	 * For copying to the clipboard, protects us from removing things like the asterisk, etc.
	 */
	private String supportValue;

	public AboutBoxItem(String title, String value) {
		this(title, value, 0);
	}

	/**
	 * Creates an about box item with the support value field populated.
	 * 
	 * @param title
	 * @param value
	 * @param supportValue
	 */
	public AboutBoxItem(String title, String value, String supportValue) {
		this(title, value, 0, supportValue);
	}

	public AboutBoxItem(String title, String value, int action) {
		super();
		this.title = title;
		this.value = value;
		this.action = action;
		// The header is taken from the static currentHeader, so setCurrentHeader must be called
		// before creating the items of each section.
		this.header = currentHeader;
		this.supportValue = null;
	}
	
	public AboutBoxItem(String title, String value, int action, String supportValue) {
		super();
		this.title = title;
		this.value = value;
		this.action = action;
		this.header = currentHeader;
		this.supportValue = supportValue;
	}
	
	/**
	 * Sets the "current" header, so that when the object is created, it 
	 * will remember its parent's header.
	 * @param header
	 */
	public static void setCurrentHeader(String header) {
		// This is shared by all instances, and only items created after this call pick up the new
		// header.
		currentHeader = header;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public int hashCode() {
		// header and title must be non-null or this throws NullPointerException; a null value
		// contributes 0.
		return this.header.hashCode() + this.title.hashCode() + (this.value == null ? 0 : this.value.hashCode()); 
	}

	public String getSupportValue() {
		// Falls back to the displayed value when no separate clipboard value was given.
		return supportValue == null ? value : supportValue;
	}

	public void setSupportValue(String supportValue) {
		this.supportValue = supportValue;
	}
}
