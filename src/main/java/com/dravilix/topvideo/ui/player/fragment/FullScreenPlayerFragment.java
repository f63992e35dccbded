/*
 * Full-screen player screen that inflates its own layout and then finds the embedded player
 * fragment by its layout id, so callers can reach it through getPlayerFragment. The lookup happens
 * during view creation, so the getter returns null until onCreateView has run.
 */
package com.dravilix.topvideo.ui.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.mediaplayer.fragment.PlayerFragment;
import com.dravilix.topvideo.R;
import com.dravilix.player.core.PlayerController;
import com.dravilix.topvideo.base.fragment.BaseFragment;

/**
 * 全屏播放页面
 */
public class FullScreenPlayerFragment extends BaseFragment{

	private static final String TAG = "FullScreenPlayerFragment";

	private View rootView = null;
	private PlayerFragment playerFragment = null;
	private PlayerController controller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A null parent means the root layout params in the XML are not resolved against the
		// container.
		final View view = inflater.inflate(R.layout.yf_tv_frag_fullscreen_player, null);
		initViews(view);
		initFeatures();
		return view;
	}

	private void initViews(final View view) {
		// The lookup goes through getFragmentManager, not the child manager, and gives null if no
		// fragment with this id is registered there yet.
		playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.yf_tv_frag_player);
	}

	private void initFeatures(){
	}

	public PlayerFragment getPlayerFragment(){
		return playerFragment;
	}

}
