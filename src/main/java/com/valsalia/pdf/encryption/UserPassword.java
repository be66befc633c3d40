package com.valsalia.pdf.encryption;

/**
 * The password given to open an encrypted PDF; it is tried as the user and as the owner password.
 */
public class UserPassword {

	public static final UserPassword EMPTY = new UserPassword("");

	private final String password;

	public UserPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public String getPassword() {
		return password;
	}
}
