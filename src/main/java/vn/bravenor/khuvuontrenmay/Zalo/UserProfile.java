/*
 * A plain data holder for one friend entry, filled through setters and read back through getters;
 * nothing is checked or copied.
 */
package vn.bravenor.khuvuontrenmay.Zalo;

/**
 * A Zalo friend as the friend lists hand it to native code. displayName holds one code point per
 * entry.
 */
public class UserProfile
{
	private String zaloId;
	private String username;
	/**
	 * Code points rather than UTF-16 units: a character outside the Basic Multilingual Plane is
	 * one entry here but two chars in a String.
	 */
	private int[] displayName;
	private int gender;
	private String avatar;
	private boolean usingApp;

	public String getZaloId() { return zaloId; }
	public void setZaloId(String zaloId) { this.zaloId = zaloId; }

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }

	public int[] getDisplayName() { return displayName; }
	public void setDisplayName(int[] displayName) { this.displayName = displayName; }

	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }

	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }

	public boolean isUsingApp() { return usingApp; }
	public void setUsingApp(boolean usingApp) { this.usingApp = usingApp; }
}
