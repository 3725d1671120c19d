/*
 * Shows one chapter topic as an image next to a YouTube video, and lets the user step through the
 * chapter's other videos with next and previous buttons. On creation it reads the tapped
 * "image:video" tag and the chapter's asset ids, shows the image and heading, hides any end button
 * that does not apply, and asks TopicVideoController to load the video. The video id is also kept
 * in VideoSelection, which the player's success callback cues. Navigation walks the chapter's
 * video list (chapter number currentIndex+1), skipping NOVIDEO entries. It keeps the current
 * position in indexOFVideoPlayed, and uses the same position to pick the topic image from the
 * asset list.
 */
package com.elnoria.physics.formulas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	/**
	 * Request code given to the recoverable-error dialog; onActivityResult matches it to retry
	 * player initialization.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private YouTubePlayerView youTubeView;
	/**
	 * Id of the video on screen: set from the tapped tag, replaced by each navigation step, and
	 * compared with the first and last video ids to hide end buttons.
	 */
	private String videoURLCurentlyPlaying;
	private TopicVideoController videoController;
	String allImageAssetOfthisLayout;
	/**
	 * Colon-separated chapter asset ids, indexed by the same position as the chapter's video list.
	 */
	String[] assetIdsAsStringArray;
	private int imageToDisplayWithVideo;
	YouTubePlayer myPlayer;
	/**
	 * Marks a position in the chapter video list that has no video; navigation and the end-button
	 * checks skip it.
	 */
	public final String NOVIDEO="NOVIDEO";
	/**
	 * Position in the chapter video list; -1 until the first next/previous press looks it up, then
	 * updated by getNextVideoURL or getPreviuosVideoURL.
	 */
	private int indexOFVideoPlayed=-1;
	private String firstVideoOfChapter="";
	private String lastVideoOfChapter="";
	private TableLayout navigaionButtonFrame;
	/**
	 * Milliseconds the navigation frame stays hidden after a press (5 seconds).
	 */
	private final int delayTIMEForFrameVisibility=5000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		allImageAssetOfthisLayout=ChapterUtil.getChapterAssetId(ChapterUtil.currentIndex+1);
		assetIdsAsStringArray=allImageAssetOfthisLayout.split(":");
		
		setContentView(R.layout.derivation_layout);

		navigaionButtonFrame=(TableLayout)findViewById(R.id.tablelayout_next_previous);
		
		// Must run before hideEndCaseButton and loadVideo, since both read
		// videoURLCurentlyPlaying, which this sets.
		setImageAndVideoForPage(ChapterUtil.pressedImageTag);
		setTopicUnderExplanation(imageToDisplayWithVideo);
		setChapterHeading();
		setTopFormulaButtonAndAction();
		hideEndCaseButton();
		
		videoController=new TopicVideoController(this);
		videoController.loadVideo(videoURLCurentlyPlaying);


	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {

		// A recoverable error shows a dialog whose result comes back through onActivityResult; any
		// other error only shows a toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
					getString(R.string.error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// On a restored player no new video is cued and myPlayer is not reassigned.
		if (!wasRestored) {
			this.myPlayer=player;
			player.cueVideo(VideoSelection.videoId);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize("DUMMY KEY", this);
		}
	}

	private YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	
	public void setChapterHeading() {
		TextView chapterHeadingTextView=(TextView)findViewById(R.id.text_chapter_heading);
		chapterHeadingTextView.setText(ChapterUtil.currentChapterName);

	}


	public void setTopicUnderExplanation(int assetId) {
		ImageView topicUnderDiscussion=(ImageView)findViewById(R.id.topic_under_discussion);
		Bitmap topicTitle=ImageUtil.getScaledImageWithDrawable(assetId, this);
		topicUnderDiscussion.setImageBitmap(topicTitle);

	}


	public void setTopFormulaButtonAndAction() {
		TextView backbuttontopText=(TextView)findViewById(R.id.button_back_to_formula);
		backbuttontopText.setText("<<Formulas :");
	}

	public void goBackToFormula(View view) {
		onBackPressed();
	}

	public void setImageAndVideoForPage(String pressedImageTag) {
		// Tag format is "imageId:videoId", e.g. "123:abc" gives image 123 and video "abc"; a
		// non-numeric first part makes parseInt throw.
		String[] imageVideo= pressedImageTag.split(":");
		imageToDisplayWithVideo=Integer.parseInt(imageVideo[0]);
		// Stored in VideoSelection so onInitializationSuccess cues this video.
		VideoSelection.videoId=imageVideo[1];
		videoURLCurentlyPlaying=VideoSelection.videoId;
	}
	 
	public void playNextVideo(View view) {
		if(!NetworkHelper.isConnected(YoutubeActivity.this)){
			Toast.makeText(this, "Internet Connection Required !", Toast.LENGTH_SHORT).show();
			return;
		}
		// Hides the button frame for delayTIMEForFrameVisibility, so the buttons cannot be tapped
		// again while the new video loads.
		delayForLoadingNavigationFrame();
    	// The position is looked up only on the first press; after that the value left by the last
    	// step is used.
    	if(indexOFVideoPlayed<0)
    	    indexOFVideoPlayed=getIndexOfCurrentPlayingVideo(videoURLCurentlyPlaying);
    	// If no later entry holds a video, this returns "" and indexOFVideoPlayed keeps its old
    	// value.
    	videoURLCurentlyPlaying=getNextVideoURL(indexOFVideoPlayed);
    	try{
    	  // The topic image sits at the same position in the asset list as the video in the video
    	  // list; if the asset list is shorter, the old image stays and a toast is shown.
    	  setTopicUnderExplanation(Integer.parseInt(assetIdsAsStringArray[indexOFVideoPlayed]));
    	}catch(ArrayIndexOutOfBoundsException e){
    		Toast.makeText(this, "Oops.. some error occured. No more video in this Chapter", Toast.LENGTH_SHORT).show();
    	}
    	cleanAllImageViews();
    	videoController.loadVideo(videoURLCurentlyPlaying);
    	// After a forward step, previous is always possible, so only the next button may need
    	// hiding.
    	if(videoURLCurentlyPlaying.equals(lastVideoOfChapter))
    		hideButton(R.id.button_next_video);
    	showButton(R.id.button_previous_video);
    	Toast.makeText(this, "Topic Under discussion is Changed :- ", Toast.LENGTH_SHORT).show();
    
	}
	 
	public void playPreviousVideo(View view) {
		if(!NetworkHelper.isConnected(YoutubeActivity.this)){
			Toast.makeText(this, "Internet Connection Required !", Toast.LENGTH_SHORT).show();
			return;
		}
		delayForLoadingNavigationFrame();
		if(indexOFVideoPlayed<0)
    		indexOFVideoPlayed=getIndexOfCurrentPlayingVideo(videoURLCurentlyPlaying);
    	// Mirrors playNextVideo: steps back, hides previous at the chapter's first video and
    	// always shows next.
    	videoURLCurentlyPlaying=getPreviuosVideoURL(indexOFVideoPlayed);
    	try{
    	   setTopicUnderExplanation(Integer.parseInt(assetIdsAsStringArray[indexOFVideoPlayed]));
    	}catch(ArrayIndexOutOfBoundsException e){
    		Toast.makeText(this, "Oops.. some error occured. NO more video in this Chapter", Toast.LENGTH_SHORT).show();
    	}
    	cleanAllImageViews();
    	videoController.loadVideo(videoURLCurentlyPlaying);
    	if(videoURLCurentlyPlaying.equals(firstVideoOfChapter))
    		hideButton(R.id.button_previous_video);
    	showButton(R.id.button_next_video);
    	Toast.makeText(this, "Topic Under discussion is Changed :- ", Toast.LENGTH_SHORT).show();
    

	}
	/**
	 * Linear scan of the chapter list; an id that is not found gives 0, the same as the first
	 * entry.
	 */
	public int getIndexOfCurrentPlayingVideo(String videoURL){
		String[] allVideoURLSOfcurrentChapter=VideoUtil.getVideoURL(ChapterUtil.currentIndex+1);
		int index=0;
		for(String currentVideoURL:allVideoURLSOfcurrentChapter){
			if(videoURL.equals(currentVideoURL))
				return index;
			index++;
		}
		return 0;
	}

	public void hideEndCaseButton(){
		checkToHideNextButton();
		checkToHidePreviuosButton();
	}
	
	/**
	 * The first non-NOVIDEO entry is stored as firstVideoOfChapter even when it is not the current
	 * video; the previous button is hidden only when it is.
	 */
	public void checkToHidePreviuosButton() {
		String[] allVideoURLSOfcurrentChapter=VideoUtil.getVideoURL(ChapterUtil.currentIndex+1);
     	
		for(String currentVideoURL:allVideoURLSOfcurrentChapter){
			if(NOVIDEO.equals(currentVideoURL))
				continue;
			else{
				firstVideoOfChapter=currentVideoURL;
				if(videoURLCurentlyPlaying.equals(currentVideoURL)){
					hideButton(R.id.button_previous_video);
					
				}
				break;
			}
				
		}

		
	}

	public void checkToHideNextButton() {
		String[] allVideoURLSOfcurrentChapter=VideoUtil.getVideoURL(ChapterUtil.currentIndex+1);
		
		// Scans from the end, so the first non-NOVIDEO entry met is the chapter's last video.
		for(int i=allVideoURLSOfcurrentChapter.length-1;i>=0;i--){
			if(NOVIDEO.equals(allVideoURLSOfcurrentChapter[i]))
				continue;
			else{
				lastVideoOfChapter=allVideoURLSOfcurrentChapter[i];
				if(videoURLCurentlyPlaying.equals(allVideoURLSOfcurrentChapter[i])){
					hideButton(R.id.button_next_video);
					
				}
				break;
			}
				
		}


	}
	public void hideButton(int viewId){
		Button button=(Button)findViewById(viewId);
		button.setVisibility(View.GONE);
		
	}
	public void showButton(int viewId){
		Button button=(Button)findViewById(viewId);
		button.setVisibility(View.VISIBLE);
		
	}
	
	public String getNextVideoURL(int indexOFVideoPlayed) {
		String nextVideoURL="";
        String[] allVideoURLSOfcurrentChapter=VideoUtil.getVideoURL(ChapterUtil.currentIndex+1);
       
        int totalLength=allVideoURLSOfcurrentChapter.length;
		// Example: list ["a","NOVIDEO","b"] at index 0 checks i=1 (skipped) and i=2, returning "b"
		// and setting indexOFVideoPlayed to 2.
		for(int i=indexOFVideoPlayed+1;i<totalLength;i++){
			if(!allVideoURLSOfcurrentChapter[i].equals(NOVIDEO)){
				nextVideoURL=allVideoURLSOfcurrentChapter[i];
				// Writes the field, not the parameter, so the caller's next image lookup uses the
				// new position.
				this.indexOFVideoPlayed=i;
				break;
			}
				
		}
		return nextVideoURL;
	}

	public String getPreviuosVideoURL(int indexOFVideoPlayed) {
       String previousVideoURL="";
       String[] allVideoURLSOfcurrentChapter=VideoUtil.getVideoURL(ChapterUtil.currentIndex+1);
       
       // Example: from index 2 in ["a","NOVIDEO","b"], i=1 is skipped and i=0 returns "a" and sets
       // the index to 0.
       for(int i=indexOFVideoPlayed-1;i>=0;i--){
   			if(!allVideoURLSOfcurrentChapter[i].equals(NOVIDEO)){
   				previousVideoURL=allVideoURLSOfcurrentChapter[i];
   				this.indexOFVideoPlayed=i;
   				break;
   			}
   				
   		}
   		return previousVideoURL;
	}

	public void cleanAllImageViews(){
		// Clears every image view that TopicVideoController lists, so images of the previous topic
		// do not remain beside the new video.
		for (int noOfImageViews=0;noOfImageViews<TopicVideoController.imageCount;noOfImageViews++){
			ImageView imageView=(ImageView)findViewById(TopicVideoController.imageIds[noOfImageViews]);
			imageView.setImageBitmap(null);
		}
		
	}
	
	public void delayForLoadingNavigationFrame(){
		navigaionButtonFrame.setVisibility(View.INVISIBLE);
		// The posted runnable makes the frame visible again after the delay; each press posts its
		// own runnable.
		navigaionButtonFrame.postDelayed(new Runnable() {
		    @Override
			public void run() {
		    	navigaionButtonFrame.setVisibility(View.VISIBLE);
		    }
		}, delayTIMEForFrameVisibility);
	}
	
	

}
