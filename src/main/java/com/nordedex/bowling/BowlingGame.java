package com.nordedex.bowling;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import com.nordedex.bb.physics.Collision;
import com.nordedex.bb.struct.AlleyImages;
import com.nordedex.bb.struct.BabeImages;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sound.SoundPlayer;
import utility.BitmapFont;
import utility.FixedMath;

/**
 * Holds one match at a time: the constructor registers the instance as AppContext.game and start()
 * replaces it with a fresh one, so only the TournamentRecord passed in carries over from an
 * earlier match.
 */
public final class BowlingGame {

    /**
     * Current step of update(). Values used: 0 set up the record, 3 load assets, 5 intro, 28 rack
     * pins, 6 wait before the shot, 7 to 11 score view, 12 to 16 pin view, 17 to 22 aim and
     * meters, 23 to 25 throw animation, 26 launch, 27 roll, 29 count pins, 32 strike, 33 result,
     * 30 advance the turn, 4 camera pullback, 1 final score, 2 end.
     */
    private int state = 0;
    /**
     * Match settings shared with the menu and the save data: mode (the log messages label 0 as
     * practice, 1 and 2 as exhibition and tournament, 3 as challenge and 4 as tutorial), alley,
     * babe, ball and pin indexes for both sides, and difficulty. Set by start() and rewritten in
     * state 0.
     */
    private TournamentRecord record = null;
    /**
     * Board of the human player. scores holds pins down per ball slot (frame f uses slots 2f and
     * 2f+1, the tenth frame also slot 20), ids the per-frame totals and unlocked which totals are
     * final; -1 in scores or ids means not yet thrown or not yet scored. In challenge mode
     * selected is the round index instead.
     */
    PlayerState playerBoard = null;
    /**
     * Board of the opponent. In modes 0, 3 and 4 it is reset but never thrown on, because
     * playerTurn stays true there.
     */
    PlayerState aiBoard = null;
    /**
     * Alias of playerBoard or aiBoard, chosen by switchPlayer(). Every meter, scoring and rack
     * step reads and writes through it, so advanceTurn() and computeScores() must run before
     * switchPlayer() moves it to the other board.
     */
    PlayerState currentBoard = null;
    /**
     * Ball body, ten pin bodies, hop values for alley 2 and per-pin flags; created in state 3
     * after the boards and dropped in state 2.
     */
    private GameState physics = null;
    /**
     * Targets for the current AI ball, replaced in state 28 before each opponent shot; states 6
     * and 19 to 22 step the timer and meters until they match it.
     */
    private Viewport aiTurn = null;
    /**
     * Targets and view timers for the scripted tutorial ball; created in state 0 for mode 4 and
     * read only where record.mode is 4.
     */
    private Tuning tutorialTurn = null;
    /**
     * Screen Graphics taken from AppContext when the game is built; all 2D drawing and the 3D bind
     * go through it.
     */
    Graphics graphics;
    /**
     * 3D renderer, bound to graphics for each renderScene() call and released before the 2D
     * overlays are drawn.
     */
    Graphics3D renderer3D = new Graphics3D();
    /**
     * HUD images loaded by loadHudImages() in state 3: the scorecard background for
     * drawScoreBoard(), and the tray and small pin icon for drawPinTray().
     */
    Image scorecardImage = null;
    Image pinTrayImage = null;
    Image smallPinImage = null;
    /**
     * Set to -1 by the menu when it takes over from a paused match; the match reads its keys from
     * update() alone.
     */
    public int keyState = 0;
    /**
     * Millisecond counter. State 33 adds elapsed each frame and leaves after 6700 ms; state 25
     * adds one frame's time, and states 3, 6, 23, 29 and 33 reset it.
     */
    int idleTicks = 0;
    /**
     * Phase of the meter in states 20 to 22, advanced by elapsed time (halved for sway and spin)
     * and wrapped at the meter's period, 1333 or 3336; each confirm resets it to 0 for the next
     * meter.
     */
    int swingPhase = 0;
    /**
     * Time of the previous update() call; elapsed is the difference to now, so every timed step
     * depends on update() writing it first. State 3 sets it again after loading so the first timed
     * frame does not include the loading time.
     */
    long lastTime = 0L;
    long now = 0L;
    ModelSet scene = null;
    boolean playerTurn = true;
    /**
     * Initial physics.gravity at launch (-0.5, scaled by frictionScale). Alleys 0 and 1 never read
     * it; on alley 2 the first lane tick of the hop code clamps height to 0 and clears it, before
     * a hop sets gravity to pinSpinTilt.
     */
    int spinOffset = FixedMath.toFixed(-5) / 10;
    /**
     * Push applied to the ball's x velocity on every tick it is past a lane edge on alley 1:
     * adding -1 on the right edge and subtracting it on the left both push the ball back toward
     * the centre.
     */
    int ballSpin = FixedMath.toFixed(-1);
    /**
     * Divisor for a hop's starting lift on alley 2: lift is -velocity.y / 100, so a faster ball
     * hops higher.
     */
    int babeTilt = FixedMath.toFixed(100);
    /**
     * y position (-100) where the ball makes its first hop on alley 2.
     */
    int minDrift = FixedMath.toFixed(-100);
    /**
     * A moving pin whose x goes above 8 or below -8 bounces back: its x velocity flips, it is
     * tipped over and its tilt is set to 90.
     */
    int maxDrift = FixedMath.toFixed(8);
    int minEdgeX = FixedMath.toFixed(-8);
    /**
     * x beyond which the ball leaves the lane: into the gutter on alleys 0 and 2, up the side on
     * alley 1. laneLeftEdge is -10; laneRightEdge is also used to measure the climb height on both
     * sides of alley 1.
     */
    int laneRightEdge = FixedMath.toFixed(10);
    /**
     * x where a ball in the gutter is held (10.5 on the right, -10.5 on the left), just outside
     * the lane edge, so the edge test catches it again on every later tick and it stays in the
     * gutter.
     */
    int rightGutterX = FixedMath.toFixed(105) / 10;
    int leftGutterX = FixedMath.toFixed(-105) / 10;
    /**
     * 5.0 in fixed point; it is copied to frictionScale and read nowhere else.
     */
    int sideSpeed = FixedMath.toFixed(5);
    int laneLeftEdge = FixedMath.toFixed(-10);
    /**
     * Gravity during an alley 2 hop: lift drops by 0.1 each tick until height is back to 0.
     */
    int pinSpinTilt = FixedMath.toFixed(-1) / 10;
    /**
     * y (-250) of the second alley 2 hop and of the one-time slowdown that divides the ball's
     * speed and curve back by frictionScale.
     */
    int pinFallLimit = FixedMath.toFixed(-250);
    /**
     * Factor (0.95) a moving pin's velocity is multiplied by each tick, so its speed falls to
     * about 60% after 10 ticks.
     */
    int pinDamping = FixedMath.toFixed(95) / 100;
    /**
     * Pin movement and collisions run only while the ball is past y -280.
     */
    int pinSettleLimit = FixedMath.toFixed(-280);
    /**
     * The shot ends (state 29) on the first tick that starts with the ball past y -350.
     */
    int ballStopLimit = FixedMath.toFixed(-350);
    /**
     * Past y -310 the rolling ball is hidden while the pins keep moving until ballStopLimit.
     */
    int ballRollLimit = FixedMath.toFixed(-310);
    /**
     * True from launch until the ball first passes pinFallLimit; it limits the slowdown to once
     * per shot.
     */
    boolean ballInMotion = false;
    /**
     * Speed-up before the pins: state 26 multiplies ball velocity, curve and gravity by it, and
     * state 27 divides velocity and curve back at pinFallLimit. Example with power 4.5: forward
     * speed -(2 + 4.5) = -6.5 becomes -32.5 per tick, so the ball covers the first 250 units in 8
     * ticks and then rolls through the pins at -6.5.
     */
    int frictionScale = sideSpeed;
    /**
     * Each row is one prepared AI shot: side offset, aim sway, power and spin, copied in that
     * order into Viewport.offset, sway, power and spin by initTurn(). Rows come in groups of
     * three per skill tier, so the table needs 3 * (highest tier + 1) rows; tier 10 uses rows 30
     * to 32 and row 33 is never chosen.
     */
    private static float[][] shotTable = {
        {8.0F, -0.046246246F, 3.0105104F, -0.000594F},
        {0.0F, -0.14654656F, 4.5907044F, -0.0019219221F},
        {8.0F, -0.046246246F, 3.0105104F, -0.000594F},
        {-3.0F, 0.008408404F, 4.635682F, 3.0030253e-05F},
        {-6.0F, 0.012012005F, 0.4437781F, -0.001885886F},
        {-2.5F, 0.021021033F, 4.5907044F, 0.0001261263F},
        {-4.0F, 0.085885905F, 0.25787106F, -0.00033633638F},
        {-5.0F, 0.03963962F, 4.0749626F, 7.807827e-05F},
        {0.0F, 0.12252255F, 4.5907044F, -0.00087087095F},
        {7.0F, -0.010810805F, 0.023988007F, 0.00076276256F},
        {-3.0F, 0.12252255F, 2.173913F, -0.00082882884F},
        {3.0F, 0.007807827F, 2.221889F, -0.00024624635F},
        {2.0F, -0.0018018008F, 4.6386805F, 3.0030253e-05F},
        {-4.5F, 0.1F, 4.5F, 0.001F},
        {-4.5F, 0.1F, 4.5F, 0.001F},
        {-5.0F, 0.10030031F, 0.3958021F, -0.0015195196F},
        {-3.0F, 0.044444468F, 4.731634F, 7.807827e-05F},
        {-4.5F, 0.1F, 4.5F, 0.001F},
        {8.0F, -0.029429436F, 0.7357359F, 0.0F},
        {-5.5F, 0.062462475F, 0.68065965F, -0.0011171172F},
        {0.0F, 0.016816808F, 0.25787106F, 0.00016816807F},
        {0.0F, -0.028828835F, 0.3508246F, 7.807827e-05F},
        {-7.0F, 0.03543544F, 2.365817F, 0.0012252255F},
        {-1.5F, -0.0060060024F, 2.8815591F, -0.00020420433F},
        {0.0F, 0.022222234F, 0.3958021F, 0.0002162161F},
        {-2.5F, 0.03183184F, 0.20989506F, 0.0002162161F},
        {-5.5F, 0.044444468F, 0.3508246F, 0.00016816807F},
        {0.0F, -0.0060060024F, 2.317841F, 0.00030630638F},
        {-3.0F, 0.016816808F, 0.20989506F, -6.0060065e-06F},
        {-7.5F, 0.053453445F, 0.30584708F, -0.00015615606F},
        {0.0F, 0.007807827F, 0.5847076F, -0.00015615606F},
        {0.0F, 0.007807827F, 0.4437781F, -6.006003e-05F},
        {0.0F, 0.012012005F, 0.5847076F, -6.006003e-05F},
        {3.0F, -0.03363364F, 0.3988006F, -0.00037237236F}
    };
    /**
     * Frames counted by renderScene(); in debug mode the count for the last full second is copied
     * to fps and shown by flushFrame().
     */
    int fps = 0;
    int frameCount = 0;
    long fpsTimer = System.currentTimeMillis();
    /**
     * Outline drawn by flushFrame() in debug mode; state 0 resets it to 176 x 208 at the origin.
     */
    int hudX = 0;
    int hudY = 0;
    int hudWidth = 176;
    int hudHeight = 208;
    /**
     * Tutorial hint pairs chosen by drawHint(): pin view, score view, start shot, aiming, and end
     * of tutorial.
     */
    private static final String[] viewPinsHint = {
        "PRESS 9", "TO VIEW PINS"
    };
    private static final String[] viewScoreHint = {
        "PRESS 7", "TO VIEW SCORE"
    };
    private static final String[] startShotHint = {
        "PRESS 5", "TO START SHOT"
    };
    private static final String[] selectionHint = {
        "USE 4/5/6 KEYS", "FOR SELECTION"
    };
    private static final String[] tutorialEndHint = {
        "END OF TUTORIAL", "THANK YOU"
    };
    /**
     * Hint text drawn by drawHint(). Only states 6, 19 and 26 change it, so the aiming hint from
     * state 19 stays up through the meters and the throw until the launch clears it.
     */
    String hintTop = null;
    String hintBottom = null;
    /**
     * Ball-to-pin contact values for pinsOverlap(): dx and dy at most 4, squared distance at most
     * 10.
     */
    private static final int pinTouchX = FixedMath.fromFloat(4.0F);
    private static final int pinTouchRadius = FixedMath.fromFloat(10.0F);
    /**
     * Pin-to-pin contact values for pinsNear(): dx and dy at most 2.4, squared distance at most
     * 1.5.
     */
    private static final int ballTouchRadius = FixedMath.fromFloat(1.5F);
    private static final int ballTouchX = FixedMath.fromFloat(2.4F);

    /**
     * Registers itself first so code reaching the game through AppContext sees this instance;
     * record stays null until start() sets it.
     */
    public BowlingGame() {
        AppContext.game = this;
        this.graphics = AppContext.graphics;
    }

    /**
     * Builds a fresh game, hands it the record and puts it in state 0, so the next update()
     * prepares the record and shows the loading screen.
     */
    public static void start(TournamentRecord record) {
        AppContext.game = new BowlingGame();
        AppContext.game.record = record;
        AppContext.game.state = 0;
    }

    /**
     * Marks every ball slot and frame total as -1 and every frame as not final, then puts the
     * board at slot 0, not done, stage 1. unlocked is cleared over ids.length, so it needs at
     * least as many entries as ids.
     */
    private static void resetBoard(PlayerState board) {
        for (int idx = 0; idx < board.scores.length; idx++) {
            board.scores[idx] = -1;
        }
        for (int idx = 0; idx < board.ids.length; idx++) {
            board.ids[idx] = -1;
            board.unlocked[idx] = false;
        }
        board.selected = 0;
        board.done = false;
        board.stage = 1;
    }

