/*
 * Shows the connect-playing layout through BaseInteractionView, adding nothing beyond inflating it
 * in the constructor.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obsazo.android.R;

/**连麦时展示在屏幕最上方的view */
public class InteractionConnPlayingView extends BaseInteractionView{

	public InteractionConnPlayingView(Context context, ViewGroup parent) {
		super(context, parent);
		setContentView(View.inflate(context, R.layout.interaction_connect_playing, null));
	}
}
