/*
 * Embeds a PlayerFragment and starts playback when the play button is clicked. onCreateView
 * inflates the layout, looks up the player fragment and the button, and registers this fragment as
 * the button's click listener. Each click passes the current playUrl to the player fragment as a
 * fresh media path and then asks it to start. setPlayUrl can change the source at any time, and
 * the change takes effect on the next click.
 */
package com.dravilix.mediaplayer.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.mediaplayer.AppResources;

public class ControllablePlayerFragment extends Fragment implements View.OnClickListener {
	
	private PlayerFragment playerFragment;
	private View playButton;
	
	/**
	 * Defaults to the youkuSegments constant, so a click before any setPlayUrl call plays that
	 * string. The constant is a static final literal, so this reference from an instance field is
	 * legal and already holds its value.
	 */
	private String playUrl = youkuSegments;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout parameters are not applied
		// from a container, and the view is returned without being attached.
		View v = inflater.inflate(AppResources.layout.frag_yf_mp_controllableplayer, null);
		bindViews(v);
		bindListeners();
		return v;
	}
	
	private void bindViews(View v) {
		// The lookup goes through getFragmentManager(), so the player fragment must already be
		// registered there under yf_mp_frag_player. If it is not found, playerFragment stays null
		// and the play click cannot reach it.
		playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(AppResources.id.yf_mp_frag_player);
		playButton = v.findViewById(AppResources.id.yf_mp_btn_play);
	}
	
	private void bindListeners() {
		playButton.setOnClickListener(this);
	}
	
	/**
	 * Only stores the value and triggers nothing, so playback keeps using the old source until the
	 * next play click.
	 */
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	
	@Override
	public void onClick(View v) {
		// setMediaPath must come before startPlay, because startPlay opens the item that
		// setMediaPath just created. Each click builds a new item at start position 0, which
		// discards any progress saved in the previous item.
		if (v.getId() == AppResources.id.yf_mp_btn_play) {
			playerFragment.setMediaPath(playUrl);
			playerFragment.startPlay();
		}
	}

	// sample sources for testing playback
	private static final String localVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
			"/Demo/蛙泳教学视频_标清.mp4";
	private static final String youkuSegmentUrl = "http://k.youku.com/player/getFlvPath/sid/041031550773612445609_00/st/mp4/fileid/030008010054073B76921111E226915A1DE6AD-D070-1039-F0F8-835844392439?K=98cdc906b07b6b7c2411eef9&ctype=12&ev=1&oip=3405832706&token=3878&ep=ciaVGkqMU8sA4iTcjj8bYyjncncGXP4J9h%2BFidJjALshTOi4mkzWwZSyT%2F5DF4wbcCQPEe6AqqSSbDFgYYRDrmgQ3k6rMPqW%2Fobr5aVQwZgEYho%2FcMnUvVSdSzf5";
	private static final String youkuSegments = "{KB_DIV}Header=User-Agent: Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19{KB_DIV}http://v.youku.com/v_show/id_XNjQwMzU3MDM2.html?sc=tudou{kb_div}周星驰十种搞笑秘籍 02[高清版]{kb_div}优酷网{kb_div}second{kb_div}1799{kb_div}0{KB_DIV}386{kb_div}0{kb_div}http://k.youku.com/player/getFlvPath/sid/04101460187821296fd2d_00/st/mp4/fileid/03000805005295846A640502E27276D75CC195-52ED-10CF-40B8-ADBEF3E5DF71?K=0344f7dd20921808261de403&ctype=12&ev=1&oip=3405832705&token=1382&ep=ciaVGkiJUM4B7STXij8bbiq0IHVbXP4J9h+FidJnALshSuG6kTrXtpu0TvpCFIwbdSABFp/2rqOUa0kRYfVB3BwQ3k7bT/rk/oLr5dwntuV2ZWwzBrvQtVSfQDjz{KB_DIV}391{kb_div}0{kb_div}http://k.youku.com/player/getFlvPath/sid/04101460187821296fd2d_01/st/mp4/fileid/03000805015295846A640502E27276D75CC195-52ED-10CF-40B8-ADBEF3E5DF71?K=f73edfab00d000fb2411ef35&ctype=12&ev=1&oip=3405832705&token=1382&ep=ciaVGkiJUM4B7STXij8bbiq0IHVbXP4J9h+FidJnALohSuG6kTrXtpu0TvpCFIwbdSABFp/2rqOUa0kRYfVB3BwQ3k7bT/rk/oLr5dwntuV2ZWwzBrvQtVSfQDjz{KB_DIV}401{kb_div}0{kb_div}http://k.youku.com/player/getFlvPath/sid/04101460187821296fd2d_02/st/mp4/fileid/03000805025295846A640502E27276D75CC195-52ED-10CF-40B8-ADBEF3E5DF71?K=c18bb13be87375ba2829d8d2&ctype=12&ev=1&oip=3405832705&token=1382&ep=ciaVGkiJUM4B7STXij8bbiq0IHVbXP4J9h+FidJnALkhSuG6kTrXtpu0TvpCFIwbdSABFp/2rqOUa0kRYfVB3BwQ3k7bT/rk/oLr5dwntuV2ZWwzBrvQtVSfQDjz{KB_DIV}290{kb_div}0{kb_div}http://k.youku.com/player/getFlvPath/sid/04101460187821296fd2d_03/st/mp4/fileid/03000805035295846A640502E27276D75CC195-52ED-10CF-40B8-ADBEF3E5DF71?K=c451554a76c6bb0f2411ef35&ctype=12&ev=1&oip=3405832705&token=1382&ep=ciaVGkiJUM4B7STXij8bbiq0IHVbXP4J9h+FidJnALghSuG6kTrXtpu0TvpCFIwbdSABFp/2rqOUa0kRYfVB3BwQ3k7bT/rk/oLr5dwntuV2ZWwzBrvQtVSfQDjz{KB_DIV}331{kb_div}0{kb_div}http://k.youku.com/player/getFlvPath/sid/04101460187821296fd2d_04/st/mp4/fileid/03000805045295846A640502E27276D75CC195-52ED-10CF-40B8-ADBEF3E5DF71?K=f5246c1a8d11824c261de403&ctype=12&ev=1&oip=3405832705&token=1382&ep=ciaVGkiJUM4B7STXij8bbiq0IHVbXP4J9h+FidJnAL8hSuG6kTrXtpu0TvpCFIwbdSABFp/2rqOUa0kRYfVB3BwQ3k7bT/rk/oLr5dwntuV2ZWwzBrvQtVSfQDjz{KB_DIV}";

	private static final String tudouPlaylist = "{KB_DIV}Header=User-Agent: Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19{KB_DIV}http://www.tudou.com/programs/view/nzyt6PvJYng{kb_div}【拍客】驻马店城管强拆引发激烈冲突 孕妇村民被打昏在地{kb_div}土豆网{kb_div}second{kb_div}156{kb_div}0{KB_DIV}{kb_div}0{kb_div}http://vr.tudou.com/v2proxy/v2?it=203615731&st=52{KB_DIV}";
}
