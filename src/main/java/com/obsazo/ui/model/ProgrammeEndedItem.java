/*
 * Summary of a finished programme: text, image and replay URL, score and flower rankings, comments
 * and counts. The fields have no setters and no constructor assigns them, so this class never
 * fills them itself; until they are filled, strings and lists are null and counts are zero.
 */
package com.obsazo.ui.model;

import com.obsazo.live.ui.model.Ranking;

import java.util.List;

public class ProgrammeEndedItem extends BaseItem {
	private String name;
	private String details;
	private String imgurl;
	private String video_url;
	private int liveid;
	/**
	 * Ranking comes from the live model package; both ranking lists share that type.
	 */
	private List<Ranking> scores_rank;
	private List<Ranking> flower_rank;
	private List<CommentItem> comment;
	private int join_num;
	private int flower_num;
	private int comment_num;

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getVideo_url() {
		return video_url;
	}

	public int getLiveid() {
		return liveid;
	}

	public List<Ranking> getScores_rank() {
		return scores_rank;
	}

	public List<Ranking> getFlower_rank() {
		return flower_rank;
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this item's comments.
	 */
	public List<CommentItem> getComment() {
		return comment;
	}

	public int getJoin_num() {
		return join_num;
	}

	public int getFlower_num() {
		return flower_num;
	}

	public int getComment_num() {
		return comment_num;
	}

}
