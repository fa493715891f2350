/*
 * Holds the details of one programme: its text, start time, stamina note and prize, tidbit media,
 * ranking, comments and related goods. Scalar fields come from the server. program_id, name,
 * details and imgurl also have setters, so they can be filled locally. shareImage is a local-only
 * thumbnail for sharing.
 */
package com.obsazo.ui.model;

import android.graphics.Bitmap;

import com.obsazo.live.ui.model.Ranking;

import java.util.List;

/**
 * Programme details: synopsis, tidbits, ranking, comments and related goods.
 */
public class ProgrammeItem extends BaseItem {
	/**
	 * Distinct from liveid: this names the programme, and liveid names its live.
	 */
	private int program_id;
	private int liveid;
	private String name;
	private String details;
	private String imgurl;
	/** 开播时间 */
	private String starttime;
	/** 体力说明 */
	private String stamina_per;
	/** 排行奖品 */
	private String prize;
	/**
	 * A single video, while tidbits_image is a list of pictures.
	 */
	private DisplayItem tidbits_video;
	private List<DisplayItem> tidbits_image;
	/**
	 * Ranking entries use the live package's Ranking model.
	 */
	private List<Ranking> rank;
	private List<CommentItem> comment;
	/**
	 * Goods shown with the programme, using the slim GoodsThinItem form.
	 */
	private List<GoodsThinItem> programmegoods;
	/** 分享缩略图，为空时用imgurl */
	private transient Bitmap shareImage;

	public int getProgram_id() {
		return program_id;
	}

	/**
	 * One of the four setters, which let the item be built locally without a server response.
	 */
	public void setProgram_id(int program_id) {
		this.program_id = program_id;
	}

	public int getLiveid() {
		return liveid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getStamina_per() {
		return stamina_per;
	}

	public String getPrize() {
		return prize;
	}

	public DisplayItem getTidbits_video() {
		return tidbits_video;
	}

	public List<DisplayItem> getTidbits_image() {
		return tidbits_image;
	}

	public List<Ranking> getRank() {
		return rank;
	}

	public List<CommentItem> getComment() {
		return comment;
	}

	public List<GoodsThinItem> getProgrammegoods() {
		return programmegoods;
	}

	/**
	 * There is no setter here, so the value is whatever was held by the field.
	 */
	public Bitmap getShareImage() {
		return shareImage;
	}
}