    /**
     * Requests a collection and pauses 100 ms before each asset load in state 3, so memory from
     * the previous step can be reclaimed before the next model or texture is created; an
     * interrupted sleep is only printed.
     */
    private static void collectGarbage() {
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disposes each figure and texture held in scene and clears the field, skipping any that is
     * already null, for example after a failed load. scene itself must not be null. Action tables
     * and HUD images are not touched here.
     */
    public final void freeResources() {
        System.out.println("Free res");
        if (this.scene.alleyFigure != null) {
            this.scene.alleyFigure.dispose();
            this.scene.alleyFigure = null;
        }
        if (this.scene.arrowFigure != null) {
            this.scene.arrowFigure.dispose();
            this.scene.arrowFigure = null;
        }
        if (this.scene.heldBallFigure != null) {
            this.scene.heldBallFigure.dispose();
            this.scene.heldBallFigure = null;
        }
        if (this.scene.babeFigure != null) {
            this.scene.babeFigure.dispose();
            this.scene.babeFigure = null;
        }
        if (this.scene.pinFigure != null) {
            this.scene.pinFigure.dispose();
            this.scene.pinFigure = null;
        }
        if (this.scene.ballFigure != null) {
            this.scene.ballFigure.dispose();
            this.scene.ballFigure = null;
        }
        if (this.scene.alleyTexture != null) {
            this.scene.alleyTexture.dispose();
            this.scene.alleyTexture = null;
        }
        if (this.scene.babeTexture != null) {
            this.scene.babeTexture.dispose();
            this.scene.babeTexture = null;
        }
        if (this.scene.aiBabeTexture != null) {
            this.scene.aiBabeTexture.dispose();
            this.scene.aiBabeTexture = null;
        }
        if (this.scene.ballTexture != null) {
            this.scene.ballTexture.dispose();
            this.scene.ballTexture = null;
        }
        if (this.scene.pinTexture != null) {
            this.scene.pinTexture.dispose();
            this.scene.pinTexture = null;
        }
        if (this.scene.skyTexture != null) {
            this.scene.skyTexture.dispose();
            this.scene.skyTexture = null;
        }
    }

    /**
     * Runs one frame of the match. keys and prevKeys are GameCanvas key-state bitmasks for this
     * frame and the one before; FIRE, GAME_A and GAME_B become one-frame release events, while
     * LEFT and RIGHT in state 19 are read as held. Some states only set camera values and move on,
     * drawing nothing that frame.
     */
    public final void update(int keys, int prevKeys) {
        now = System.currentTimeMillis();
        // Milliseconds since the previous call; the first call after construction measures from 0,
        // but state 0 does not use it.
        int elapsed = (int) (now - lastTime);
        lastTime = now;
        // keys count as pressed on release
        int fireKey = ((prevKeys & GameCanvas.FIRE_PRESSED) != 0
            && (keys & GameCanvas.FIRE_PRESSED) == 0) ? 1 : 0;
        // Example: GAME_A down in the previous frame and up in this one gives gameAKey 1 for this
        // frame only; held in both frames it gives 0.
        int gameAKey = ((prevKeys & GameCanvas.GAME_A_PRESSED) != 0
            && (keys & GameCanvas.GAME_A_PRESSED) == 0) ? 1 : 0;
        int gameBKey = ((prevKeys & GameCanvas.GAME_B_PRESSED) != 0
            && (keys & GameCanvas.GAME_B_PRESSED) == 0) ? 1 : 0;
        BitmapFont font = AppContext.font;
        switch (state) {
            case 0:
                // Runs once per match or tournament round: fills in the record for the mode, draws
                // the loading screen and moves to state 3, so the loading itself happens on the
                // next call, after this screen has been flushed.
                System.out.println("GAME_START");
                state = 3;
                graphics.drawImage(AppContext.menu.menuBackground, 0, 0, 20);
                font.setGlyphSet(AppContext.fontB3);
                font.drawCentered("LOADING...", graphics, 40);
                switch (record.mode) {
                    // Exhibition: the opponent gets a random babe, ball and pin set, each drawn
                    // again until it differs from the player's pick.
                    case 1: {
                        Random random = new Random();
                        int nextInt;
                        while ((nextInt = random.nextInt(5)) == record.babeIndex) {
                        }
                        record.aiBabeIndex = nextInt;
                        int nextInt1;
                        while ((nextInt1 = random.nextInt(5)) == record.ballIndex) {
                        }
                        record.aiBallIndex = nextInt1;
                        int nextInt2;
                        while ((nextInt2 = random.nextInt(8)) == record.pinIndex) {
                        }
                        record.aiPinIndex = nextInt2;
                        // Fixed difficulty 1, so exhibition opponents draw from skill tiers 4 to
                        // 10 in initTurn().
                        record.difficulty = 1;
                        break;
                    }
                    case 2: {
                        // A saved tournament restores the record as it was. Otherwise this is the
                        // next round: the alley moves on to the next of the three and the opponent
                        // index up by one, skipping the player's own babe.
                        if (SaveData.tournamentExists()) {
                            SaveData.loadTournament(record);
                            break;
                        }
                        record.alleyIndex = (record.alleyIndex + 1) % 3;
                        record.aiBabeIndex++;
                        if (record.aiBabeIndex == record.babeIndex) {
                            record.aiBabeIndex++;
                        }
                        // The opponent's ball and pin set are drawn again each round, avoiding the
                        // player's.
                        Random random = new Random();
                        int nextInt;
                        while ((nextInt = random.nextInt(5)) == record.ballIndex) {
                        }
                        record.aiBallIndex = nextInt;
                        int nextInt1;
                        while ((nextInt1 = random.nextInt(8)) == record.pinIndex) {
                        }
                        record.aiPinIndex = nextInt1;
                        break;
                    }
                    // Tutorial: the player's look is random and the opponent indexes are -1, which
                    // makes loadBabes() skip the AI texture and this loading screen skip the V/S
                    // panel.
                    case 4: {
                        Random random = new Random();
                        record.alleyIndex = random.nextInt(3);
                        record.babeIndex = random.nextInt(5);
                        record.pinIndex = random.nextInt(8);
                        record.ballIndex = random.nextInt(5);
                        record.aiBabeIndex = -1;
                        record.aiPinIndex = -1;
                        record.aiBallIndex = -1;
                        tutorialTurn = new Tuning();
                        break;
                    }
                    // Modes 0 and 3 use the record as it was passed in.
                    default:
                        break;
                }
                // Anchor 20 is TOP | LEFT. The preview of the chosen alley is always drawn; the
                // two portraits only when there is an opponent.
                graphics.drawImage(AlleyImages.getImage(record.alleyIndex), 38, 100, 20);
                if (record.aiBabeIndex != -1) {
                    // Crops a 52 x 64 region at (14, 7) of each portrait, drawn untransformed: the
                    // player at (45, 70) and the opponent at (140, 150), each outlined in white.
                    graphics.drawRegion(BabeImages.getImage(record.babeIndex), 14, 7, 52, 64, 0, 45, 70, 20);
                    graphics.drawRegion(BabeImages.getImage(record.aiBabeIndex), 14, 7, 52, 64, 0, 140, 150, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRect(45, 70, 52, 64);
                    graphics.drawRect(140, 150, 52, 64);
                    font.drawCentered("V/S", graphics, 140);
                }
                // Puts the debug outline back to the full 176 x 208 area.
                hudX = 0;
                hudY = 0;
                hudWidth = 176;
                hudHeight = 208;
                flushFrame();
                break;
            case 1:                
                // Final score screen reached after the state 4 pullback: the prompt switches glyph
                // set every 500 ms of wall clock, and a FIRE release moves to state 2.
                System.out.println("GAME_END_SHOW_SCORE");                
                renderScene(false);
                drawScoreBoard();
                BitmapFont blinkFont;
                int glyphSet;
                if (now % 1000L < 500L) {
                    blinkFont = font;
                    glyphSet = AppContext.fontB3;
                } else {
                    blinkFont = font;
                    glyphSet = AppContext.fontB2;
                }               
                blinkFont.setGlyphSet(glyphSet);
                font.drawCentered("PRESS 5", this.graphics, 140);
                font.drawCentered("TO CONTINUE", this.graphics, 170);
                flushFrame();               
                if (fireKey != 0) {                    
                    this.state = 2;                   
                }               
                break;
            case 2:                
                // Ends the match: totals the frame scores, shows the mode's result screen, then
                // releases the models and boards in every case, including a tournament round that
                // goes back to state 0 and reloads everything in state 3.
                System.out.println("GAME_END");                
                switch (record.mode) {
                    case 0: {
                        int playerScore = 0;
                        for (int idx = 0; idx < playerBoard.ids.length; ++idx) {
                            playerScore += playerBoard.ids[idx];
                        }                        
                        AppContext.menu.showPracticeScore(playerScore);
                        AppContext.menu.returnToMenu();
                        break;
                    }
                    case 1: {
                        int playerScore = 0;
                        int aiScore2 = 0;                        
                        for (int idx = 0; idx < playerBoard.ids.length; ++idx) {
                            playerScore += playerBoard.ids[idx];
                            aiScore2 += aiBoard.ids[idx];
                        }                        
                        // A tie counts as a win for the player.
                        if (playerScore >= aiScore2) {
                            AppContext.menu.showWinScreen();
                        } else {
                            AppContext.menu.showLossScreen();                            
                        }                       
                        AppContext.menu.returnToMenu();
                        break;
                    }
                    case 2: {
                        int playerScore = 0;
                        int aiScore = 0;                        
                        for (int idx = 0; idx < playerBoard.ids.length; ++idx) {
                            playerScore += playerBoard.ids[idx];
                            aiScore += aiBoard.ids[idx];
                        }                        
                        if (playerScore >= aiScore) {                           
                            // Same next-opponent rule as state 0: one index up, skipping the
                            // player's babe. Example: player babe 4 and last opponent 3 give 5,
                            // past the last index 4, so the cup screen is shown.
                            int nextBabe = record.aiBabeIndex + 1;
                            if (nextBabe == record.babeIndex) {
                                nextBabe++;
                            }
                            if (nextBabe > 4) {
                                AppContext.menu.showCupScreen();
                                AppContext.menu.returnToMenu();
                            } else {
                                // next opponent of the tournament
                                this.state = 0;                              
                            }
                        } else {                            
                            AppContext.menu.showTournamentLostScreen();
                            AppContext.menu.returnToMenu();                            
                        }                        
                        break;
                    }
                    case 3:
                        AppContext.menu.showAllLevelsPassed();
                        AppContext.menu.returnToMenu();
                        break;
                    default:
                        break;
                }                
                // Frees models and textures on every path out of state 2; the boards and physics
                // are dropped as well.
                freeResources();
                this.scene = null;
                this.playerBoard = null;
                this.aiBoard = null;
                this.physics = null;
                System.gc();                
                return;
            // Loads all assets in a fixed order. loadAlley() must run first because it creates the
            // camera, layouts and transforms the later steps and switchPlayer() use. loadBalls()
            // must run before loadBabes(), which gives the held ball figure ballTexture.
            case 3:                
                System.out.println("FRAME_START");                
                // Each match or round loads into a new ModelSet.
                this.scene = new ModelSet();               
                if (AppContext.debugMode) {
                    graphics.setColor(0x00FF00);
                    graphics.drawString("Loading Alley...",0,0,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                collectGarbage();               
                loadAlley(this.scene, record.alleyIndex);                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Alley...Done",0,0,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading HUD...",0,10,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }                
                collectGarbage();                
                loadPowerFigures(this.scene);                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading HUD...Done",0,10,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Ball...",0,20,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                collectGarbage();               
                loadBalls(this.scene, record.ballIndex);                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Ball...Done",0,20,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Babes...",0,30,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                collectGarbage();              
                loadBabes(this.scene, record.babeIndex, record.aiBabeIndex);               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Babes...Done",0,30,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Pins...",0,40,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                collectGarbage();
                System.out.println("Load Babe Exception Catch2");               
                loadPins(this.scene, record.pinIndex);                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Pins...Done",0,40,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }               
                idleTicks = 0;                
                // The boards are reset before switchPlayer() reads their selected slots, and
                // scene.babeTexture to pinTexture must already be loaded because switchPlayer() applies
                // them.
                this.playerBoard = new PlayerState();                
                this.aiBoard = new PlayerState();                
                this.currentBoard = playerBoard;                
                resetBoard(playerBoard);
                resetBoard(aiBoard);               
                switchPlayer();                
                this.playerTurn = true;                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading 2D...",0,50,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
               
                loadHudImages();
                System.out.println("Load 2d Loaded");                
                if (AppContext.debugMode) {
                    graphics.drawString("Loading 2D...Done",0,50,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
               
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Physics...",0,60,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
              
                // Created after switchPlayer(), which does not use physics; setPinStanding() in
                // state 28 and the roll states read its bodies.
                this.physics = new GameState();
                System.out.println("Load Physics Loaded");             
                if (AppContext.debugMode) {
                    graphics.drawString("Loading Physics...Done",0,60,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
              
                // Challenge starts at round record.startFrame.
                if (record.mode == 3) {
                    currentBoard.selected = record.startFrame;
                } else if (record.mode == 4) {
                    currentBoard.selected = 4;
                    currentBoard.scores[0] = 4;
                    currentBoard.scores[1] = 3;
                    currentBoard.scores[2] = 5;
                    currentBoard.scores[3] = 1;
                    this.hintTop = null;
                    this.hintBottom = null;
                    computeScores();
                }
                
                System.out.println("b4 game state change");                
                // Hands over to the intro; lastTime is taken here so the next frame's elapsed
                // starts after the loading.
                state = 5;
                lastTime = System.currentTimeMillis();                
                System.out.println("AlleyIntro Start");                
                if (AppContext.debugMode) {
                    graphics.drawString("AlleyIntro Start",0,60,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }
                break;
            case 4:              
                // Pullback after the last ball. From resetCamera()'s eye (100, -690, 300), 17
                // steps of (-6, +48, +12) reach (-2, 126, 504); the eye then snaps to (-6, 160,
                // 500) and the final score screen (state 1) follows.
                System.out.println("FRAME_END" );                
                if (scene.camStep <= 16) {
                    scene.eyeX -= 6;
                    scene.eyeZ += 12;
                    scene.eyeY += 48;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY,
                            scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    scene.camStep += 1;
                } else {
                    scene.eyeX = -6;
                    scene.eyeZ = 500;
                    scene.eyeY = 160;
                    scene.center = new Vector3D(scene.centerX, scene.centerY,
                            scene.centerZ);
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY,
                            scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    state = 1;
                    scene.camStep = 0;
                }
                renderScene(false);
                flushFrame();
                break;
            // Intro: the eye rises 10 units a frame while the babe animation advances 0x30000 a
            // frame; after 81 frames posture passes 0xF20000 and state 28 sets up the first rack.
            case 5:
                if (AppContext.debugMode) {
                    graphics.drawString("AlleyIntro Start",0,60,Graphics.TOP|Graphics.LEFT);
                    flushFrame();
                }            
                scene.eyeY += 10;
                scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                scene.camera.lookAt(scene.eye, scene.center, scene.up);               
                scene.posture += 0x30000;               
                if (scene.posture > 0xF20000) {
                    scene.posture = 0;
                    System.out.println("Change Game State frm alley intro to player shot start");                   
                    state = 28;
                }
                
                scene.babeFigure.setPosture(scene.babeMotion, 0, scene.posture);               
                renderScene(false);
                flushFrame();
                
                break;
            // Waiting before the shot, with the idle animation looping. The player can open the
            // score view (GAME_A, not in the challenge), the pin view (GAME_B), or start the shot
            // (FIRE). The AI waits until timer, counted up from elapsed, reaches delay.
            case 6: 
                // Idle loop: posture runs from 0 to 0xF20000 one 0x10000 step per frame, then
                // starts over.
                scene.posture += 0x10000;                               
                if (scene.posture > 0xF20000) {
                    scene.posture = 0;
                }               
                scene.babeFigure.setPosture(scene.babeMotion, 0, scene.posture);               
                if (record.mode != 4) {
                    if (playerTurn) {
                        // GAME_A opens the score view, GAME_B the pin view, FIRE starts the shot;
                        // only one takes effect per frame, in that order.
                        if (gameAKey != 0 && record.mode != 3) {
                            state = 7;
                        } else if (gameBKey != 0) {
                            state = 12;
                        } else if (fireKey != 0) {
                            System.out.println(" Change State frm player Babe THinking to player shot entry");                            
                            state = 17;
                            idleTicks = 0;
                        }
                    } else if (aiTurn.timer >= aiTurn.delay) {
                        System.out.println(" Change State frm player ai Babe THinking to player shot entry");                       
                        state = 17;
                    } else {
                        aiTurn.timer += elapsed;
                    }
                } else {                   
                    // The tutorial presses the keys for the player. After each delay it shows
                    // the pin view first, then the score view, then starts the shot. Once past
                    // ball slot 4 it ends the tutorial by committing the results.
                    if (tutorialTurn.timer >= tutorialTurn.delay) {
                        // pinsViewTime and scoreViewTime stay 0 until their view has run (states
                        // 14 and 9 add to them), so each view is shown once per ball; both are
                        // cleared again when the shot starts or the tutorial ends.
                        if (tutorialTurn.pinsViewTime == 0) {
                            state = 12;
                        } else if (tutorialTurn.scoreViewTime == 0) {
                            state = 7;
                        } else {
                            if (currentBoard.selected == 4) {
                                state = 17;
                                System.out.println(" Change State frm player Babe THinking to player shot entry");
                            } else {                           
                                AppContext.menu.goToMainMenu();
                                AppContext.menu.returnToMenu();
                            }
                            tutorialTurn.pinsViewTime = 0;
                            tutorialTurn.scoreViewTime = 0;
                        }
                        tutorialTurn.timer = 0;
                    } else {
                        tutorialTurn.timer += elapsed;
                    }
                }
                renderScene(true);
                flushFrame();                
                break;
            // Score view start: eye at (100, -690, 300) looking at (0, 0x1000, 0); state 8 then
            // pulls the camera back.
            case 7:
                state = 8;
                scene.eyeX = 100;
                scene.eyeZ = 300;
                scene.eyeY = -690;
                scene.centerX = 0;
                scene.centerZ = 0;
                scene.centerY = 0x1000;                
                scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);
                scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                scene.camera.lookAt(scene.eye, scene.center, scene.up);
                scene.camStep = 0;
                break;
            case 8:
                // Same 17-step pullback as state 4, ending in the scoreboard of state 9.
                if (scene.camStep <= 16) {
                    scene.eyeX -= 6;
                    scene.eyeZ += 12;
                    scene.eyeY += 48;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY,scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    scene.camStep += 1;
                } else {
                    scene.eyeX = -6;
                    scene.eyeZ = 500;
                    scene.eyeY = 160;
                    scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);                  
                    state = 9;
                    scene.camStep = 0;
                }                
                renderScene(false);
                flushFrame();
                break;
                
            // The scoreboard stays up until GAME_A is released again; the tutorial waits
            // scoreViewDuration ms instead.
            case 9:               
                if (record.mode != 4) {
                    if (gameAKey != 0) {
                        state = 10; 
                    }
                } else if (tutorialTurn.scoreViewTime >= tutorialTurn.scoreViewDuration) {
                    state = 10;                    
                } else {                    
                    tutorialTurn.scoreViewTime += elapsed;                    
                }               
                renderScene(false);
                drawScoreBoard();
                flushFrame();               
                break;
            // Reverses the pullback: 17 steps of (+6, -48, -12) from (-6, 160, 500) reach (96,
            // -656, 296); the eye then snaps back to (100, -690, 300) and state 11 returns to
            // waiting.
            case 10:                                
                if (scene.camStep <= 16) {
                    scene.eyeX += 6;
                    scene.eyeZ -= 12;
                    scene.eyeY -= 48;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    scene.camStep += 1;
                } else {
                    scene.eyeX = 100;
                    scene.eyeZ = 300;
                    scene.eyeY = -690;
                    scene.center = new Vector3D(scene.centerX, scene.centerY,scene.centerZ);
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);                
                    state = 11;
                    scene.camStep = 0;
                }
                renderScene(false);
                flushFrame();
                break;
            case 11:                
                state=6;
                break;
            // Pin view start: only the eye values change here; state 13 applies them with lookAt
            // on its first step.
            case 12:                
                scene.eyeX = 100;
                scene.eyeZ = 300;
                scene.eyeY = -700;               
                state = 13;
                break;
            // 30 steps of (-3, +100, -5) take the eye from (100, -700, 300) to (10, 2300, 150); it
            // then snaps to (0, 2200, 150) over the pins, and renderScene(true) adds the pin tray.
            case 13:
                if (scene.camStep <= 29) {
                    scene.eyeX -= 3;
                    scene.eyeZ -= 5;
                    scene.eyeY += 100;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY,
                            scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    scene.camStep += 1;
                } else {
                    scene.eyeX = 0;
                    scene.eyeZ = 150;
                    scene.eyeY = 2200;
                    scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center,scene.up);
                    
                    state = 14;
                    scene.camStep = 0;
                }                
                renderScene(true);
                flushFrame();
                break;
            // The pin view stays until GAME_B is released again; the tutorial waits
            // pinsViewDuration ms instead.
            case 14:                
                if (record.mode != 4) {
                    if (gameBKey != 0) {
                        state = 15;
                    }
                } else if (tutorialTurn.pinsViewTime >= tutorialTurn.pinsViewDuration) {
                    state = 15;                   
                } else {
                    tutorialTurn.pinsViewTime += elapsed;
                }
                
                renderScene(true);
                flushFrame();               
                break;
            // 30 steps of (+3, -100, +5) from (0, 2200, 150) end at (90, -800, 300); the eye then
            // snaps to the overview (100, -690, 300) and state 16 returns to waiting.
            case 15:                                
                if (scene.camStep <= 29) {
                    scene.eyeX += 3;
                    scene.eyeZ += 5;
                    scene.eyeY -= 100;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    scene.camStep += 1;
                } else {
                    scene.eyeX = 100;
                    scene.eyeZ = 300;
                    scene.eyeY = -690;                   
                    scene.center = new Vector3D(scene.centerX, scene.centerY,scene.centerZ);
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);                 
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    state = 16;
                    scene.camStep = 0;
                }
                
                renderScene(true);
                flushFrame();                
                break;
            case 16:                
                state=6;              
                break;
            case 17:
               
                System.out.println("PLayer SHot Entry");                
                // Shot entry: eye at (0, 0, 150); state 18 raises it 40 units a frame up to 2200,
                // which takes 55 frames, and then shows the aiming arrow.
                scene.eyeX = 0;
                scene.eyeZ = 150;
                scene.eyeY = 0;                               
                state = 18;
                System.out.println(" Change State frm player shot entry to player shot in");
                break;
            case 18:                
                if (scene.eyeY < 2200) {                   
                    scene.eyeY += 40;
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                } else {
                    // The arrow is drawn from here until the throw in state 23, placed at scene's
                    // current offset and shown at frame 0 of the aim animation.
                    scene.arrowVisible = true;                   
                    System.out.println(" Change State frm player shot in to player shot left right");                   
                    state = 19;
                    scene.arrowTrans.setIdentity();                   
                    scene.arrowTrans = translateTrans(scene.arrowTrans,scene.offsetX, scene.offsetY, scene.offsetZ);                   
                    scene.spinAngle = 0;
                    swingPhase = 0;
                    scene.arrowFigure.setPosture(scene.arrowDir, 0,
                            scene.spinAngle);                   
                    System.out.println("Leaving PLayer SHot IN");
                }                
                renderScene(true);
                flushFrame();               
                break;
            case 19:
                
                if (record.mode != 4) {
                    if (!playerTurn) {
                        // The AI and tutorial walk posX toward their target in 0.5 steps, moving
                        // the arrow 2 units each step. shift is the sign of the target: for -2.5,
                        // (int) -2.5 is -2 and (int) 2.5 is 2, giving -1. posX is reset to 0 after
                        // every shot in state 29 and each table offset is a multiple of 0.5, so
                        // the walk lands on the target; a target of 0 matches at once.
                        if (aiTurn.offset != currentBoard.posX) {
                            int shift = (int) aiTurn.offset / (int) Math.abs(aiTurn.offset);
                            scene.offsetX += shift * 2;
                            scene.arrowTrans.setIdentity();                           
                            scene.arrowTrans = translateTrans(scene.arrowTrans, scene.offsetX, scene.offsetY, scene.offsetZ);                           
                            scene.arrowFigure.setPosture(scene.arrowDir, 0, 0);                           
                            currentBoard.posX += shift * 0.5F;
                        } else {
                            System.out.println("Player SHot LEft Right to PLAYER_SHOT_ROTATION");                           
                            state = 20;
                        }
                    } else {
                        // Human aiming: while LEFT or RIGHT is held, posX moves 0.5 and the arrow
                        // 2 units per frame, up to 8 either side (6 on alley 1). The limit is
                        // checked before the step, so posX stops on the limit, for example 16
                        // frames of LEFT from 0 reach -8. A FIRE release confirms.
                        int sideLimit = 8;
                        if (record.alleyIndex == 1) {
                            sideLimit = 6;
                        }
                        if ((keys & GameCanvas.LEFT_PRESSED) != 0 && currentBoard.posX > -sideLimit) {                           
                            scene.offsetX -= 2;
                            scene.arrowTrans.setIdentity();                           
                            scene.arrowTrans = translateTrans(scene.arrowTrans, scene.offsetX, scene.offsetY, scene.offsetZ);
                            
                            scene.arrowFigure.setPosture(scene.arrowDir, 0, 0);                          
                            currentBoard.posX -= 0.5F;                            
                        } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && currentBoard.posX < sideLimit) {                           
                            scene.offsetX += 2;
                            scene.arrowTrans.setIdentity();
                            scene.arrowTrans = translateTrans(scene.arrowTrans, scene.offsetX, scene.offsetY, scene.offsetZ);
                            scene.arrowFigure.setPosture(scene.arrowDir, 0, 0);                           
                            currentBoard.posX += 0.5F;                            
                        } else if (fireKey != 0) {                          
                            System.out.println("Player SHot LEft Right to PLAYER_SHOT_ROTATION");                          
                            state = 20;
                        }
                    }
                } else {                    
                    if (tutorialTurn.offset != currentBoard.posX) {
                        int shift = (int) tutorialTurn.offset / (int) Math.abs(tutorialTurn.offset);
                        scene.offsetX += shift * 2;                       
                        scene.arrowTrans.setIdentity();                        
                        scene.arrowTrans = translateTrans(scene.arrowTrans, scene.offsetX, scene.offsetY, scene.offsetZ);
                        scene.arrowFigure.setPosture(scene.arrowDir, 0, 0);                       
                        currentBoard.posX += shift * 0.5F;                        
                    } else {                       
                        System.out.println("Player SHot LEft Right to PLAYER_SHOT_ROTATION");
                        state = 20;
                    }
                }                
                renderScene(true);
                flushFrame();
                
                break;
            case 20:                
                // Sway meter: the phase advances at half speed and wraps at 1333; the arrow frame
                // is phase * 10 / 333, so 0 to 40.
                swingPhase += elapsed >> 1;                
                swingPhase %= 1333;                
                scene.spinAngle = (swingPhase * 10 / 333) * 0x10000;
                scene.arrowFigure.setPosture(scene.arrowDir, 0, scene.spinAngle);                               
                // triangle wave 0 -> 1 -> 0 -> -1 -> 0 over one swing cycle
                if (record.mode != 4) {
                    if (playerTurn) {
                        if (fireKey != 0) {                           
                            // Example: a FIRE release at phase 500 gives (2 - 500/333) * -0.2,
                            // about -0.1. The sign is flipped, so the first quarter gives negative
                            // values and the range is -0.2 to 0.2; the two middle branches share
                            // one formula.
                            if (swingPhase < 333) {
                                currentBoard.posY = (float) swingPhase / 333.0F * -0.2F;
                            } else if (swingPhase < 666) {
                                currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                            } else if (swingPhase < 999) {
                                currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                            } else {
                                currentBoard.posY = (((float) swingPhase / 333.0F) - 4.0F) * -0.2F;
                            }                           
                            state = 21;                            
                            System.out.println("PLAYER_SHOT_ROTATION to player shot power");                           
                            swingPhase = 0;
                        }
                    } else {                       
                        if (swingPhase < 333) {
                            currentBoard.posY = (float) swingPhase / 333.0F * -0.2F;
                        } else if (swingPhase < 666) {
                            currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                        } else if (swingPhase < 999) {
                            currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                        } else {
                            currentBoard.posY = (((float) swingPhase / 333.0F) - 4.0F) * -0.2F;
                        }                       
                        // The AI stops the meter when posY comes within 0.01 of its target, then
                        // stores the exact target. That window is 0.02 wide, about 33 phase units
                        // of the sway wave.
                        if (currentBoard.posY >= aiTurn.sway - 0.01
                            && currentBoard.posY <= aiTurn.sway + 0.01) {                         
                            currentBoard.posY = aiTurn.sway;                            
                            System.out.println("PLAYER_SHOT_ROTATION to ai player shot power");                            
                            state = 21;
                            swingPhase = 0;
                        }
                    }
                } else {
                    if (swingPhase < 333) {
                        currentBoard.posY = (float) swingPhase / 333.0F * -0.2F;
                    } else if (swingPhase < 666) {
                        currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                    } else if (swingPhase < 999) {
                        currentBoard.posY = (2.0F - (float) swingPhase / 333.0F) * -0.2F;
                    } else {
                        currentBoard.posY = (((float) swingPhase / 333.0F) - 4.0F) * -0.2F;
                    }                    
                    if (currentBoard.posY >= tutorialTurn.sway - 0.01
                        && currentBoard.posY <= tutorialTurn.sway + 0.01) {                        
                        currentBoard.posY = tutorialTurn.sway;                        
                        System.out.println("PLAYER_SHOT_ROTATION to tut player shot power");                       
                        state = 21;                        
                        swingPhase = 0;
                        
                    }
                }                
                renderScene(true);
                flushFrame();
                
                break;
            case 21:                
                // Power meter: full-speed phase wrapping at 3336 and arrow frames 0 to 20. velX
                // rises from 0 to about 5 at phase 1667 and falls back; phase 1000 gives 1000 * 10
                // / 3335, about 3.0.
                swingPhase += elapsed;                
                swingPhase %= 3336;                
                scene.spinAngle = (swingPhase * 10 / 1667) * 0x10000;
                scene.arrowFigure.setPosture(scene.arrowFall, 0, scene.spinAngle);
                if (record.mode != 4) {
                    if (playerTurn) {
                        if (fireKey != 0) {
                            if (swingPhase < 1667) {
                                currentBoard.velX = (float) swingPhase * 10.0F / 3335.0F;
                            } else {
                                currentBoard.velX = (3335.0F - (float) swingPhase) * 10.0F / 3335.0F;
                            }
                            state = 22;                           
                            System.out.println("player shot power to shot spin");
                            
                            swingPhase = 0;
                        }
                    } else {
                        if (swingPhase < 1667) {
                            currentBoard.velX = (float) swingPhase * 10.0F / 3335.0F;
                        } else {
                            currentBoard.velX = (3335.0F - (float) swingPhase) * 10.0F / 3335.0F;
                        }
                        // The AI power window is 1.0 wide, about 333 phase units on either slope
                        // of the meter.
                        if (currentBoard.velX >= aiTurn.power - 0.5F
                            && currentBoard.velX <= aiTurn.power + 0.5F) {
                            currentBoard.velX = aiTurn.power;                           
                            state = 22;                            
                            System.out.println("ai player shot power to shot spin");                          
                            swingPhase = 0;
                            
                        }
                    }
                } else {
                    if (swingPhase < 1667) {
                        currentBoard.velX = (float) swingPhase * 10.0F / 3335.0F;
                    } else {
                        currentBoard.velX = (3335.0F - (float) swingPhase) * 10.0F / 3335.0F;
                    }
                   
                    if (currentBoard.velX >= tutorialTurn.power - 0.5
                        && currentBoard.velX <= tutorialTurn.power + 0.5) {
                        currentBoard.velX = tutorialTurn.power;                       
                        state = 22;                       
                        System.out.println("tut player shot power to shot spin");                       
                        swingPhase = 0;
                       
                    }
                }               
                renderScene(true);
                flushFrame();
                
                break;
            case 22:               
                // Spin meter: same timing as the sway meter with amplitude 0.002, so velY ranges
                // -0.002 to 0.002 and becomes the per-tick curve at launch; phase 200 gives about
                // -0.0012.
                swingPhase += elapsed >> 1;               
                swingPhase %= 1333;               
                scene.spinAngle = (swingPhase * 10 / 333) * 0x10000;
                scene.arrowFigure.setPosture(scene.arrowSpin, 0, scene.spinAngle);               
                if (record.mode != 4) {
                    if (playerTurn) {
                        if (fireKey != 0) {
                            if (swingPhase < 333) {
                                currentBoard.velY = (float) swingPhase / 333.0F * -0.002F;
                            } else if (swingPhase < 666) {
                                currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                            } else if (swingPhase < 999) {
                                currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                            } else {
                                currentBoard.velY = (((float) swingPhase / 333.0F) - 4.0F) * -0.002F;
                            }                           
                            state = 23;                           
                            System.out.println("leaving shot spin for player bowl entry");                           
                            swingPhase = 0;
                           
                        }
                    } else {
                        if (swingPhase < 333) {
                            currentBoard.velY = (float) swingPhase / 333.0F * -0.002F;
                        } else if (swingPhase < 666) {
                            currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                        } else if (swingPhase < 999) {
                            currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                        } else {
                            currentBoard.velY = (((float) swingPhase / 333.0F) - 4.0F) * -0.002F;
                        }

                        // The AI spin window is 0.0002 wide, again about 33 phase units.
                        if (currentBoard.velY >= aiTurn.spin - 1.0E-4
                            && currentBoard.velY <= aiTurn.spin + 1.0E-4) {
                            currentBoard.velY = aiTurn.spin;                           
                            state = 23;                         
                            System.out.println("leaving shot spin for player bowl entry");                           
                            swingPhase = 0;
                          
                        }
                    }
                } else {
                    if (swingPhase < 333) {
                        currentBoard.velY = (float) swingPhase / 333.0F * -0.002F;
                    } else if (swingPhase < 666) {
                        currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                    } else if (swingPhase < 999) {
                        currentBoard.velY = (2.0F - (float) swingPhase / 333.0F) * -0.002F;
                    } else {
                        currentBoard.velY = (((float) swingPhase / 333.0F) - 4.0F) * -0.002F;
                    }
                   
                    if (currentBoard.velY >= tutorialTurn.spin - 1.0E-4
                        && currentBoard.velY <= tutorialTurn.spin + 1.0E-4) {
                        currentBoard.velY = tutorialTurn.spin;                        
                        state = 23;                        
                        System.out.println("leaving shot spin for player bowl entry");                        
                        swingPhase = 0;
                        
                    }
                }              
                renderScene(true);
                flushFrame();
               
                break;
            case 23:                
                // Throw start: hides the arrow, shows the held ball and moves the camera to the
                // side view; the animation starts at 0xF20000, the value where the state 6 idle
                // loop wraps.
                System.out.println("player bowl entry");              
                state = 24;               
                System.out.println("player bowl entry to player bowl in");
                
                idleTicks = 0;
                scene.arrowVisible = false;
               
                scene.posture = 0;              
                scene.ballTrans.setIdentity();                
                scene.heldBallVisible = true;                
                scene.eyeX = -600;
                scene.eyeX = -500;
                scene.eyeZ = 200;
                scene.eyeY = -200;
                scene.centerX = 0x1000;
                scene.centerZ = -228;
                scene.centerY = 0x400;               
                scene.posture = 0xF20000;                
                scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);               
                scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);                
                scene.camera.lookAt(scene.eye, scene.center, scene.up);               
                System.out.println("leaving player bowl entry");               
                break;
            case 24:                
                // Throw: babe and held ball advance together at 0x20000 per frame from 0xF20000,
                // so the ball follows the swing; after 63 frames posture passes 0x16E0000 and the
                // roll is prepared.
                scene.camStep += 1;               
                scene.posture += 0x20000;                
                if (scene.posture > 0x16E0000) {
                    scene.posture = 0;                   
                    state = 25;                   
                    System.out.println("leaving player bowl in for Player Bowl ");                   
                    scene.camStep = 0;
                }               
                scene.babeFigure.setPosture(scene.babeMotion, 0, scene.posture);
                scene.heldBallFigure.setPosture(scene.ballMotion, 0, scene.posture);               
                renderScene(true);
                flushFrame();
               
                break;
            case 25:               
                // One-frame step that puts the camera behind the ball facing down the lane for the
                // start of the roll.
                idleTicks += elapsed;                
                state = 26;               
                scene.eyeX = 0;
                scene.eyeZ = 100;
                scene.eyeY = 0;               
                scene.centerX = 0;
                scene.centerZ = 0;
                scene.centerY = 0x1000;               
                scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);              
                scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);              
                scene.camera.lookAt(scene.eye, scene.center, scene.up);                
                System.out.println("   game state changed to PLAYER_BALL_ROLLING_ENTRY");                
                renderScene(true);
                flushFrame();               
                break;
            // Starts the roll. Sway becomes the sideways velocity, and power becomes the forward
            // velocity as -(2 + power), so -y is down the lane. Spin becomes curve, which is added
            // to x velocity every tick. All of these are scaled by frictionScale and divided back
            // later.
            case 26:                         
                scene.camStep = 0;                
                scene.heldBallVisible = false;
                scene.ballVisible = true;                
                // Example: posX 2.0, posY -0.1, velX 4.5 and velY -0.001 give position (2, 0),
                // velocity (-0.1, -6.5) and curve -0.001; after the frictionScale lines they are
                // (-0.5, -32.5) and -0.005.
                physics.body.position.set(FixedMath.fromFloat(currentBoard.posX), 0);
                physics.body.velocity.set(
                    FixedMath.fromFloat(currentBoard.posY),
                    FixedMath.fromFloat(-2.0F - currentBoard.velX));
                physics.height = 0;
                physics.lift = 0;
                physics.gravity = spinOffset;
                physics.curve = FixedMath.fromFloat(currentBoard.velY);
                physics.firstBounce = false;
                physics.secondBounce = false;                
                physics.body.velocity.y = FixedMath.multiply(physics.body.velocity.y, frictionScale);
                physics.body.velocity.x = FixedMath.multiply(physics.body.velocity.x, frictionScale);
                physics.curve = FixedMath.multiply(physics.curve, frictionScale);
                physics.gravity = FixedMath.multiply(physics.gravity, frictionScale);                               
                ballInMotion = true;                
                state = 27;                
                System.out.println("game state changed to PLAYER_BALL_ROLLING");
                SoundPlayer.playSound(SoundPlayer.bowlSound);              
                break;
            case 27:                
                // These checks use the position from the previous tick, so the ball still moves
                // and draws once in the frame that switches to state 29.
                if (physics.body.position.y < ballStopLimit) {
                    System.out.println("game state changed to PLAYER_SHOT_END");                   
                    state = 29;                  
                } else if (physics.body.position.y < ballRollLimit) {
                    System.out.println("grp ball rendering false");                   
                    scene.ballVisible = false;                   
                }                
                // Both branches move the ball the same way and differ only in the camera: until y
                // -200 the eye follows at +90 a frame, after that it holds a fixed view of the
                // pins.
                if (physics.body.position.y < FixedMath.toFixed(-200)) {
                    physics.body.velocity.x += physics.curve;
                    physics.body.position.x += physics.body.velocity.x;
                    physics.body.position.y += physics.body.velocity.y;
                    scene.eyeX = 0;
                    scene.eyeZ = 150;
                    scene.eyeY = 0x960;
                    scene.centerX = 0;
                    scene.centerZ = -512;
                    scene.centerY = 0x800;
                    scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);                    
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                } else {
                    physics.body.velocity.x += physics.curve;
                    physics.body.position.x += physics.body.velocity.x;
                    physics.body.position.y += physics.body.velocity.y;                    
                    scene.eyeX = 0;
                    scene.eyeZ = 100;
                    scene.eyeY += 90;
                    scene.centerX = 0;
                    scene.centerZ = 0;
                    scene.centerY = 0x1000;
                    scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);                    
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                }                
                scene.camera.lookAt(scene.eye, scene.center, scene.up);
                AffineTrans ballT;
                int px;
                int py;
                int zVal;               
                // ballTrans is rebuilt from identity every tick: the roll rotation from the summed
                // angles, then the move to the ball's spot. Positions map to world units as x * 10
                // and -10 * y, so y -200 is 2000 units down the lane.
                scene.ballTrans.setIdentity();               
                // rollX and rollY add up the forward and side velocity as rotation angles, so a
                // faster ball turns faster; values reaching 0x1000 are brought back by 0x1000.
                scene.rollX += physics.body.velocity.y;
                scene.rollY += physics.body.velocity.x;                
                if (scene.rollX >= 0x1000) {
                    scene.rollX -= 0x1000;
                }
               
                if (scene.rollY >= 0x1000) {
                    scene.rollY -= 0x1000;
                }                
                scene.ballTrans = rotateTrans(scene.ballTrans, scene.rollX, scene.rollY, 0);
                switch (record.alleyIndex) {
                    case 0:                       
                        // Alleys 0 and 2 have gutters: past a lane edge the ball is held at the
                        // gutter x with no side speed and drawn at height 0 instead of 20. The
                        // curve is still added on the next tick, but the ball is still past the
                        // edge and is held again.
                        if (physics.body.position.x >= laneRightEdge) {
                            physics.body.position.x = rightGutterX;
                            physics.body.velocity.x = 0;
                            currentBoard.velY = 0.0F;
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 0;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else if (physics.body.position.x <= laneLeftEdge) {                            
                            physics.body.position.x = leftGutterX;
                            physics.body.velocity.x = 0;
                            currentBoard.velY = 0.0F;
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 0;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else {                           
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 20;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        }
                        break;
                    case 1:                        
                        // Alley 1 has raised sides instead of gutters: past an edge the ball
                        // climbs by its distance beyond the edge and ballSpin pushes it back each
                        // tick. Example: x 11 gives height 1 and z 21; x -11 gives height -1,
                        // drawn at z 21 through the negated height.
                        if (physics.body.position.x >= laneRightEdge) {
                            physics.height = physics.body.position.x - laneRightEdge;
                            physics.body.velocity.x += ballSpin;                           
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = FixedMath.toInt(physics.height) + 20;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else if (physics.body.position.x <= laneLeftEdge) {                            
                            physics.height = physics.body.position.x + laneRightEdge;
                            physics.body.velocity.x -= ballSpin;                           
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = FixedMath.toInt(-physics.height) + 20;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else {                           
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 20;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        }                        
                        break;
                    case 2:                        
                        if (physics.body.position.x >= laneRightEdge) {
                            physics.body.position.x = rightGutterX;
                            physics.body.velocity.x = 0;
                            currentBoard.velY = 0.0F;
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 0;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else if (physics.body.position.x <= laneLeftEdge) {                            
                            physics.body.position.x = leftGutterX;
                            physics.body.velocity.x = 0;
                            currentBoard.velY = 0.0F;
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = 0;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        } else {                            
                            // On the lane, alley 2 gives the ball two hops, at y -100 and y -250,
                            // each flag allowing one. Lift starts at -velocity.y / 100 and drops
                            // 0.1 per tick, and height is clamped at 0. Example of one hop with
                            // velocity.y -32.5: lift 0.325 gives heights 0.325, 0.55, 0.675, 0.7,
                            // 0.625, 0.45, 0.175, then 0. The second hop is set before the
                            // slowdown further down in the same tick, so it also uses the fast
                            // velocity.
                            if (physics.body.position.y <= minDrift && !physics.firstBounce) {
                                physics.lift = FixedMath.divide(-physics.body.velocity.y, babeTilt);
                                physics.gravity = pinSpinTilt;
                                physics.firstBounce = true;
                            } else if (physics.body.position.y <= pinFallLimit && !physics.secondBounce) {
                                physics.lift = 
                                FixedMath.divide(-physics.body.velocity.y, babeTilt);
                                physics.gravity = pinSpinTilt;
                                physics.secondBounce = true;
                            }                           
                            physics.height += physics.lift;
                            physics.lift += physics.gravity;                           
                            if (physics.height <= 0) {
                                physics.height = 0;
                                physics.lift = 0;
                                physics.gravity = 0;
                            }                           
                            ballT = scene.ballTrans;
                            px = FixedMath.toInt(physics.body.position.x * 10);
                            py = FixedMath.toInt(-10 * physics.body.position.y);
                            zVal = FixedMath.toInt(physics.height) + 20;
                            scene.ballTrans = translateTrans(ballT, px, py, zVal);
                        }
                        break;
                    default:
                        break;
                }               
                // One-time slowdown near the pins: dividing by frictionScale undoes the scaling of
                // state 26, so the collisions see the launch speed.
                if (physics.body.position.y < pinFallLimit && ballInMotion) {
                    physics.body.velocity.y = FixedMath.divide(physics.body.velocity.y, frictionScale);
                    physics.body.velocity.x = FixedMath.divide(physics.body.velocity.x, frictionScale);
                    physics.curve = FixedMath.divide(physics.curve, frictionScale);                   
                    ballInMotion = false;
                }                
                // Pin physics runs only once the ball reaches the pins. A pin that is hit
                // (contactB false) but still standing (contactA) moves, is damped by pinDamping
                // per tick, and bounces off the deck edges. It tumbles until its pinTilt reaches 90.
                if (physics.body.position.y < pinSettleLimit) {                   
                    for (int idx = 0; idx < physics.bodies.length; idx++) {
                        // contactA marks a pin still on the deck and contactB one not yet knocked
                        // this shot; a hit clears contactB, and state 29 then clears contactA for
                        // those pins. A pin at rest skips movement and pin-to-pin checks but can
                        // still be struck by the ball.
                        if (physics.bodies[idx].contactA) {                           
                            if (physics.bodies[idx].velocity.y != 0
                                || physics.bodies[idx].velocity.x != 0) {
                                physics.bodies[idx].position.x += physics.bodies[idx].velocity.x;
                                physics.bodies[idx].position.y += physics.bodies[idx].velocity.y;
                                physics.bodies[idx].velocity.x = FixedMath.multiply(physics.bodies[idx].velocity.x, pinDamping);
                                physics.bodies[idx].velocity.y = FixedMath.multiply(physics.bodies[idx].velocity.y, pinDamping);                               
                                if (physics.bodies[idx].position.x > maxDrift
                                    || physics.bodies[idx].position.x < minEdgeX) {
                                    physics.bodies[idx].velocity.x = -physics.bodies[idx].velocity.x;
                                    scene.pinTrans[idx] = rotateTrans(scene.pinTrans[idx], 0x400, 0, 0);
                                    physics.pinTilt[idx] = 90;
                                }
                                if (physics.pinTilt[idx] < 90) {
                                    // spd is the squared speed in integer units, so a slow pin
                                    // gives 0, does not tumble, and its pinTilt stops growing.
                                    int spd = FixedMath.toInt(
                                        FixedMath.multiply(
                                            physics.bodies[idx].velocity.x,
                                            physics.bodies[idx].velocity.x)
                                        + FixedMath.multiply(
                                            physics.bodies[idx].velocity.y,
                                            physics.bodies[idx].velocity.y));
                                    // Rebuilt from identity each tick: a tilt from speed times
                                    // velocity, then the move to the pin's spot with the same x *
                                    // 10 and -10 * y mapping as the ball. pinTilt grows by spd *
                                    // 15, so a pin with spd 2 reaches 90 after 3 ticks.
                                    scene.pinTrans[idx].setIdentity();
                                    scene.pinTrans[idx] = rotateTrans(
                                        scene.pinTrans[idx],
                                        spd * 15 * 12 * physics.bodies[idx].velocity.y,
                                        spd * 15 * 12 * physics.bodies[idx].velocity.x,
                                        0);                                   
                                    scene.pinTrans[idx] = translateTrans(
                                        scene.pinTrans[idx],
                                        FixedMath.toInt(physics.bodies[idx].position.x * 10),
                                        FixedMath.toInt(-10 * physics.bodies[idx].position.y),
                                        0);                                   
                                    physics.pinTilt[idx] += spd * 15;
                                } else {                                   
                                    // Keeps the pin's rotation; the offset replaces the last tick's.
                                    scene.pinTrans[idx].m03 = 0;
                                    scene.pinTrans[idx].m13 = 0;
                                    scene.pinTrans[idx].m23 = 0;
                                    scene.pinTrans[idx] = translateTrans(
                                        scene.pinTrans[idx],
                                        FixedMath.toInt(physics.bodies[idx].position.x * 10),
                                        FixedMath.toInt(-10 * physics.bodies[idx].position.y),
                                        0);
                                }                               
                                // A moving pin knocks any other pin on the deck that it comes
                                // near; resolve() gets true for pin-on-pin contacts and false for
                                // the ball, and the struck pin is marked in pinHit and counted as
                                // knocked.
                                for (int other = 0; other < physics.bodies.length; other++) {
                                    if (idx != other
                                        && physics.bodies[other].contactA
                                        && pinsNear(physics.bodies[idx], physics.bodies[other])) {                                       
                                        Collision.resolve(physics.bodies[idx],
                                            physics.bodies[other], true);
                                        physics.pinHit[other] = true;
                                        physics.bodies[other].contactB = false;
                                    }
                                }
                            }                           
                            // Each pin can be struck by the ball once per shot; setPinStanding()
                            // clears ballHit again.
                            if (!physics.ballHit[idx]
                                && pinsOverlap(physics.body, physics.bodies[idx])) {
                                Collision.resolve(physics.body, physics.bodies[idx], false);                               
                                physics.ballHit[idx] = true;
                                physics.bodies[idx].contactB = false;
                            }
                        }
                    }
                }                               
                // standingCount counts pins knocked so far this shot (contactB false). 1 or 2
                // plays the single-hit sound, 3 or more stops it and plays the multiple-hit sound,
                // and 0 plays nothing; this runs on every tick of the roll.
                int standingCount = 0;                
                for (int idx = 0; idx < 10; idx++) {
                    if (!physics.bodies[idx].contactB) {
                        standingCount++;
                    }
                }                               
                if (standingCount == 1 || standingCount == 2) {
                    SoundPlayer.playSound(SoundPlayer.hitSingleSound);
                } else if (standingCount > 2) {
                    SoundPlayer.stopSound(SoundPlayer.hitSingleSound);
                    SoundPlayer.playSound(SoundPlayer.hitMultipleSound);
                }                
                renderScene(false);
                flushFrame();                
                break;
            case 28:                
                System.out.println("player shot start");                
                switch (record.mode) {
                    case 0:                       
                    case 1:
                    case 2:                        
                    case 4:                       
                        // Re-racks all ten pins on the first ball of each frame (even slots up to
                        // 18), on slot 19 after a tenth-frame strike, and on slot 20 after a
                        // strike or spare before it; otherwise the pins left by the previous ball
                        // stay. Example: tenth frame 10 then 4 leaves the six pins from slot 19
                        // for slot 20.
                        if (currentBoard.selected % 2 == 0 && currentBoard.selected != 20) {                           
                            standAllPins();
                        } else if (currentBoard.selected == 19
                            && currentBoard.scores[18] == 10) {
                            standAllPins();
                        } else if (currentBoard.selected == 20
                            && currentBoard.scores[19] == 10) {
                            standAllPins();
                        } else if (currentBoard.selected == 20
                            && currentBoard.scores[19] + currentBoard.scores[18] == 10) {
                            standAllPins();
                        }
                        break;
                    case 3:                       
                        // Challenge re-racks the round's pattern before every shot, so a round
                        // that is not cleared is retried from the same rack.
                        raisePinsForRack();                      
                        break;
                    default:
                        break;
                }                               
                // A new set of AI targets for each opponent ball.
                if (!playerTurn) {
                    aiTurn = new Viewport();
                    initTurn(aiTurn);
                }
                                
                state = 6;               
                // Pins are shown from here; switchPlayer() hides them at each change of thrower.
                scene.pinsVisible = true;               
                System.out.println(" Change State frm shot start To Babe THinking");                
                break;
            case 29:                
                System.out.println("Player shot end");                                
                // Counts pins knocked on this ball only, since pins from earlier balls already
                // have contactB true and contactA false. Each knocked pin is taken off the deck
                // and hidden, and contactB is set back so the next ball counts afresh.
                int downCount = 0;                
                for (int idx = 0; idx < 10; idx++) {
                    if (!physics.bodies[idx].contactB) {
                        downCount++;
                        physics.bodies[idx].contactA = false;
                        physics.bodies[idx].contactB = true;
                        scene.pinVisible[idx] = false;
                    }
                }                               
                currentBoard.scores[currentBoard.selected] = downCount;               
                // Puts the aiming arrow and posX back at their start for the next ball.
                scene.arrowTrans.setIdentity();               
                scene.offsetX = 0;
                scene.offsetY = 0x92E;
                scene.offsetZ = 80;                
                scene.arrowTrans = translateTrans(scene.arrowTrans, scene.offsetX, scene.offsetY, scene.offsetZ);                               
                currentBoard.posX = 0.0F;                               
                idleTicks = 0;
                
                // Ten pins on this ball plays the strike animation (state 32); any other count
                // shows the result text (state 33). Both go on to state 30.
                if (currentBoard.scores[currentBoard.selected] == 10) {                   
                    state = 32;
                    scene.eyeX = -500;
                    scene.eyeZ = 200;
                    scene.eyeY = -200;
                    scene.centerX = 0x1000;
                    scene.centerZ = -228;
                    scene.centerY = 0x400;
                    scene.posture = 0x1C20000;
                } else {                   
                    scene.eyeX = 100;
                    scene.eyeZ = 300;
                    scene.eyeY = -690;
                    scene.centerX = 0;
                    scene.centerZ =-228;
                    scene.centerY = 0x1000;
                    state = 33;
                }                
                scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);
                
                scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);
                
                scene.camera.lookAt(scene.eye, scene.center, scene.up);
                break;
            case 30:
                System.out.println("Player SHot Rules ");
                // Advances the board that just threw and rescores it, then picks the next thrower;
                // the first two calls work on currentBoard, so they must come before
                // switchPlayer() changes it.
                switch (record.mode) {
                    case 0:                       
                    case 4:
                        advanceTurn();
                        computeScores();
                        System.out.println("Player SHot Rules b4 change player in practise tut");                       
                        switchPlayer();
                        
                        System.out.println("Player SHot Rules after change player practise tut");                       
                        if (playerBoard.done) {
                             
                            resetCamera();                           
                            state = 4;
                        } else {                            
                            System.out.println("Player SHot Rules state to player shot start");                           
                            state = 28;                            
                        }                        
                        break;
                    case 1:                        
                    case 2:
                        advanceTurn();
                        computeScores();                       
                        System.out.println("Player SHot Rules b4 change player exbhibition tournament");                       
                        switchPlayer();
                        System.out.println("Player SHot Rules after change player exbhibition tournament");
                        
                        // A two-sided match ends only when both boards are done; until then the
                        // next ball is racked in state 28.
                        if (playerBoard.done && aiBoard.done) {
                            
                            resetCamera();                          
                            state = 4;
                        } else {
                            
                            System.out.println("Player SHot Rules state to player shot start");                            
                            state = 28;                            
                        }
                        break;
                    case 3:
                        System.out.println("Player SHot Rules in challenge");                       
                        // Challenge has no frames or opponent: advanceFrame() decides whether the
                        // round was cleared, and the match ends after the fifth round.
                        advanceFrame();
                        if (playerBoard.done) {
                            AppContext.menu.showAllLevelsPassed();
                            AppContext.menu.returnToMenu();                            
                        } else {                            
                            System.out.println("Player SHot Rules state to player shot start challenge");                           
                            state = 28;                            
                        }
                        break;
                    default:
                        break;
                }               
                break;
            case 32:
                // Strike animation from 0x1C20000 at 0x20000 a frame; it ends after 56 frames past
                // 0x2300000, or on a FIRE release. Posture is then set to 0xF20000 and the camera
                // to the overview.
                scene.posture += 0x20000;
                
                if (scene.posture > 0x2300000 || fireKey != 0) {                   
                    scene.posture = 0xF20000;                   
                    state = 30;                   
                    scene.eyeX = 100;
                    scene.eyeZ = 300;
                    scene.eyeY = -690;
                    scene.centerX = 0;
                    scene.centerZ = -228;
                    scene.centerY = 0x1000;
                    
                    scene.center = new Vector3D(scene.centerX, scene.centerY, scene.centerZ);
                    
                    scene.eye = new Vector3D(scene.eyeX, scene.eyeY, scene.eyeZ);                   
                    scene.camera.lookAt(scene.eye, scene.center, scene.up);
                    
                    System.out.println("Player shot rules ");
                }
                
                scene.babeFigure.setPosture(scene.babeMotion, 0, scene.posture);               
                renderScene(true);
                
                font.setGlyphSet(AppContext.fontB3);
                font.drawCentered("STRIKE!", graphics, 150);
                flushFrame();                
                break;
            case 33:
                // Result text stays for up to 6700 ms or until FIRE, while the idle animation
                // runs. Odd slots are second balls: SPARE when the two add to 10, otherwise the
                // count; even slots are checked for a split first. One pin takes the singular.
                idleTicks += elapsed;
                if (idleTicks > 6700 || fireKey != 0) {
                    state = 30;
                    idleTicks = 0;                    
                    
                } else {                    
                    scene.posture += 0x10000;                    
                    if (scene.posture > 0xF20000) {
                        scene.posture = 0;
                    }                    
                    scene.babeFigure.setPosture(scene.babeMotion, 0, scene.posture);
                }                
                renderScene(true);
                font.setGlyphSet(AppContext.fontB3);
                if (currentBoard.selected % 2 == 1) {
                    if (currentBoard.scores[currentBoard.selected]
                        + currentBoard.scores[currentBoard.selected - 1] == 10) {
                        font.drawCentered("SPARE!", graphics, 150);
                    } else if (currentBoard.scores[currentBoard.selected] != 1) {
                        font.drawCentered(currentBoard.scores[currentBoard.selected] + " PINS DOWN", graphics, 150);
                    } else {
                        font.drawCentered(currentBoard.scores[currentBoard.selected] + " PIN DOWN", graphics, 150);
                    }
                } else if (isSplit()) {
                    font.drawCentered("SPLIT!", graphics, 150);
                } else if (currentBoard.scores[currentBoard.selected] != 1) {
                    font.drawCentered(currentBoard.scores[currentBoard.selected] + " PINS DOWN", graphics, 150);
                } else {
                    font.drawCentered(currentBoard.scores[currentBoard.selected] + " PIN DOWN", graphics, 150);
                }                
                flushFrame();                
                
                break;
        }        
    }
    
    /**
     * Puts the camera at the overview eye (100, -690, 300) looking at (0, 0x1000, 0) and clears
     * camStep, the start the state 4 pullback steps from.
     */
    private void resetCamera() {
        this.scene.eyeX = 100;
        this.scene.eyeZ = 300;
        this.scene.eyeY = -690;
        this.scene.centerX = 0;
        this.scene.centerZ = 0;
        this.scene.centerY = 0x1000;
        this.scene.center = new Vector3D(scene.centerX, this.scene.centerY,
                 this.scene.centerZ);
        this.scene.eye = new Vector3D(scene.eyeX, this.scene.eyeY, this.scene.eyeZ);
        this.scene.camera.lookAt(this.scene.eye, this.scene.center, this.scene.up);  
        this.scene.camStep = 0;      
    }

    /**
     * Sets up one AI ball. timer counts up to delay, giving 2000 ms of thinking before the
     * shot. difficulty limits the skill tier, so a higher difficulty only draws from better shots.
     * A difficulty outside 0 to 2 uses tiers 4 to 6.
     */
    private void initTurn(Viewport t) {        
        t.timer = 0;
        t.delay = 2000;     
        int lo = 4;
        int hi = 6;

        switch (this.record.difficulty) {
            case 0:
                lo = 0;
                hi = 7;
                break;
            case 1:
                lo = 4;
                hi = 10;
                break;
            case 2:
                lo = 7;
                hi = 10;
                break;
        }        
        // pick a skill tier, then one of its three prepared shots
        java.util.Random r = new java.util.Random();
        // Example at difficulty 1: q is 4 to 10; q 5 with a draw of 1 gives row 16, an offset of
        // -3, sway about 0.044, power about 4.73 and spin about 0.00008.
        int q = lo + r.nextInt(hi - lo + 1);
        int row = q * 3 + r.nextInt(3);
        t.offset = shotTable[row][0];
        t.sway = shotTable[row][1];
        t.power = shotTable[row][2];
        t.spin = shotTable[row][3];        
    }

    /**
     * Loads the aiming arrow and its three animations: arrowDir for the sway meter, arrowFall for
     * power and arrowSpin for spin (states 20, 21 and 22). A failed load is only logged, and the
     * fields not yet assigned stay null.
     */
    private static void loadPowerFigures(ModelSet models) {
        System.out.println("In Load Power");
        try {
            models.arrowFigure = new Figure("/MThreeD/arrow.mbac");
            models.arrowDir = new ActionTable("/MThreeD/arrowDir.mtra");
            models.arrowFall = new ActionTable("/MThreeD/arrowFall.mtra");
            models.arrowSpin = new ActionTable("/MThreeD/arrowSpin.mtra");
            System.out.println("In Load Power Loaded all ");
        } catch (Exception e) {
            System.out.println("Unable to load file Arrow Figure n Texture");
        }

        System.out.println("Leaving Load Power");
    }

    /**
     * Loads the alley model for index 0, 1 or 2 with the shared alley texture, plus the sky
     * texture for alleys 1 and 2, then builds the camera, layouts and transforms the rest of the
     * match draws with. All four layouts are centred on the canvas and their perspective values
     * are used as given; pinLayout gets its transform per pin in renderScene(), and all ten pins
     * start hidden.
     */
    private static void loadAlley(ModelSet models, int alleyIndex) {
        String figurePath = null;
        String texturePath = "/MThreeD/Alleys/AlleyNew.bmp";
        String skyPath = null;
        switch (alleyIndex) {
            case 0:
                figurePath = "/MThreeD/Alleys/alley1.mbac";
                skyPath = null;
                break;
            case 1:
                figurePath = "/MThreeD/Alleys/alley3.mbac";
                skyPath = "/MThreeD/Sky.bmp";
                break;
            case 2:
                figurePath = "/MThreeD/Alleys/alley5.mbac";
                skyPath = "/MThreeD/Sky.bmp";
                break;
        }
        try {
            models.alleyFigure = new Figure(figurePath);
            System.out.println("Alley Figure");
            models.alleyTexture = new Texture(texturePath, true);
            System.out.println("Alley Tex");
            if (skyPath != null) {
                models.skyTexture = new Texture("/MThreeD/Sky.bmp", true);
            }
        } catch (Exception ex) {
            System.out.println("Unable to load file ALley Figure n Texture");
        }
        // Runs even when the load above failed, in which case alleyFigure is null here.
        models.alleyFigure.setTexture(models.alleyTexture);
        models.effect = new Effect3D();
        models.alleyLayout = new FigureLayout();
        models.arrowLayout = new FigureLayout();
        models.pinLayout = new FigureLayout();
        models.ballLayout = new FigureLayout();
        models.camera = new AffineTrans();
        models.camera.setIdentity();
        models.camera.lookAt(models.eye, models.center, models.up);
        models.worldTrans = new AffineTrans();
        models.worldTrans.setIdentity();
        models.arrowTrans = new AffineTrans();
        models.arrowTrans.setIdentity();
        models.ballTrans = new AffineTrans();
        models.ballTrans.setIdentity();
        models.alleyLayout.setPerspective(100, 10000, 500);
        models.alleyLayout.setAffineTrans(models.worldTrans);
        models.alleyLayout
                .setCenter(AppContext.canvas.getWidth() / 2, AppContext.canvas .getHeight() / 2);
        models.arrowLayout.setPerspective(100, 5000, 500);
        models.arrowLayout.setAffineTrans(models.arrowTrans);
        models.arrowLayout.setCenter(AppContext.canvas.getWidth() / 2, AppContext.canvas.getHeight() / 2);
        models.pinLayout.setPerspective(200, 10000, 500);
        models.pinLayout.setCenter(AppContext.canvas.getWidth() / 2, AppContext.canvas .getHeight() / 2);
        models.ballLayout.setPerspective(150, 10000, 500);
        models.ballLayout.setAffineTrans(models.ballTrans);
        models.ballLayout.setCenter(AppContext.canvas.getWidth() / 2, AppContext.canvas.getHeight() / 2);
        for (int i = 0; i < 10; i++) {
            models.pinTrans[i] = new AffineTrans();
            models.pinTrans[i].setIdentity();
        }
        for (int i = 0; i < 10; i++) {
            models.pinVisible[i] = false;
        }
        System.out.println("Added Alley Sky");
    }

    /**
     * Loads the babe figure with the player's texture, the held ball figure and the rolling ball
     * figure. The AI texture, when there is an opponent, goes to aiBabeTexture, which switchPlayer()
     * applies on the AI turn.
     */
    private static void loadBabes(ModelSet models, int babeIndex, int aiBabeIndex) {
        System.out.println("In Load Babe");
        String figurePath = "/MThreeD/Babes/babenew.mbac";
        String texturePath = null;
        String motionPath = "/MThreeD/Babes/babenew.mtra";
        // Babe indexes 0 to 4 map to texture files babe2 to babe6; any other index leaves the path
        // null.
        if (babeIndex == 0) {
            texturePath = "/MThreeD/Babes/babe2.bmp";
        } else if (babeIndex == 1) {
            texturePath = "/MThreeD/Babes/babe3.bmp";
        } else if (babeIndex == 2) {
            texturePath = "/MThreeD/Babes/babe4.bmp";
        } else if (babeIndex == 3) {
            texturePath = "/MThreeD/Babes/babe5.bmp";
        } else if (babeIndex == 4) {
            texturePath = "/MThreeD/Babes/babe6.bmp";
        }
        try {
            models.babeFigure = new Figure(figurePath);
            System.out.println("In Load BABE loaded1");
            models.babeTexture = new Texture(texturePath, true);
            System.out.println("In Load BABE loaded2");
            models.babeMotion = new ActionTable(motionPath);
            System.out.println("In Load BABE loaded3");

            models.heldBallFigure = new Figure("/MThreeD/newball.mbac");
            models.ballMotion = new ActionTable("/MThreeD/newball.mtra");
            System.out.println("In Load BABE loaded4");
            System.out.println("In Load BABE loaded");
        } catch (Exception ex) {
            System.out.println("Unable to load file Babe Figure n Texture");
        }
        // Loaded in its own try, so a failure in the block above does not also skip the rolling
        // ball.
        try {
            models.ballFigure = new Figure("/MThreeD/ball.mbac");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        models.babeFigure.setTexture(models.babeTexture);
        // The held ball shows ballTexture, the player's ball loaded by loadBalls().
        models.heldBallFigure.setTexture(models.ballTexture);
        String aiTexturePath = null;
        if (aiBabeIndex != -1) {
            System.out.println("In Load babe AI");
            if (aiBabeIndex == 0) {
                aiTexturePath = "/MThreeD/Babes/babe2.bmp";
            } else if (aiBabeIndex == 1) {
                aiTexturePath = "/MThreeD/Babes/babe3.bmp";
            } else if (aiBabeIndex == 2) {
                aiTexturePath = "/MThreeD/Babes/babe4.bmp";
            } else if (aiBabeIndex == 3) {
                aiTexturePath = "/MThreeD/Babes/babe5.bmp";
            } else if (aiBabeIndex == 4) {
                aiTexturePath = "/MThreeD/Babes/babe6.bmp";
            }
            try {
                System.out.println("In Load babe AI chk 2");
                models.aiBabeTexture = new Texture(aiTexturePath, true);
                System.out.println("In Load babe AI LOADED");
            } catch (Exception ex) {
                System.out.println("Unable to load file Babe AI Figure n Texture");
            }
        }
        System.out.println("Leaving Load babe ");
    }

    /**
     * Loads the pin model and the texture of the chosen pin set, whose file number is pinIndex + 1
     * (index 0 loads Pin_1). switchPlayer() applies the texture.
     */
    private static void loadPins(ModelSet models, int pinIndex) {
        System.out.println("In Load Pins ");
        try {
            models.pinFigure = new Figure("/MThreeD/pin.mbac");
            models.pinTexture = new Texture("/MThreeD/Tex/Pin_" + (pinIndex + 1) + ".bmp", true);
            System.out.println("In Load Pins added");
        } catch (Exception ex) {
            System.out.println("Unable to load file Babe AI Figure n Texture");
        }
        System.out.println("In Load Pins added after applying texture ");
    }

    /**
     * Returns a new matrix: a pure translation multiplied by trans, so the offset is added after
     * trans's own rotation and is not turned by it. trans itself is not changed, so callers store
     * the result.
     */
    private static AffineTrans translateTrans(AffineTrans trans, int dx,
            int dy, int dz) {
        AffineTrans translation = new AffineTrans();
        translation.setIdentity();
        translation.m03 += dx;
        translation.m13 += dy;
        translation.m23 += dz;
        translation.mul(trans);
        return translation;
    }

    /**
     * Returns a new matrix equal to rotation X times rotation Y times rotation Z times trans;
     * trans is not changed, so callers store the result.
     */
    private static AffineTrans rotateTrans(AffineTrans trans, int rx,
            int ry, int rz) {
        AffineTrans rotation = new AffineTrans();
        rotation.setIdentity();
        AffineTrans rotationY = new AffineTrans();
        rotationY.setIdentity();
        AffineTrans rotationZ = new AffineTrans();
        rotationZ.setIdentity();
        rotation.setRotationX(rx);
        rotationY.setRotationY(ry);
        rotation.mul(rotationY);
        rotationZ.setRotationZ(rz);
        rotation.mul(rotationZ);
        AffineTrans result = new AffineTrans();
        result.setIdentity();
        result.mul(rotation);
        result.mul(trans);
        return result;
    }

    /**
     * Loads the texture of the chosen ball, whose file number is ballIndex + 1; switchPlayer() and
     * loadBabes() apply it to both ball figures.
     */
    private static void loadBalls(ModelSet models, int ballIndex) {
        System.out.println("In Load Balls ");
        try {
            models.ballTexture = new Texture("/MThreeD/Tex/Ball_" + (ballIndex + 1) + ".bmp", true);
            System.out.println("In Load Balls new ball texture added");
        } catch (Exception ex) {
            System.out.println("Unable to load file babee ball Figure n Texture");
        }
        System.out.println("Leavin Load Balls ");
    }

    /**
     * Full rack: all ten pins visible and standing, at rest and not yet struck.
     */
    private void standAllPins() {
        for (int i = 0; i < 10; i++) {
            setPinStanding(i, true);
        }
    }

    /**
     * Challenge rack: clears all pins to hidden and inert, then stands only the pins listed for
     * the difficulty (0 to 4) and the round (currentBoard.selected, 0 to 4). Example: difficulty
     * 1, round 3 stands pins 8, 9 and 5.
     */
    private void raisePinsForRack() {
        for (int i = 0; i < 10; i++) {
            setPinStanding(i, false);
        }
        // pins left standing for each of the five challenge rounds
        int[][] racks = (int[][]) null;
        switch (this.record.difficulty) {
            case 0:
                racks = new int[][] {{4}, {7}, {9}, {3}, {6}};
                break;
            case 1:
                racks = new int[][] {{3, 4}, {7, 8}, {1, 4}, {8, 9, 5}, {1, 3, 6}};
                break;
            case 2:
                racks = new int[][] {{4, 0}, {7, 2}, {6, 1}, {9, 2}, {8, 1}};
                break;
            case 3:
                racks = new int[][] {{3, 0, 5}, {0, 5, 7}, {6, 1, 8}, {7, 2, 9}, {8, 3, 2}};
                break;
            case 4:
                racks = new int[][] {
                    {3, 4, 5, 1, 2, 0, 8},
                    {3, 4, 5, 1, 2, 0, 6},
                    {7, 8, 9, 3, 4, 5, 0},
                    {7, 8, 9, 4, 1, 2, 0},
                    {6, 7, 8, 3, 5, 1, 2}
                };
                break;
            default:
                break;
        }
        for (int k = 0; k < racks[this.currentBoard.selected].length; k++) {
            setPinStanding(racks[this.currentBoard.selected][k], true);
        }
    }

    /**
     * Reports a split when exactly eight fell on this ball and one of four pairs still stands: 3
     * and 5, 7 and 9, 6 and 8, or 6 and 9. Pins 3 to 5 form the third row and 6 to 9 the back row,
     * so each pair has a gap between them. It is read in state 33, after state 29 took the knocked
     * pins off, so contactA means standing.
     */
    private boolean isSplit() {
        if (currentBoard.scores[currentBoard.selected] == 8) {
            if (((physics.bodies[3].contactA) && (physics.bodies[5].contactA))
                    || ((physics.bodies[7].contactA) && (physics.bodies[9].contactA))
                    || ((physics.bodies[6].contactA) && (physics.bodies[8].contactA))
                    || ((physics.bodies[6].contactA) && (physics.bodies[9].contactA))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Places pin idx on its rack spot in both scales and resets its motion and flags. Physics x is
     * a multiple of 2.0 and y is -300 plus -3.4 per row; render x is physics x * 10 and render y
     * is 3000 plus 34 per row, the same -10 * y mapping state 27 uses. Example: pin 4 sits at
     * physics (0, -306.8) and render (0, 3068). A pin stood with visible false gets contactA
     * false, so it neither moves nor is struck.
     */
    private void setPinStanding(int idx, boolean visible) {
        int spacing = FixedMath.fromFloat(2.0F);
        int rowOffset = FixedMath.fromFloat(-3.4F);
        int[] pinBaseX = {0, -20, 20, -40, 0, 40, -60, -20, 20, 60};
        int[] pinBaseY = {0, 34, 34, 68, 68, 68, 102, 102, 102, 102};
        int[] pinX = {0, -spacing, spacing, -spacing * 2, 0, spacing * 2,
            -spacing * 3, -spacing, spacing, spacing * 3};
        int[] pinY = {0, rowOffset, rowOffset, rowOffset * 2, rowOffset * 2,
            rowOffset * 2, rowOffset * 3, rowOffset * 3, rowOffset * 3,
            rowOffset * 3};
        scene.pinTrans[idx].setIdentity();
        scene.pinTrans[idx] = translateTrans(scene.pinTrans[idx],
                pinBaseX[idx], 0x0BB8 + pinBaseY[idx], 0);
        scene.pinVisible[idx] = visible;
        physics.bodies[idx].position.x = pinX[idx];
        physics.bodies[idx].position.y = FixedMath.toFixed(-300) + pinY[idx];
        physics.bodies[idx].velocity.x = 0;
        physics.bodies[idx].velocity.y = 0;
        physics.pinTilt[idx] = 0;
        physics.bodies[idx].contactA = visible;
        physics.bodies[idx].contactB = true;
        physics.ballHit[idx] = false;
    }

    /**
     * Loads the scorecard, small pin and pin tray images; on a failure the exception is printed
     * and the images after it stay null.
     */
    private void loadHudImages() {
        try {
            scorecardImage = Image.createImage("/Hud/scorecard.png");
            smallPinImage = Image.createImage("/Hud/smallpin.png");
            pinTrayImage = Image.createImage("/Hud/pintray.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds currentBoard's frame totals from its ball slots: raw pins per frame first, then
     * strike and spare bonuses, unlocking a frame once its total is final. It runs after
     * advanceTurn(), so selected is the next slot to throw and selected / 2 counts the frames
     * already complete.
     */
    private void computeScores() {
        for (int i = 0; i < this.currentBoard.selected / 2; i++) {
            // Example: slots 10, -1, 7, 2 with selected 4 give ids[0] 10 and ids[1] 9; the bonus
            // pass then adds 7 and 2 to frame 0 for 19.
            if (this.currentBoard.scores[(i * 2)] == 10) {
                this.currentBoard.ids[i] = 10;
            } else {
                this.currentBoard.ids[i] = (this.currentBoard.scores[(i * 2)]
                        + this.currentBoard.scores[(i * 2 + 1)]);
            }
        }
        // The tenth frame is finished here because the loop above only covers frames before
        // selected / 2; slot 19 must have been bowled.
        if (this.currentBoard.selected == 19 && this.currentBoard.scores[19] != -1) {
            this.currentBoard.ids[9] = (this.currentBoard.scores[18]
                    + this.currentBoard.scores[19]);
        }
        // After a strike in the tenth frame, slot 20 is one of its two bonus balls, which the
        // strike rule below adds.
        if (this.currentBoard.scores[20] != -1 && this.currentBoard.scores[18] != 10) {
            this.currentBoard.ids[9] += this.currentBoard.scores[20];
        }
        for (int i = 0; i < this.currentBoard.ids.length; i++) {
            // Frames not reached yet are -1 and stop the pass.
            if (this.currentBoard.ids[i] == -1) {
                break;
            }
            // A total of exactly 10 is a strike or spare that needs its bonus; any other total is
            // final as it stands.
            if (this.currentBoard.ids[i] == 10) {
                if (this.currentBoard.scores[(i * 2)] == 10) {
                    // Strike bonus: the next two thrown slots after it, skipping -1 slots such as
                    // the empty second slot after a following strike. Example: strike, strike, 7
                    // gives 10 + 10 + 7 = 27.
                    int bonus = 0;
                    for (int j = i * 2 + 1; j < this.currentBoard.scores.length; j++) {
                        if (this.currentBoard.scores[j] != -1) {
                            this.currentBoard.ids[i] += this.currentBoard.scores[j];
                            bonus++;
                        }
                        if (bonus == 2) {
                            break;
                        }
                    }
                    // a strike stays open until both bonus balls are thrown
                    if (bonus != 2) {
                        continue;
                    }
                } else if (this.currentBoard.scores[((i + 1) * 2)] != -1) {
                    this.currentBoard.ids[i] += this.currentBoard.scores[((i + 1) * 2)];
                } else {
                    continue;
                }
            }
            this.currentBoard.unlocked[i] = true;
        }
    }

    /**
     * Challenge round progress; stage counts shots within the round. At difficulty 3 the round is
     * cleared when exactly one pin stands, at other difficulties when none do. Clearing moves to
     * the next round, resets stage to 1 and saves the level; once selected reaches 5 the board is
     * done and the difficulty's flag is unlocked.
     */
    private void advanceFrame() {
        boolean advance = false;
        if (this.record.difficulty != 3) {
            this.currentBoard.stage += 1;
            boolean standing = false;
            for (int i = 0; i < 10; i++) {
                if (physics.bodies[i].contactA) {
                    standing = true;
                    break;
                }
            }
            advance = !standing;
        } else {
            this.currentBoard.stage += 1;
            int standingCount = 0;
            for (int i = 0; i < 10; i++) {
                if (physics.bodies[i].contactA) {
                    standingCount++;
                }
            }
            advance = standingCount == 1;
        }
        if (advance) {
            this.currentBoard.selected += 1;
            this.currentBoard.stage = 1;

            SaveData.setChallengeLevel(record.difficulty, currentBoard.selected);

        }
        if (this.currentBoard.selected == 5) {
            this.currentBoard.done = true;
            SaveData.unlockFlag(record.difficulty);
        }
    }

    /**
     * Moves selected to the next ball slot. A strike on an even slot below 18 skips the frame's
     * second slot (0 goes to 2) and other slots step by one; slot 18 always goes to 19; slot 19
     * goes to 20 only after a tenth-frame strike or spare, otherwise the board is done; slot 20
     * ends the board.
     */
    private void advanceTurn() {
        if (this.currentBoard.selected != 18) {
            if (this.currentBoard.selected == 19) {
                if ((this.currentBoard.scores[(this.currentBoard.selected - 1)] == 10)
                        || (this.currentBoard.scores[this.currentBoard.selected]
                        + this.currentBoard.scores[(this.currentBoard.selected - 1)] == 10)) {
                    this.currentBoard.selected += 1;
                } else {
                    this.currentBoard.done = true;
                }
            } else if (this.currentBoard.selected == 20) {
                this.currentBoard.done = true;
            } else if (this.currentBoard.selected % 2 == 0
                    && this.currentBoard.scores[this.currentBoard.selected] == 10) {
                this.currentBoard.selected += 2;
            } else {
                this.currentBoard.selected += 1;
            }
        } else {
            this.currentBoard.selected += 1;
        }
    }

    /**
     * Chooses the next thrower and sets up the figures. In modes 1 and 2 the sides alternate
     * frames: the AI takes over once the player is two slots ahead, the player once the AI is at
     * the start of a frame, otherwise the thrower stays. From the player's slot 19 on, the player
     * throws until done, then the AI finishes. Example: player throws 7 and 2 (player 2, AI 0), so
     * the AI throws; after its second ball (both at 2) the player resumes.
     */
    private void switchPlayer() {
        switch (this.record.mode) {
            case 0:
            case 4:
                this.playerTurn = true;
                break;
            case 1:
            case 2:
                if (this.playerBoard.selected < 19) {
                    if (this.playerBoard.selected - this.aiBoard.selected >= 2) {
                        this.playerTurn = false;
                    } else if (this.aiBoard.selected % 2 == 0) {
                        this.playerTurn = true;
                    }
                } else {
                    this.playerTurn = (!this.playerBoard.done);
                }
                break;
            default:
                break;
        }
        System.out.println("Here in Player change");       
        System.gc();
        
        if (this.playerTurn) {
            System.out.println("Change player to player");           
            this.scene.heldBallVisible = false;
            this.scene.pinsVisible = false;
            this.scene.babeVisible = true;
            this.scene.ballVisible = false;
            this.scene.arrowVisible = false;           
            this.scene.babeFigure.setTexture(this.scene.babeTexture);
            this.scene.heldBallFigure.setTexture(this.scene.ballTexture);
            this.scene.ballTrans.setIdentity();
            this.scene.ballFigure.setTexture(this.scene.ballTexture);
            this.scene.pinFigure.setTexture(this.scene.pinTexture);               
            this.currentBoard = this.playerBoard;
            System.out.println("Change Player data Player TUrn");
        } else {
            // The AI branch swaps only the babe texture; the ball and pin figures keep the
            // textures set by the player branch.
            System.out.println("Change player to ai");
            this.scene.heldBallVisible = false;
            this.scene.pinsVisible = false;
            this.scene.ballVisible = false;
            this.scene.arrowVisible = false;
            this.scene.babeFigure.setTexture(this.scene.aiBabeTexture);
            System.out.println("Change player to ai chk 1");
            this.scene.ballTrans.setIdentity();
            this.currentBoard = this.aiBoard;
        }
        System.out.println("Change Player data Done");
    }

    /**
     * Draws one frame: clears a 240 x 320 area to black, renders the alley through the camera, the
     * sky quads when a sky texture is loaded, then the held ball, babe, rolling ball, visible pins
     * and arrow as their flags allow, each through the camera times its own transform. The 2D
     * overlays (pin tray, challenge round and shot, tutorial hints) are drawn after release() so
     * they sit on the 3D image.
     */
    private void renderScene(boolean showPinTray) {
        frameCount++;
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);
        renderer3D.bind(graphics);
        if (AppContext.debugMode) {
            graphics.drawString("RENDER ON ",0,80,Graphics.TOP|Graphics.LEFT);
            flushFrame();
        }
        // worldTrans is reset to the camera each frame and doubles as the alley layout's
        // transform, so the alley, sky and babe are drawn straight through the camera.
        scene.worldTrans.setIdentity();
        scene.worldTrans.mul(scene.camera);
        scene.alleyLayout.setAffineTrans(scene.worldTrans);
        renderer3D.renderFigure(scene.alleyFigure, 0, 0, scene.alleyLayout, scene.effect);
        if (scene.skyTexture != null) {            
            // The sky is two textured quads at skyQuad1 and skyQuad2; the command value and its
            // parameters are used as given.
            renderer3D.renderPrimitives(scene.skyTexture, 0, 0, scene.alleyLayout, scene.effect, 67121152, 1, scene.skyQuad1, scene.skyNormals, scene.skyTexCoords, scene.skyColors);
            renderer3D.renderPrimitives(scene.skyTexture, 0, 0, scene.alleyLayout, scene.effect, 67121152, 1, scene.skyQuad2, scene.skyNormals, scene.skyTexCoords, scene.skyColors);
        }
        if (scene.heldBallVisible) {            
            AffineTrans trans = new AffineTrans();
            trans.setIdentity();
            trans.mul(scene.camera);
            trans.mul(scene.ballTrans);
            scene.ballLayout.setAffineTrans(trans);
            renderer3D.renderFigure(scene.heldBallFigure, 0, 0, scene.ballLayout, scene.effect);
        }
        if (scene.babeVisible) {
            renderer3D.renderFigure(scene.babeFigure, 0, 0, scene.alleyLayout, scene.effect);
        }
        if (scene.ballVisible) {            
            AffineTrans trans = new AffineTrans();
            trans.setIdentity();
            trans.mul(scene.camera);
            trans.mul(scene.ballTrans);
            scene.ballLayout.setAffineTrans(trans);
            renderer3D.renderFigure(scene.ballFigure, 0, 0, scene.ballLayout, scene.effect);
        }
        if (scene.pinsVisible) {
            for (int i = 0; i < 10; i++) {
                if (scene.pinVisible[i]) {                   
                    AffineTrans trans = new AffineTrans();
                    trans.setIdentity();
                    trans.mul(scene.camera);
                    trans.mul(scene.pinTrans[i]);
                    scene.pinLayout.setAffineTrans(trans);
                    renderer3D.renderFigure(scene.pinFigure, 0, 0, scene.pinLayout, scene.effect);
                }
            }
        }
        if (scene.arrowVisible) {            
            AffineTrans trans = new AffineTrans();
            trans.setIdentity();
            trans.mul(scene.camera);
            trans.mul(scene.arrowTrans);
            scene.arrowLayout.setAffineTrans(trans);
            renderer3D.renderFigure(scene.arrowFigure, 0, 0, scene.arrowLayout, scene.effect);
        }
        

        System.gc();        
        renderer3D.flush();
        renderer3D.release(graphics);
        if (showPinTray) {
            drawPinTray();
        }
        // Challenge shows the round as selected + 1 of 5 and the shot count; the tutorial shows
        // its hint.
        if (record.mode == 3) {
            BitmapFont font = AppContext.font;
            font.setGlyphSet(AppContext.fontB3);
            font.drawAt("ROUND : " + (currentBoard.selected + 1) + "/5", graphics, 31, 51);
            font.drawAt("SHOT : " + currentBoard.stage, graphics, 31, 71);
        } else if (record.mode == 4) {
            drawHint();
        }

        if (AppContext.debugMode) {
            // The FPS value changes only in debug mode, once a second, from the frames counted
            // since the last change.
            long fpsNow = System.currentTimeMillis();
            if (fpsNow - fpsTimer > 1000) {
                fpsTimer = fpsNow;
                fps = frameCount;
                frameCount = 0;
            }
        }
    }

    /**
     * Pushes the off-screen buffer to the display with flushGraphics(), after drawing the debug
     * outline and FPS in debug mode. Debug loading messages call it directly to show progress in
     * the middle of a step.
     */
    private void flushFrame() {
        if (AppContext.debugMode) {
            graphics.setColor(0x00FF00);
            graphics.drawRect(hudX, hudY, hudWidth - 1, hudHeight - 2);
            graphics.setColor(0, 255, 0);
            graphics.drawString("FPS: " + fps, hudX, hudY, Graphics.TOP | Graphics.LEFT);
        }

        AppContext.canvas.flushGraphics();
    }

    /**
     * Picks tutorial hint text from the same flags state 6 uses, so the hint names the view or
     * action the tutorial takes next: pin view, then score view, then start shot on slot 4, or the
     * end message after it. State 19 shows the aiming hint and state 26 clears it.
     */
    private void drawHint() {
        BitmapFont font = AppContext.font;
        font.setGlyphSet(AppContext.fontB3);
        if (this.tutorialTurn.pinsViewTime == 0 && this.state == 6) {
            this.hintTop = viewPinsHint[0];
            this.hintBottom = viewPinsHint[1];
        } else if (this.tutorialTurn.scoreViewTime == 0 && this.state == 6) {
            this.hintTop = viewScoreHint[0];
            this.hintBottom = viewScoreHint[1];
        } else if (this.state == 6) {
            if (this.currentBoard.selected == 4) {
                this.hintTop = startShotHint[0];
                this.hintBottom = startShotHint[1];
            } else {
                this.hintTop = tutorialEndHint[0];
                this.hintBottom = tutorialEndHint[1];
            }
        } else if (this.state == 19) {
            this.hintTop = selectionHint[0];
            this.hintBottom = selectionHint[1];
        } else if (this.state == 26) {
            this.hintTop = null;
            this.hintBottom = null;
        }
        if (this.hintTop != null) {
            font.drawCentered(this.hintTop, this.graphics, 20);
            font.drawCentered(this.hintBottom, this.graphics, 40);
        }
    }

    /**
     * Draws the player's scorecard at the top and, outside modes 0 and 4, the opponent's 231
     * pixels lower. Each thrown slot goes in its column, a ten on an even slot as X and a second
     * ball completing ten as /. Running totals go under each frame's first column and stop at the
     * first frame whose total is not final.
     */
    private void drawScoreBoard() {
        System.out.println("View Score");
        BitmapFont font = AppContext.font;
        // x for each of the 21 ball slots; the two halves repeat because slots 0 to 9 are drawn at
        // y 4 and slots 10 to 20 at y 52.
        int[] columnX = {36, 51, 68, 84, 100, 116, 133, 149, 165, 180,
            36, 51, 68, 84, 100, 116, 133, 149, 165, 180, 195};
        this.graphics.drawImage(this.scorecardImage, 31, 0, 20);
        font.setGlyphSet(AppContext.fontB3);
        font.drawCentered(record.playerName, graphics, 31);
        font.setGlyphSet(AppContext.fontNormal);
        for (int i = 0; i < this.playerBoard.scores.length; i++) {
            if (this.playerBoard.scores[i] != -1) {
                int j = i < 10 ? 4 : 52;
                BitmapFont target;
                String str;
                if (i % 2 == 1) {
                    if (this.playerBoard.scores[i]
                            + this.playerBoard.scores[(i - 1)] == 10) {
                        target = font;
                        str = "/";
                    } else {
                        target = font;
                        str = String.valueOf(this.playerBoard.scores[i]);
                    }
                } else if (this.playerBoard.scores[i] != 10) {
                    target = font;
                    str = String.valueOf(this.playerBoard.scores[i]);
                } else {
                    target = font;
                    str = "X";
                }
                target.drawAt(str, graphics, columnX[i], j);
            }
        }
        int total = 0;
        for (int i = 0; i < this.playerBoard.ids.length; i++) {
            if (this.playerBoard.ids[i] == -1) {
                break;
            }
            if (!this.playerBoard.unlocked[i]) {
                break;
            }
            total += this.playerBoard.ids[i];
            BitmapFont target;
            String text;
            Graphics g;
            int col;
            int row;
            if (i < 5) {
                target = font;
                text = String.valueOf(total);
                g = graphics;
                // Example: frame 6 (i = 5) uses columnX[0] + 6 = 42 in the lower row at y 63.
                col = columnX[(i * 2)] + 6;
                row = 17;
            } else {
                target = font;
                text = String.valueOf(total);
                g = graphics;
                col = columnX[(i * 2 - 10)] + 6;
                row = 63;
            }
            target.drawAt(text, g, col, row);
        }
        if ((this.record.mode == 0) || (this.record.mode == 4)) {
            return;
        }
        this.graphics.drawImage(this.scorecardImage, 31, 231, 20);
        font.setGlyphSet(AppContext.fontB3);
        font.drawCentered(BabeImages.getName(this.record.aiBabeIndex),
                graphics, 262);
        font.setGlyphSet(AppContext.fontNormal);
        font.setGlyphSet(AppContext.fontNormal);
        for (int i = 0; i < this.aiBoard.scores.length; i++) {
            if (this.aiBoard.scores[i] != -1) {
                int j = i < 10 ? 4 : 52;
                BitmapFont target;
                String str;
                if (i % 2 == 1) {
                    if (this.aiBoard.scores[i]
                            + this.aiBoard.scores[(i - 1)] == 10) {
                        target = font;
                        str = "/";
                    } else {
                        target = font;
                        str = String.valueOf(this.aiBoard.scores[i]);
                    }
                } else if (this.aiBoard.scores[i] != 10) {
                    target = font;
                    str = String.valueOf(this.aiBoard.scores[i]);
                } else {
                    target = font;
                    str = "X";
                }
                target.drawAt(str, this.graphics, columnX[i], 231 + j);
            }
        }
        int i = 0;
        for (int j = 0; j < this.aiBoard.ids.length; j++) {
            if (this.aiBoard.ids[j] == -1) {
                break;
            }
            if (!this.aiBoard.unlocked[j]) {
                break;
            }
            i += this.aiBoard.ids[j];
            BitmapFont target;
            String text;
            Graphics g;
            int row;
            int y;
            if (j < 5) {
                target = font;
                text = String.valueOf(i);
                g = this.graphics;
                row = columnX[(j * 2)] + 6;
                y = 248;
            } else {
                target = font;
                text = String.valueOf(i);
                g = this.graphics;
                row = columnX[(j * 2 - 10)] + 6;
                y = 294;
            }
            target.drawAt(text, g, row, y);
        }
    }

    /**
     * Draws the tray at y 260 and an icon for each pin still on the deck. Icon i shows pin 9 - i,
     * so the back row (pins 9 to 6) fills the top icon row at y 268 and the front pin 0 sits at
     * the bottom, at (25, 289).
     */
    private void drawPinTray() {
        int[] pinIconX = {37, 29, 21, 13, 33, 25, 17, 29, 21, 25};
        int[] pinIconY = {8, 8, 8, 8, 15, 15, 15, 22, 22, 29};
        graphics.drawImage(pinTrayImage, 0, 0x104, 20);
        for (int i = 0; i < pinIconX.length; i++) {
            if (physics.bodies[(9 - i)].contactA) {
                graphics.drawImage(smallPinImage, pinIconX[i],
                        0x104 + pinIconY[i], 20);
            }
        }
    }
    
    /**
     * Ball-to-pin contact for state 27: dx and dy, signed, must each be at most pinTouchX, and the
     * fixed-point squared distance at most pinTouchRadius. Example: dx 1 and dy 2 give 1 + 4 = 5,
     * a hit; dx 3 and dy 2 give 13, no hit.
     */
    private static boolean pinsOverlap(Collision body1, Collision body2) {
        int dx = body1.position.x - body2.position.x;
        int dy = body1.position.y - body2.position.y;
        return ((dx <= pinTouchX) && (dy <= pinTouchX))
                && ((FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy)) <= pinTouchRadius);
    }

    /**
     * Pin-to-pin contact: the same test with ballTouchX and ballTouchRadius. Example: dx 1 and dy
     * 0.5 give 1.25, within 1.5.
     */
    private static boolean pinsNear(Collision body1, Collision body2) {
        int dx = body1.position.x - body2.position.x;
        int dy = body1.position.y - body2.position.y;
        return ((dx <= ballTouchX) && (dy <= ballTouchX))
                && ((FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy)) <= ballTouchRadius);
    }
}
