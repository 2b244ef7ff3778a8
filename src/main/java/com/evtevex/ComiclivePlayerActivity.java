/*
 * Plays a comic through ComicLivePlayerView on top of the base player's intent handling. onCreate
 * installs a PlayerHandler and then runs readIntent, whose startPlayer call inflates the player
 * layout without showing it. The layout is only shown when onPlayEvent gets event 1 or 3, which
 * also set state to 2. Key presses are handled differently for states 1 to 4. Picking a chapter
 * either reopens the bookshelf on a first start or returns the chapter to the calling activity
 * through setResult and finishes.
 */
package com.evtevex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtevex.view.ComicLivePlayerView;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.AdjacentChapters;
import unnamed.ClientUtils;
import unnamed.PlayerHandler;
import unnamed.RequestManager;
import unnamed.ReaderMenu;
import unnamed.ResultCallback;
import unnamed.TextTriple;

public class ComiclivePlayerActivity extends AbstractPlayBaseActivity implements ResultCallback {
	public ComicLivePlayerView playerView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is assigned before readIntent, so the player view can find it while it
        // starts.
        handler = new PlayerHandler(this);

        readIntent();
        loadContent();
    }
    
	@Override
	public void sendMessage(String chapterId){
			// Works like the base version but keeps the store in a local variable.
			BookmarkStore databaseManage = new BookmarkStore(this, 5);
			databaseManage.recordChapter(chapterId);
	}
	
	@Override
	public void startPlayer(String url, int startPage) {
		// The inflated view is kept in contentView and not shown yet; onPlayEvent calls
		// setContentView with it later.
		contentView = getLayoutInflater().inflate(R.layout.comiclive_player, null);
		ProgressBar videoLoadingBar = (ProgressBar)contentView.findViewById(R.id.progress);
		ProgressBar playScreenBar = (ProgressBar)contentView.findViewById(R.id.download_progress);
		playerView = (ComicLivePlayerView) contentView.findViewById(R.id.player);
		playerView.init(activity, url,this, videoLoadingBar, playScreenBar);
		playerView.startPlayback(startPage);
		// Created after playback starts; the menu-key and back-key branches for state 2 below
		// depend on it.
		playMenu = new ReaderMenu(this);
	}
	
	public void showChapterList(){
		playerView.showRecommendDialog(pendingList,playList);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (state==2) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) //屏蔽 搜索 快捷键
				return true; 
			//打开和关闭菜单页
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key does something only while the panel is visible: a locked panel is
				// hidden, otherwise page menu 1 is shown. The key is consumed in both cases.
				if (panelVisible) {
					if (panelLocked) {
						playMenu.hidePageMenu();
					} else {
						playMenu.showPageMenu(1);
					}
				} 
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(panelVisible){
					playMenu.hideControls();
				}else{
					showChapterList();
				}
				return true;
			}
				
			
		} else if (state==3) {
			// In state 3 every key goes to the bookmark panel on screen, as in P2fPlayerActivity, and is
			// always consumed.
			settings.handleKeyDown(keyCode, event);
			return true;
		} else if (state==4) {
			if (keyCode == KeyEvent.KEYCODE_MENU){
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK){
				// Calls exitPlay if the content is not ordered and chargePos is positive;
				// otherwise it shuts down RequestManager and closes the player.
				if(!playerView.isOrdered && playerView.chargePos>0){
					playerView.exitPlay();
				}else{
					RequestManager.shutdown();
					finishPlay(false);
				}
				return true;
			}
		}else if(state==1){
			if (keyCode == KeyEvent.KEYCODE_BACK){
				finishPlay(false);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_SEARCH)
				return true;
		}
		
		
		// Keys that are not consumed above, and all keys in states not listed, go to the default
		// Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void stopPlayer() {
		if (playerView != null) {
			playerView.release();
		}
		
	}
	
	@Override
	public void finishPlay(boolean openBookshelf) {
		// skipNextResult is set before finish, so the next onChapterSelected call clears the flag
		// and returns without acting.
		closing = false;
		stopPlayer();
		// The bookshelf is reopened only if the caller asks for it and the app was started
		// directly into the player.
		if (openBookshelf&&isFirstStart) {
			Intent intent = new Intent(activity,BookshelfActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("contentId", activity.comicId);
			intent.putExtra("contentName", activity.contentName);
			activity.startActivity(intent);
		}
		skipNextResult = true;
		activity.finish();
	}
	
	@Override
	public void onChapterSelected(Object selected, int action, boolean isLocalChapter) {
		if(skipNextResult){
			skipNextResult = false;
			return;
		}
		if (selected instanceof AdjacentChapters) {
			AdjacentChapters chapters = (AdjacentChapters)selected;
			
			String chapterId = null, chapterName = null, chapterType = null;
			// action 2 and 3 read different fields; any other code, such as 4 from onPlayEvent,
			// leaves all three null.
			if (action == 2) {
				chapterId = chapters.prevCategoryId;
				chapterName = chapters.prevName;
				chapterType = chapters.prevChargeMode;
			}else if (action == 3) {
				chapterId = chapters.nextCategoryId;
				chapterName = chapters.nextName;
				chapterType = chapters.nextChargeMode;
			}
				
			// Chapter type "7" sends a login log when whitelistState is null. Any other type
			// clears a whitelistState that starts with "9".
			if("7".equals(chapterType)){
				if(AppConfig.whitelistState == null){
					ClientUtils.sendLoginLog(AppConfig.contentId, dataLoader, activity);
				}
			} else{
				if(AppConfig.whitelistState!=null && AppConfig.whitelistState.startsWith("9")){
					AppConfig.whitelistState = null;
				}
			}
			
			// On a first start the bookshelf is opened with the chosen chapter and no result is
			// set. Otherwise the chapter goes back as RESULT_OK (-1) under "categoryId".
			if(isFirstStart){
				Intent intent = new Intent(activity,BookshelfActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("contentId", comicId);
				intent.putExtra("contentName", contentName);
				intent.putExtra("chapterId", chapterId);
				intent.putExtra("chapterName", chapterName);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.putExtra("categoryId", chapterId);
				intent.putExtra("chapterName", chapterName);
				intent.putExtra("isLocalChapter", isLocalChapter);
				setResult(-1, intent);
			}
			
		}else if (selected instanceof TextTriple) {
			
			TextTriple paramPlayInfo = (TextTriple)selected;
			Intent intent = new Intent();
				String loginname = AppConfig.currentCatalogueId;
				String chaptercode = paramPlayInfo.code;
				// AppConfig.currentCatalogueId must be non-null here, because equals is called on
				// it. isLocalChapter is added only when it matches the chosen code.
				if(loginname.equals(chaptercode)){
					intent.putExtra("isLocalChapter", true);
				}
				intent.putExtra("pageNum",paramPlayInfo.detail);
				intent.putExtra("categoryId", paramPlayInfo.code);
				intent.putExtra("chapterName", paramPlayInfo.name);
				setResult(-1, intent);
		}else{
			// Any other selection returns RESULT_CANCELED (0). Every branch reaches the finish
			// call below.
			setResult(0);
		}
		
		finish();
		
	}
	
	@Override
	public void saveBookmark() {
		// Mode 2 store. addRecord returns -1 on failure, -2 for a duplicate and 1 on success; any
		// other code shows no toast.
		BookmarkStore db = new BookmarkStore(activity, 2);
		int result = db.addRecord(activity.contentId, activity.comicId, activity.contentName,
				activity.chapterId, activity.chapterName, activity.image,
				activity.link, String.valueOf(getPagePosition()));
		db.close();
		
		String resultTip = "";
		if (result == -1) {
			resultTip = "书签保存失败";
		} else if (result == -2) {
			resultTip = "重复书签";
		} else if (result == 1) {
			resultTip = "书签保存成功";
		}
		
		if (!TextUtils.isEmpty(resultTip))
			Toast.makeText(activity, resultTip, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * As in P2fPlayerActivity, which ReaderMenu and saveProgress follow, getPageCount() gives the
	 * page count and getPagePosition() the 0-based position.
	 */
	@Override
	public int getPageCount() {
		// Both getters return 0 until the view and its player exist, so saveProgress before
		// playback starts records page count 0 and position 0.
		return (playerView!=null)&&(playerView.player!=null) ? playerView.player.getPageCount() : 0;
	}
	
	@Override
	public int getPagePosition() {
		return (playerView!=null)&&(playerView.player!=null) ? playerView.player.getCurrentPage() : 0;
	}

	@Override
	public void seekToPage(int num) {
		// A num equal to the page count only pauses. Any other page first sends 101 while buffering,
		// then pauses and seeks. Needs a non-null player.
		if(this.playerView.player.getPageCount() == num){
			this.playerView.player.setPlaying(false);
		}else{
			if (playerView.buffering) {
				playerView.handler.sendEmptyMessage(101);
			}
			this.playerView.player.setPlaying(false);
			this.playerView.player.gotoPage(num);
		}
	}
	
	@Override
	public void closeWithResult() {
		// Passes true through setPlaying to the player's setPlaying; it does not set a result or
		// finish the activity.
		this.setPlaying(true);
	}
	
	@Override
	public void onPlayEvent(int action, String pageStr, String link, Object sender) {
		if (action==1) {
			activity.setContentView(activity.contentView);
			activity.state = 2;
			// Seeks unless both the saved page and the total are 0. Page "0" with total 0 does not
			// seek; page "12" with total 12 seeks, pauses and sends 0. A non-numeric pageStr
			// throws.
			if(0 != Integer.parseInt(pageStr) || this.playerView.player.getPageCount() != 0){
				this.playerView.player.gotoPage(Integer.parseInt(pageStr));//设置记忆点（播放进度）
				if(Integer.parseInt(pageStr) == this.playerView.player.getPageCount()){
					this.playerView.player.setPlaying(false);
					playerView.handler.sendEmptyMessage(0);
				}
			}
		} else if (action==2) {
			// Passes 4, so an AdjacentChapters result carries null chapter fields.
			activity.onChapterSelected(sender, 4, false);
		} else if (action==3) {
			// Event 3 pauses, shows the player layout and enters state 2; message 1 goes out only
			// while the view is buffering.
			playerView.player.setPlaying(false);
			activity.setContentView(activity.contentView);
			activity.state = 2;
			if (playerView.buffering) {
				playerView.handler.sendEmptyMessage(1);
			}
		}		
	}
	
	@Override
	public void setAutoPlay(boolean show) {
		// Shows or hides the page number the player draws, unlike setPlaying, which holds the page turn.
		this.playerView.player.state.setAutoPlay(show);
	}
	
	@Override
	public void setPlaying(boolean paused) {
		this.playerView.player.setPlaying(paused);
	}
	
	@Override
	public void showPage(int seconds) {
		this.playerView.player.setPlaying(false);
		this.playerView.player.pageTurn.setInterval(seconds);
	}
	
    
}
