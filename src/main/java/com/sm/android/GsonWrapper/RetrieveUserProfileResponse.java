/*
 * Gson target for a user profile: account fields, agreement metadata and owned sets, plus the
 * studied and favorite sets, each with its own total.
 */
package com.sm.android.GsonWrapper;

public class RetrieveUserProfileResponse {
	public String username;
	public String email;
	public String date_joined;

	public Meta meta;
	public Studied studied;
	public Set[] sets;
	public Favorites favorites;

	public class Studied {
		public long total;
		public Set[] sets;
	}
	
	public class Meta {
		public String agreementDate;
	}

	public class Favorites {
		public long total;
		public Set[] sets;
	}
}
