/*
 * Drives a two-page music screen. The first page picks lights and controls playback of songs read
 * from the device media store. The second page shows a visualizer fed either by the MediaPlayer or
 * by a microphone recording thread. onCreate registers the fragment with the shared State and
 * loads the song list; onCreateView then wires the controls, builds the player and renderers, and
 * starts a 100 ms timer that feeds the progress wheel. Colours the visualizer reports through
 * onFFTDataCapture are posted over EventBus to every light in selectedLights. currentSongIndex and
 * current (a position in ms) are shared by the playback methods, the timer and the lifecycle
 * callbacks.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.audioVisualizer.audio.AudioRecordingHandler;
import com.dordator.audioVisualizer.audio.AudioRecordingThread;
import com.dordator.audioVisualizer.visualizer.VisualizerView;
import com.dordator.audioVisualizer.visualizer.renderer.BarGraphRenderer;
import com.dordator.audioVisualizer.visualizer.renderer.LineRenderer;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.adapter.ViewPagerAdapter;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorMusicBytes;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Song;
import com.dordator.bleeboylight.sound.utils.TunnelPlayerWorkaround;
import com.dordator.bleeboyligt.tool.NotificationUtils;
import com.todddavies.components.progressbar.ProgressWheel;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Music extends Fragment implements  VisualizerView.AudioDataListener{
	private static final String TAG = "Fragment_Music";
	//state
	private State state;	
	// page
    private MediaPlayer mPlayer;
    private ViewPager mPage;
    private VisualizerView visualizerView;
    private MediaPlayer mSilentPlayer;
    private AudioRecord mRecord;
    private TextView textView_record;
    private List<Song> songList=null;
    /**
     * Index into songList of the song last handed to changMusic, which wraps it into range before
     * storing it.
     */
    private int currentSongIndex = 0;  
    private boolean sourceIsMic=true;   //true microphone  false album
    private TextView textView_title;
    /**
     * Index 0 is the image shown while stopped (set by stopPlay), index 1 the image shown while
     * playing (set by startPlay and changMusic).
     */
    private int resIds[] = new int[]{R.drawable.music_begin_selector, R.drawable.music_stop_selector };
	private ImageView imageView_play;
	private ImageView imageView_previous;
	private ImageView imageView_next;
	private boolean isPlaying;
	private Context mContext;
	/**
	 * Lights that receive colours: rebuilt from the list's checked ids on each item click, filled
	 * with every State light by the select-all box, and emptied at startup.
	 */
	private List<Light> selectedLights=new ArrayList<Light>();
	private CheckBox checkBox_select_all_light;
	private HListView listView_light;
	
	/**
	 * Index 0 labels the record control when idle, index 1 while recording.
	 */
	private int[] record_string_resIds = new int[]{R.string.start_mic, R.string.stop_mic};
	/**
	 * True means the next click on the record label starts recording; it is false while a
	 * recording thread runs, which is how changMusic knows to stop it.
	 */
	private boolean startRecording=true;
	
	//progress
	private Timer timer;
	private ProgressWheel musicProgressWheel;
	/**
	 * Duration and position in ms, written by the timer thread; changMusic seeks to current when
	 * replaying the same song, so next, previous and completion zero it first.
	 */
	private int max=0;
	private int current=0;
	
	public Fragment_Music() {
		super();
		// Taken in the constructor so state is usable in onCreate, before any view exists.
		state=State.getState();
	}

	private ViewPagerAdapter viewPagerAdapter;
	private View fragment_music_view;
	private View page_select;
	private View page_show;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment_music_view=inflater.inflate(R.layout.fragment_music, null);
		page_select=inflater.inflate(R.layout.page_music_select, null);
		page_show=inflater.inflate(R.layout.page_music_show, null);
		
		//viewpager
		 mPage=(ViewPager) fragment_music_view.findViewById(R.id.page);
		// List order fixes the pages: position 0 is the selection page, position 1 the visualizer
		// page.
		List<View>viewList=new ArrayList<View>();
		viewList.add(page_select);
		viewList.add(page_show);
		viewPagerAdapter=new ViewPagerAdapter(viewList);
		mPage.setAdapter(viewPagerAdapter);
		
	
	    //init;
	    init();
        // mContext is set in onCreate, which runs before onCreateView, so the tunnel check has a
        // context here.
        initTunnelPlayerWorkaround();
        initPlay(sourceIsMic);
        initProgress();
		return fragment_music_view;
	}
		
		/*
		 * microphone or music
		 */
		private void initPlay( boolean isMic){
	        visualizerView = (VisualizerView)page_show.findViewById(R.id.visualizerView);
	        // Registering the fragment routes the visualizer's FFT callbacks to onFFTDataCapture,
	        // which colours the lights.
	        visualizerView.setDataListener(this);
	         
	        //播放完成后播放下一首
	        mPlayer = new MediaPlayer();
	        // On completion the position is zeroed so the next song starts at 0 instead of seeking
	        // to where the finished one ended; changMusic wraps past the last song to index 0.
	        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					Log.e(TAG, "next play");
					current=0;
					nextPlay();
				}
			});
			// Both renderers draw on the same view, the line renderer added first.
			addLineRenderer();
			addBarRenderer();
		}
		
	
	/**
	 * 初始化
	 */
	private void init() {	
		textView_record=(TextView)page_show.findViewById(R.id.textView_changSoundSource);
		textView_record.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				record();
			}
		});
		
		
		//全选灯具的选框
		checkBox_select_all_light=(CheckBox) page_select.findViewById(R.id.checkBox_select_all_light);
		checkBox_select_all_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking marks every row and copies all State lights into the selection;
				// unchecking clears both. onItemClick also calls setChecked, which re-enters this
				// listener.
				if(isChecked){
					for(int i=0;i<listView_light.getCount();i++){
						listView_light.setItemChecked(i, true);  
					}
				
					selectedLights.clear();
					for(Light light:state.getAllLight()){
						selectedLights.add(light);
					}
				}else{
					for(int i=0;i<listView_light.getCount();i++){
						listView_light.setItemChecked(i, false);  
					}
					selectedLights.clear();
				}
			}
		});
		
		
		//图片按钮，
		imageView_play=(ImageView)page_select.findViewById(R.id.imageView_play);
		imageView_play.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles on the player's live state: a playing player is stopped, otherwise
				// startPlay resumes currentSongIndex from current.
				if(mPlayer!=null){
				   isPlaying=mPlayer.isPlaying();
				   Log.i(TAG, "click palying"+isPlaying);
				   if(isPlaying){
					   stopPlay();
				   }else{
					   startPlay();
				   }
				}
			}
		});
		
		page_select.findViewById(R.id.imageView_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Pauses the UI thread for 200 ms before switching; an interruption is only
					// printed.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Zeroed so the new song starts at its beginning rather than at the old song's
				// position.
				current=0;
				nextPlay();
			}
		});
		
		page_select.findViewById(R.id.imageView_previous).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				current=0;
				previousPlay(); 
			}
		});
		
		
		//viewpagerIndicator 点
		CirclePageIndicator circlePageIndicator=(CirclePageIndicator) fragment_music_view.findViewById(R.id.indicator);
		circlePageIndicator.setViewPager(mPage);
		
		
		//选择灯具道
		listView_light=(HListView)page_select.findViewById(R.id.hListView_light);
		
		listView_light.setAdapter(state.getMusicLightAdapter());
		listView_light.setChoiceMode(HListView.CHOICE_MODE_MULTIPLE);
		listView_light.setHeaderDividersEnabled(false);
		listView_light.setFooterDividersEnabled(false);
		
		listView_light.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position,
		    		long id) {  	
		    	// Each checked row id is used directly as an index into State's light list, so the
		    	// adapter's ids must equal positions in getAllLight. Afterwards the box is synced:
		    	// no rows checked unchecks it (clearing the selection again), all rows checked
		    	// checks it (refilling it with every light).
		    	long longs[]=listView_light.getCheckedItemIds();
		    	List<Light>allLight=state.getAllLight();
		    	selectedLights.clear();
		    	Log.e(TAG, "---在这里运行呢");
		    	for(int i=0;i<longs.length;i++){	    		
		    		selectedLights.add(allLight.get((int)longs[i]));	    		
		    	}
		    	if(longs.length==0){
		    		checkBox_select_all_light.setChecked(false);
		    	}
		    	if(longs.length==listView_light.getCount()){
		    		checkBox_select_all_light.setChecked(true);
		    	}
		    	
		    }
		});
		textView_title=(TextView) page_select.findViewById(R.id.textView_title);
		// Startup state: no row checked and an empty selection, so no light is coloured until the
		// user picks one.
		for(int i=0;i<listView_light.getCount();i++){
		    listView_light.setItemChecked(i, false);  
		}		
		selectedLights.clear();		
	}

	/**
	 * get music file data from the phone
	 */
	
	public void getSongList() {
		// The list belongs to State and is cleared and refilled in place rather than replaced; the
		// index restarts at 0 for the new contents.
		Uri musicUri=android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		currentSongIndex = 0;
		songList=state.getSongList();
		songList.clear();
		String[] proj={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATA};
		Cursor musicCursor = getActivity().getContentResolver().query(musicUri, proj, null, null, null);
		//iterate over results if valid
		if(musicCursor!=null && musicCursor.moveToFirst()){
			//get columns
			int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumColumn=musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int dataColumn=musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			//add songs to list
			do {
				long thisId = musicCursor.getLong(idColumn);
				String thisTitle = musicCursor.getString(titleColumn);
				//歌手名
				String thisArtist = musicCursor.getString(artistColumn); 		
				String data =musicCursor.getString(dataColumn);
				String album = musicCursor.getString(albumColumn);
				// Rows with an empty file path are left out, so every stored song has a path to
				// play.
				if(!data.equals("")){
					songList.add(new Song(thisId, thisTitle, thisArtist,data,album));
				}
			}
			while (musicCursor.moveToNext());
		}
		// Closed whether or not the query returned rows.
		if(musicCursor!=null){
			musicCursor.close();
		}
	}
	


	
	   /**
	    * A silent player exists only when TunnelPlayerWorkaround reports tunnel decoding; cleanUp
	    * releases it.
	    */
	   private void initTunnelPlayerWorkaround() {
	        if (TunnelPlayerWorkaround.isTunnelDecodeEnabled(mContext)) {
	            mSilentPlayer = TunnelPlayerWorkaround.createSilentMediaPlayer(mContext);
	        }
	    }

	    private void addLineRenderer() {
	        Paint linePaint = new Paint();
	        linePaint.setStrokeWidth(1f);
	        linePaint.setAntiAlias(true);
	        linePaint.setColor(Color.argb(88, 0, 128, 255));

	        Paint lineFlashPaint = new Paint();
	        lineFlashPaint.setStrokeWidth(5f);
	        lineFlashPaint.setAntiAlias(true);
	        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
	        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
	        visualizerView.addRenderer(lineRenderer);
	    }



	    private void addBarRenderer() {
	        Paint paint = new Paint();
	        paint.setStrokeWidth(5f);
	        paint.setAntiAlias(true);
	        paint.setColor(Color.argb(200, 227, 69, 53));
	        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, true);
	        visualizerView.addRenderer(barGraphRendererBottom);
	    }


		/**
		 *  开始音乐
		 */
		public void startPlay() {	
			// Only acts when nothing is playing; changMusic with the current index replays the
			// same song from current, and the image switches only when it reports success. Any
			// exception becomes a play-error toast.
			try{	
				//判断是否已经play
				if(!mPlayer.isPlaying()){
					if(changMusic(currentSongIndex))
				  imageView_play.setImageDrawable(getActivity().getResources().getDrawable(resIds[1]));
				}
			}catch(Exception e){
				Log.e(TAG, e.toString());
				Toast.makeText(getActivity(), R.string.playError, Toast.LENGTH_SHORT).show();
			}
		}
		
		
		public void stopPlay(){
			// Uses stop rather than pause, so the next start goes through changMusic, which resets
			// and re-prepares the file and seeks to the position the timer last recorded.
			if(checkPlay()){
	            musicProgressWheel.resetCount();
		        mPlayer.stop();
		        visualizerView.setVisualizerEnabled(false);
		        imageView_play.setImageDrawable(getActivity().getResources().getDrawable(resIds[0]));
		        Log.i(TAG, "isPlaying "+resIds[0]);
		        Log.i(TAG, "isPlaying "+resIds[1]);
			}
		}
		
		
		/**
		 * 下一首音乐
		 */
		public void nextPlay() {
			changMusic(currentSongIndex+1);

		}
		
		/**
		 * play the music at the given index
		 */
		public boolean changMusic(int position){
			boolean isPlay=false;
			if(checkPlay()){
				if(!startRecording){
					recordStop(); 
				}
				if(position >=songList.size()){
					position=0;
				}
				if(position <0){
					position=songList.size()-1;
				}
				// A different song always starts at 0; the same index keeps current so a stopped
				// song resumes.
				if(currentSongIndex!=position){
					current=0;
				}
				currentSongIndex=position;
				// reset returns the player to idle, which setDataSource needs whether the old song
				// was stopped, finished or still playing.
				mPlayer.reset();
				try {
	
					Song playSong =songList.get(position);
					
					textView_title.setText(playSong.getTitle());
					String fileName=playSong.getFile();
					String albumName=playSong.getAlbum();
					Log.i(TAG, "file name//:"+fileName);
					Log.i(TAG, "album  "+albumName);
					Uri trackUri=Uri.parse(playSong.getFile());
					mPlayer.setDataSource(getActivity(), trackUri);
					 mPlayer.prepare();
					 mPlayer.seekTo(current);
					 mPlayer.start();
					 // Re-linked on every change because the player was reset and given a new
					 // source.
					 visualizerView.link(mPlayer);
					 imageView_play.setImageResource(resIds[1]);
					isPlay=true;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.playError, Toast.LENGTH_SHORT).show();
				}
			}
			return isPlay;		
		}
		
		/**
		 * 上一首音乐
		 */
		
		public void previousPlay() {
			changMusic(currentSongIndex-1);
		}
		
		/**
		 * Shows the no-music toast and returns false when there is no player or no song; every
		 * playback path goes through it.
		 */
		public boolean checkPlay() {
			boolean isCanPlay=false;
			if(mPlayer==null||songList.size()==0){
				Toast.makeText(getActivity(), R.string.noMusic, Toast.LENGTH_SHORT).show();
			}else{
				isCanPlay=true;
		}
			return isCanPlay;
		}
		
		private void cleanUp() {
			// Recording stops first; the visualizer is released before the player it is linked to,
			// and the fields are nulled so the timer's null check skips the released player.
			recordStop();
	        if (mPlayer != null) {
	            visualizerView.release();
	            mPlayer.release();
	            mPlayer = null;
	        }

	        if (mSilentPlayer != null) {
	            mSilentPlayer.release();
	            mSilentPlayer = null;
	        }

	        if (mRecord != null) {
	            mRecord.release();
	            mRecord = null;
	        }
	    }
		
		
	    private AudioRecordingThread recordingThread;

	    private void record() {
	        
	        // Playback is stopped before toggling, so only the microphone feeds the visualizer
	        // while recording.
	        if (mPlayer.isPlaying()) {
	            stopPlay();
	        }	       
	    
	        if (startRecording) {
	        	recordStart();
	        } else {
	        	recordStop();
	        }
	    }
	    
	    private void recordStart(){
		    startRecording();
    		// Flipped only after the thread starts; recordStop sets it back to true.
    		startRecording=false;
        	textView_record.setBackgroundResource(R.drawable.btn_stopmusic);
        	textView_record.setText(record_string_resIds[1]);
	    }
	    
	    private void recordStop(){
	      stopRecordingThead();
          textView_record.setBackgroundResource(R.drawable.btn_beginmusic);
      	  textView_record.setText(record_string_resIds[0]);
          startRecording = true;
	    }
	    
	    private void startRecording() {
	    	
	        // Callbacks move their work onto the UI thread before touching views; FFT data is
	        // dropped once getActivity returns null.
	        recordingThread = new AudioRecordingThread(new AudioRecordingHandler() {
	            @Override
	            public void onFftDataCapture(final byte[] bytes) {
	            	final Activity activity=getActivity();
	                if (activity != null) {
	                	activity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                           if (visualizerView != null) {
	                                visualizerView.updateVisualizerFFT(bytes);
	                            }
	                        }
	                    });
	                }
	            }

	            @Override
	            public void onRecordSuccess() {}

	            @Override
	            public void onRecordingError() {
	            	getActivity().runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        recordStop();
	                        NotificationUtils.showInfoDialog(getActivity(), getString(R.string.recordingError));
	                    }
	                });
	                
	            }
	        });
	        recordingThread.start();
	    }

	    /**
	     * The null check makes stopping repeatable: cleanUp calls it even when no thread runs.
	     */
	    private void stopRecordingThead() {
	        if (recordingThread != null) {
	            recordingThread.stopRecording();
	            recordingThread = null;
	        }
	    }

		/**
		 * 初始化进度条刷新
		 */
		private void initProgress() {
			// Every 100 ms on the timer thread, duration and position are read only while playing,
			// so after a stop the wheel is redrawn from the last values. Example: a 60000 ms song
			// at 15000 ms gives 15000*360/60000 = 90 degrees. While max is still 0 the integer
			// division throws ArithmeticException, which the catch prints and ignores.
			timer = new Timer();
			musicProgressWheel = (ProgressWheel)page_select.findViewById(R.id.music_progress);
			TimerTask mTimerTask= new TimerTask() {
				@Override
				public void run() {
                    if(mPlayer!=null){
                        try {	 
                           if (mPlayer.isPlaying()) {	
                                max=mPlayer.getDuration();
                                current=mPlayer.getCurrentPosition();			    	 
	                        }
                            musicProgressWheel.setProgress(current*360/max);                           
                        } catch (Exception e) {
                            e.printStackTrace();
                        } 				             
                    }
				}
			};
			// No initial delay, 100 ms period; onDestroyView cancels the timer.
			timer.schedule(mTimerTask, 0, 100);
		}
		
		
		private void stopProgress(){		
			}
	
		private synchronized void sendLightColorFromWaveData(byte[] bytes) {
		float r = 0, g = 0, b = 0, distance = 0;
		final int height = 255, runCount = 20;
		int fftSample = 10;
		int blueBaseIndex = 5, redBaseIndex = 5 + 30, greenBaseIndex = 5 + 60;
		int sampleStep = (int) (bytes.length * 0.01);		
		for (int i = 0; i < runCount; i++) {
			b += (Math.abs(bytes[(blueBaseIndex + i) * sampleStep]) + fftSample) * 255 / 128;
			r += (Math.abs(bytes[(redBaseIndex + i) * sampleStep]) + fftSample) * 255 / 128;
			g += (Math.abs(bytes[(greenBaseIndex + i) * sampleStep]) + fftSample) * 255 / 128;
		}
		r /= runCount;
		g /= runCount;
		b /= runCount;
		distance /= runCount * 128;
		float brightness = height * distance / 20;
		int originColorInt=Color.rgb((int) r, (int) g, (int) b);
		
		if (originColorInt >= -15527147) {		
			for(Light l:selectedLights){
				l.setColor(originColorInt);
				EventBus.getDefault().post(new ColorChang(l.getAddress(),originColorInt,true));				
			}
			state.getMusicLightAdapter().notifyDataSetChanged();
		}
		}
	
	/**
	 * When the player is not playing (microphone or idle), each selected light gets a ColorChang
	 * with the plain colour. While it plays, each is marked on and gets a ColorMusicBytes carrying
	 * the raw bytes. Both branches mirror the colour into State and refresh the list adapter;
	 * exceptions are printed.
	 */
	private void sendLightColorFromFFTData(int originColorInt,byte[] colorBytes) {
		try {
			 Log.e(TAG, "---颜色为---"+originColorInt);
		if(!mPlayer.isPlaying()) {
			for(Light l:selectedLights){
				l.setColor(originColorInt);
				l.setIsColdWarmRgb(false);						
				EventBus.getDefault().post(new ColorChang(l.getAddress(),l.getColor(),true));				
			}
			allLight(originColorInt);
		}else{
			for(Light l:selectedLights){
				Log.e(TAG, "---地址为---"+l.getAddress());
				l.isTurnOn=true;
				l.setIsColdWarmRgb(false);						
				l.setColor(originColorInt);				
				EventBus.getDefault().post(new ColorMusicBytes(l.getAddress(),colorBytes));		
				
			}
			allLight(originColorInt);
		}
		state.getMusicLightAdapter().notifyDataSetChanged();		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 给所有的灯赋值。
	 * @param originColorInt
	 */
	private void allLight(int originColorInt) {
		List<Light> lights=state.getAllLight();
		for(Light light:lights){
			for(Light l:selectedLights){
				if(light.getAddress().equals(l.getAddress())){
					light.isInColdWarmState=false;
					light.isTurnOn=true;
					light.setIsColdWarmRgb(false);						
					light.setColor(originColorInt);	
				}
			}
		}
	}

		@Override
		public void onWaveFormDataCapture(byte[] bytes) {
		}

		@Override
		public void onFFTDataCapture(int originColorInt,byte[] colorBytes) {
			sendLightColorFromFFTData(originColorInt,colorBytes);
		}
		
		public void startMusicList() {
			// Opens the song picker screen; nothing is read back here.
			Intent it=new Intent(getActivity(),Activity_MusicSelect.class);
			startActivity(it);
		}
		
		@Override
		public void onPause(){
			super.onPause();
			// onPause and onResume zero the position, so the next startPlay begins the song from
			// the start unless the timer rewrites it while the song still plays.
			current=0;
			Log.i(TAG, "onPause");
		}
		
		@Override
		public void onStop(){
			super.onStop();
		}
		
		@Override
		public void onResume(){
			super.onResume();
			current=0;
		}
		
		@Override
		public void onDestroyView(){
			current=0;
			// Releases the players and recording, then stops the timer; cancel prevents any
			// further progress updates.
			cleanUp();
			timer.purge();
			timer.cancel();
			super.onDestroyView();
			Log.i(TAG, "onDestroyView");
		}
		
		@Override
	    public void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	        //state
	        state.setFragment_music(this);
	        mContext=getActivity().getApplicationContext();
	        getSongList();
	    }

}
