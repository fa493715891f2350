/*
 * Holds the highest comment id, read through getMaxCommentId.
 */
package com.obsazo.live.ui.model;

public class LiveCommentRsp {

	private int max_comment_id;

	public int getMaxCommentId() {
		return max_comment_id;
	}
}
