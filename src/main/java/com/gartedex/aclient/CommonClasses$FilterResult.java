package com.gartedex.aclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonClasses$FilterResult implements Parcelable {
	String 		table;
	String[]	fields;
	String		query;
	boolean		exact = false;
	
	/**
	 * Reads must follow the order of writeToParcel exactly: table, field count, field array,
	 * query. exact is not read, so it stays false.
	 */
	public CommonClasses$FilterResult(Parcel source) {
		table = source.readString();
		fields = new String[source.readInt()];
		source.readStringArray(fields);
		query = source.readString();
	}
	
	public CommonClasses$FilterResult(String t, String[] f, String q) {
		table = t;
		fields = f;
		query = q;
	}


	/**
	 * The byte only selects this overload; its value is ignored and exact is always true.
	 */
	public CommonClasses$FilterResult(String t, String[] f, String q, byte e) {
		this(t, f ,q);
		exact = true;
	}
	
	/**
	 * Each field gets a contains-match on its lowercased value, joined by OR. The query is used as
	 * given, and an empty fields array yields "".
	 */
	public static String buildLikeClause(String table, String[] fields, String query) {
		String likeClause = "";
		for (int i = 0; i < fields.length; i++) {
			// single quotes are doubled so the pattern stays inside the SQL string literal
			likeClause += String.format("lower(%s.%s) like '%s'", table, fields[i], ("%" + query + "%").replace("'", "''"));
			if (i < fields.length - 1) {
				likeClause += " OR ";
			}
		}
		
		return likeClause;
	}
	
	@Override
	public String toString() {

		// Spaces become wildcards, so words match in order with anything between. E.g. "milk 1l"
		// on p.name gives lower(p.name) like '%milk%1l%'.
		String likeClause = buildLikeClause(table, fields, query.trim().replace(' ', '%'));
		return likeClause;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(table);
		dest.writeInt(fields.length);
		dest.writeStringArray(fields);
		dest.writeString(query);
	}

	public static final Parcelable.Creator CREATOR = new FilterResultCreator();
}
