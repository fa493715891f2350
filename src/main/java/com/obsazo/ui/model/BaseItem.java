/*
 * Base for JSON-backed models. It keeps local bookkeeping: creation and update times and a details
 * flag. All JSON conversion goes through the shared Gson from GlobalApplication: $toJson
 * serializes this object, and every $fromJson overload builds a new object rather than filling
 * this one.
 */
package com.obsazo.ui.model;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;

import java.util.List;

public class BaseItem extends Base {
	public static final String CLUMN_ID = "id";
	public static final String CLUMN_JSON = "json";

	/** 是否有详细数据 */
	private boolean $has_details;
	private long $sys_updated;
	/**
	 * Set at construction, so an item built in code carries its local creation time until
	 * $sysCreated(long) overrides it.
	 */
	private long $sys_created = System.currentTimeMillis();

	public BaseItem() {
	}

	protected void update() {
		$sys_updated = System.currentTimeMillis();
	}

	/** 本地创建时间 */
	public long $sysCreated() {
		return $sys_created;
	}

	public void $sysCreated(long sysCreate) {
		this.$sys_created = sysCreate;
	}

	public long $sysUpdated() {
		return $sys_updated;
	}

	public void $sysUpdated(long sysUpdate) {
		this.$sys_updated = sysUpdate;
	}

	public boolean $hasDetails() {
		return $has_details;
	}

	public void $hasDetails(boolean hasDetails) {
		this.$has_details = hasDetails;
	}

	public String $toJson() {
		return GlobalApplication.getGson().toJson(this);
	}

	public BaseItem $fromJson(String json) {
		return GlobalApplication.getGson().fromJson(json, getClass());
	}

	public static <T> T $fromJson(String json, Class<T> clst) {
		return GlobalApplication.getGson().fromJson(json, clst);
	}

	/**
	 * t is read only for its runtime class, so it must be non-null; passing a GoodsItem yields a
	 * List<GoodsItem>.
	 */
	public static <T> List<T> $fromJson(String json, T t) {
		return GlobalApplication.getGson().fromJson(json,
				TypeToken.getParameterized(List.class, t.getClass()).getType());
	}
}
