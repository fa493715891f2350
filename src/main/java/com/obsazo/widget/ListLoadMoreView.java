/*
 * A list footer that inflates the load-more layout and switches between a "load more" prompt and a
 * loading state, in which the text changes and a progress bar shows. Clicks are routed to the
 * inflated child.
 */
package com.obsazo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsazo.android.R;

public class ListLoadMoreView extends LinearLayout {
  public static final int LOAD_ID =
      R.id.loadingmore_layout;
  private TextView mTextView;
  private ProgressBar mProgressBar;
  private View mLoadingMore;

  public ListLoadMoreView(Context context) {
    super(context);
    mLoadingMore = LayoutInflater.from(context).inflate(
        R.layout.list_loadmore, null);
    this.addView(mLoadingMore, LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT);

    // findViewById searches the child added above, so these lookups must follow addView.
    mTextView = (TextView) this.findViewById(R.id.loadingmore_load);
    mTextView.setText(R.string.toast_loadmore);
    mProgressBar = (ProgressBar) this.findViewById(R.id.loadingmore_progress);
  }

  /**
   * Sends clicks to the inflated child, which fills this layout, instead of to the layout itself.
   */
  @Override
  public void setOnClickListener(View.OnClickListener onclicklistener) {
    mLoadingMore.setOnClickListener(onclicklistener);
  }

  public void showProgressBar() {
    mTextView.setText(R.string.toast_loadding);
    mProgressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Restores the prompt text from the constructor and removes the bar from the layout.
   */
  public void hideProgressBar() {
    mTextView.setText(R.string.toast_loadmore);
    mProgressBar.setVisibility(View.GONE);
  }
}
