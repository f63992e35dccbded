/*
 * Aliases the host app's R layout and id constants in nested classes named like R's own, so player
 * code refers to AppResources.layout and AppResources.id instead of the host's R.
 */
package com.dravilix.mediaplayer;

import com.dravilix.topvideo.R;

/**
 * The resources of the host app that the player library's views use, so the library names them
 * in one place.
 */
public final class AppResources {

	public static final class layout {
		public static final int frag_yf_mp_controllableplayer = R.layout.frag_yf_mp_controllableplayer;
	}

	public static final class id {
		public static final int yf_mp_frag_player = R.id.yf_mp_frag_player;
		public static final int yf_mp_btn_play = R.id.yf_mp_btn_play;
	}
}
