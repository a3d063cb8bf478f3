package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.AssetDaoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = AssetDaoImpl.class, tableName = "asset")
public class Asset {

	/**
	 * The primary key is the server id, not generated locally, and it is serialized as "id".
	 */
	@DatabaseField(id = true)
	@Expose
	@SerializedName("id")
	public long _id;

	@Expose
	@DatabaseField
	public String name;

	@Expose
	@DatabaseField
	public String model;

	@Expose
	@DatabaseField
	public String serial;

	@DatabaseField
	@Expose
	public String notes;

	@Expose
	@DatabaseField
	public String address;

	@Expose
	@DatabaseField
	public Float lat;

	@Expose
	@DatabaseField
	public Float lng;

	@Expose
	@DatabaseField
	public Long customer_id;

	@Expose
	@DatabaseField
	public String customer_name;

	@Expose
	@DatabaseField
	public String third_party_id;


	/**
	 * Stored as a serialized blob, so individual group ids cannot be matched in SQL queries.
	 */
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> group_ids;

  /**
   * An assets custom fields
   */
  @Expose
  @ForeignCollectionField(eager = true, orderColumnName = "order")
  public Collection<CustomField> custom_fields;

	/**
	 * Optional foreign job. Only one job per asset.
	 */
	@DatabaseField(foreign = true, canBeNull = true)
	public Job job;

	/**
	 * Column names for queries; they match the field names.
	 */
	public static final String COLUMN_REMOTE_ID = "_id";
	public static final String COLUMN_CUSTOMER_ID = "customer_id";


	/**
	 * If the asset has an address element and a non-zero lat or lng
	 * then it is geocoded.
	 *
	 * You cannot just add a latlng as they are very dependent on the address.
	 * @return
	 */
	public boolean isGeocoded() {
		// Zero in both coordinates counts as not geocoded even when an address is present, e.g.
		// lat 0 and lng 0.
		return (this.address != null && !this.address.equals("")
				&& ((this.lat != null && this.lat != 0) || (this.lng != null && this.lng != 0)));
	}
  
	/**
	 * Constructs a list of assets from a serialised JSON string.
	 * @param json String json data containing an array of json objects for assets.
	 * @return List list of parsed assets.
	 * @throws JSONException
	 */
	public static List<Asset> fromJson(String json) throws JSONException {
		List<Asset> assetList = new ArrayList<Asset>();
		JSONArray array = new JSONArray(json);
		
		for (int i = 0; i < array.length(); i++) {
      JSONObject jsonAsset = array.getJSONObject(i);
      
      Asset a = new Asset();
      // id and customer_id are required, and a missing key throws JSONException.
      a._id = jsonAsset.getLong("id");
      // optString gives an empty string for a missing key.
      a.name = jsonAsset.optString("name");
      a.model = jsonAsset.optString("model");
      a.notes = jsonAsset.optString("notes");
      a.serial = jsonAsset.optString("serial");
      a.customer_id = jsonAsset.getLong("customer_id");
      a.customer_name = jsonAsset.optString("customer_name");
      // A missing or null lat or lng becomes null.
      a.lat = jsonAsset.isNull("lat") ? null : (float) jsonAsset.optDouble("lat");
      a.lng = jsonAsset.isNull("lng") ? null : (float) jsonAsset.optDouble("lng");

      assetList.add(a);
		}
		return assetList;
	}
}
