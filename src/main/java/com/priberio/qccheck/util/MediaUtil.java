/*
 * Plays one audio file at a time through MediaPlayer, shows an animated drawable on the given
 * ImageView while it plays, and resets that view to a static frame when playback stops.
 * playMediaAudio first calls cancelArrayList, so the shared playviewlist holds at most one
 * PlayView, which pairs the player with its view and direction. Completion, error and
 * stopPlayAudio all end in cancelArrayList, which stops and releases every tracked player and
 * clears the list. getAudioTimeLength is separate: it opens a throwaway player only to read a
 * file's length in whole seconds.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.priberio.qccheck.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaUtil
{

	private static MediaUtil mediaUtil;
	
	/**
	 * Every method that touches this list is synchronized on the singleton, including the player
	 * callbacks, which go through cancelArrayList.
	 */
	private  ArrayList<PlayView> playviewlist = new ArrayList<PlayView>();
	private AnimationDrawable adDrawable = null;
	
	public static MediaUtil getIntance()
	{
		if(mediaUtil==null)
			mediaUtil = new MediaUtil();
		return mediaUtil;
	}

	public  synchronized void stopPlayAudio()
	{
		
		if(playviewlist.size()>0)
		{
			cancelArrayList();
		}
	}
	public synchronized int loadAudioSize()
	{
		return playviewlist.size();
	}
	public synchronized void playMediaAudio(Context context,String filename,final ImageView view,int type)
	{
		// Stopping the previous clip first keeps at most one entry in the list, and it still
		// happens when filename is null or the file is missing.
		cancelArrayList();
		
		if(filename==null)
			return ;
		File audiofile = new File(filename);
		
		if(audiofile.exists())
		{
			final MediaPlayer		mediaPlayer = new MediaPlayer();
			try
			{
				mediaPlayer.setDataSource(filename);
				// prepare() is synchronous, so start() begins at once; any failure in these three
				// calls releases the player and returns without touching the view.
				mediaPlayer.prepare();
				mediaPlayer.start();
				//播放完成监听.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						cancelArrayList();
					}
				});
				
				//播放失败监听.
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
				{
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) 
					{
						cancelArrayList();
						// Returning false makes MediaPlayer also call the completion listener, so
						// cancelArrayList can run twice; the second call finds an empty list.
						return false;
					}
				});
			}
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
				mediaPlayer.release();
				return;
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
				mediaPlayer.release();
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				mediaPlayer.release();
				return;
			}

			// PLAY_IN selects the incoming animation; any other type, including PLAY_OUT, selects
			// the outgoing one, and cancelArrayList applies the same split to the static frame.
			if(type == PlayView.PLAY_IN)
			{
				adDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_from_icon_anim);
			}
			else
			{
				adDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_to_icon_anim);
			}
			
			if(adDrawable!=null)
			{
				// With a null view the player is still tracked, so cancelArrayList can stop and
				// release it.
				if(view!=null)
				{
					view.setBackgroundDrawable(adDrawable);
					adDrawable.start();
				}
				PlayView playview = new PlayView();
				playview.setMediaPlayer(mediaPlayer);
				playview.setPlayType(type);
				playview.setView(view);
				playviewlist.add(playview);
			}
		}
	}
	public synchronized void  cancelArrayList()
	{
		if(playviewlist.size()>0)
		{
			for(int i=0;i<playviewlist.size();i++)
			{
				PlayView  pv = playviewlist.get(i);
				
				if(pv.mediaPlayer!=null)
				{
					pv.mediaPlayer.stop();
					// A released player cannot be used again, which is why the entries are cleared
					// after the loop.
					pv.mediaPlayer.release();
				}
				if(pv.view==null)
				{
					continue;
				}
				if(pv.playType==PlayView.PLAY_IN)
				{
					// Entries without a view were skipped above.
					pv.view.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
				}
				else
				{
					pv.view.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
				}
			}
		}
		playviewlist.clear();
	}
	public int getAudioTimeLength(String filename)
	{
		int timelength = 0;
		MediaPlayer mp = null;
		
		if(filename!=null)
		{
			if(filename.length()>0)
			{
				File audiofile = new File(filename);

				if(audiofile.exists())
				{
					mp = new MediaPlayer();

					try 
					{
						mp.setDataSource(filename);

						mp.prepare();

						timelength = mp.getDuration();
					} 
					catch (IllegalArgumentException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalStateException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					} 
					finally
					{
						mp.release();
					}
				}
			}
		}
		// Rounds positive durations under one second up to 1 and truncates the rest, e.g. 2500 ms
		// gives 2; a failed read leaves 0, and a negative duration such as -1 also gives 0 by
		// integer division.
		if(timelength>0&&timelength<1000)
		{
			timelength = 1;
		}
		else
		{
			timelength = timelength/1000;
		}
		return timelength;
	}

	/**
	 * Non-static inner class; cancelArrayList reads its private fields directly.
	 */
	class PlayView
	{
		public static final int  AUDIO_TYPE = 0;
		public static final int  PHONE_TYPE = 1;
		public static final int  PLAY_IN = 0;
		public static final int  PLAY_OUT = 1;
		private  ImageView view;
		private  MediaPlayer mediaPlayer;
		private int playType;
		public ImageView getView() {
			return view;
		}
		public void setView(ImageView view) {
			this.view = view;
		}
		public MediaPlayer getMediaPlayer() {
			return mediaPlayer;
		}
		public void setMediaPlayer(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}
		public int getPlayType() {
			return playType;
		}
		public void setPlayType(int playType) {
			this.playType = playType;
		}
		
		
	}
	
}
