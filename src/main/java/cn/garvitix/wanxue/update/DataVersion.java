/*
 * Keeps the data version as a single Cupboard row, reached through SQLTools.
 */
package cn.garvitix.wanxue.update;

import android.content.Context;

import cn.garvitix.wanxue.db.SQLTools;

import nl.qbusict.cupboard.DatabaseCompartment;

public class DataVersion {
	private int id;
	private String versionCode;
	public DataVersion() {
	}

	/**
	 * Reads the stored code at construction, so the object starts as the last saved version.
	 */
	public DataVersion(Context context) {
		this.versionCode = querVersionCode(context);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionCode() {
		return versionCode;
	}

	private String querVersionCode(Context context) {
		// Kept as the result when the query throws, including when no row exists and get() yields
		// null.
		String version = "1.0.0";
		DatabaseCompartment compartment = SQLTools.getInstance(context);
		try {
			DatabaseCompartment.QueryBuilder<DataVersion> builder = compartment
					.query(DataVersion.class);
			DataVersion dataVersion = builder.get();
			version = dataVersion.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	public void saveToDB(Context context) {
		DatabaseCompartment compartment = SQLTools.getInstance(context);
		// Deleting every DataVersion row first leaves at most one stored, so the next read finds
		// this one.
		compartment.delete(DataVersion.class, null);
		compartment.put(this);
	}
}
