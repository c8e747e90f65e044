package com.nordedex.bowling;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sound.SoundPlayer;

import com.nordedex.babes.MenuScreen;

/**
 * Game loop run as a state machine: 0 init, 1 logo, 2 build menu, 3 menu, 4 match, 5 exit.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	boolean running;
	Thread gameThread;
	boolean musicStarted;
	public int state = 0;
	boolean leftPressed = false;
	boolean rightPressed = false;
	int lastKeys = 0;
	private boolean wasHidden = false;

	
	protected GameScreen() {
		super(true); //キーイベントを抑制
		AppContext.canvas = this;
	}

	public final void stop() {
		this.running = false;
	}

	private void startThread() {
		//スレッド作成
		this.running = true;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	public final void start() {
		this.setFullScreenMode(true);
		this.startThread();
	}

	/**
	 * The soft keys are taken on release as one-shot flags, which the loop clears after handling
	 * them.
	 */
	protected final void keyReleased(int keyCode) {
		if (keyCode == -6) {
			this.leftPressed = true;
		}

		if (keyCode == -7) {
			this.rightPressed = true;
		}
	}


	public final void run() {
		Graphics g = null;
		Image logo = null;
		MenuScreen menu = null;
		
		while (this.running) {
			int currentKeys;
			// Music stops while the canvas is hidden and restarts once it is shown again, if the
			// menu had it started; a match keeps it stopped.
			if(this.isShown() == false){
				//一時停止状態へ移行
				this.wasHidden = true;
				SoundPlayer.stopMusic();
			}else {
				//復帰（開始状態へ移行）
				if(this.wasHidden == true){
					if (this.musicStarted) SoundPlayer.playMusic();
					this.wasHidden = false;
				}
			}

			currentKeys = this.getKeyStates();
			switch (this.state) {

				case 0: //初回のみ
					AppContext.graphics = g = this.getGraphics();
					// Clip matches the fixed 240x320 layout.
					g.setClip(0, 0, 240, 320);

					logo = loadImage("/Menu/logo.png");

					// Saved data is loaded before the game is built in state 2.
					SaveData.load();
					this.state = 1;
					break;

				case 1: //ロゴ表示へ移行
					g.drawImage(logo, 70, 100, Graphics.TOP | Graphics.LEFT);
					this.state = 2;
					this.flushGraphics();
					break;

				case 2: //ゲームを生成
					// The logo reference is dropped so the image can be collected before the game
					// allocates its resources.
					logo = null;
					menu = new MenuScreen(g);

					this.state = 3;
					break;

				case 3: //ゲーム更新
					if (this.leftPressed) {
						menu.handleSelect();

						this.leftPressed = false;
					} else if (this.rightPressed) {
						menu.handleActionKey();
						this.rightPressed = false;
					}

					menu.handleKeyState(currentKeys, this.lastKeys);
					if (this.musicStarted == false) {
						SoundPlayer.playMusic();
						this.musicStarted = true;
					}
					break;

				case 4:
					if (this.musicStarted) {
						SoundPlayer.stopMusic();
						this.musicStarted = false;
					}
					// Runs AppContext.game only while the canvas is visible and no right soft key
					// is pending; otherwise the pause menu is shown and key flags cleared.
					if ((this.rightPressed == false) && (this.isShown() == true)){
						AppContext.game.update(currentKeys, this.lastKeys);
					}else{
						menu.showPauseMenu();
						menu.returnToMenu();
						this.leftPressed = false;
						this.rightPressed = false;
					}
					break;

				case 5: //終了処理へ移行
					AppContext.midlet.exit();
					break;
				default :
					break;
			}


			// The previous key state lets update() detect newly pressed keys.
			this.lastKeys = currentKeys;
			System.gc();
			Thread.yield();
		}
	}

	/**
	 *画像読み込み
	 */
	private static Image loadImage(String path) {
		// Returns null when the image fails to load.
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

}
