/*
 * Runs one game of bowling as a state machine that update steps once per call, using the current
 * and previous key bitmasks and the wall-clock time since the last call. State 0 settles the
 * opponent's choices or the tutorial's random picks in settings. State 3 loads the alley, power
 * meter, balls, characters and pins from M3G files into one World. The later states play camera
 * animations, take the player's or the scripted aim, step the fixed-point ball and pins, score the
 * roll and pick the next turn. Shared state lives in fields: scene holds the nodes and the active*
 * aliases that selectActiveScore points at one side, physics holds the bodies, and activeScore is
 * the card being written; startGame must run first, and state 3 must finish before any state that
 * reads scene, physics or the cards.
 */
package com.nordedex.bowling;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * Holds one session's state in fields that carry over between update calls, so each state starts
 * from what the previous one left; for example animTime still holds the release animation's end
 * value when state 4 begins.
 */
public final class BowlingGame {

    /**
     * Current step of update. The usual path is 0, 3, 5, 28, 6, then 17 through 27 for a shot, 29,
     * 32 or 33, 30 and back to 28. States 7 to 11 and 12 to 16 are the score and pin views entered
     * from 6, and 4, 1 and 2 close the game.
     */
    private int state = 0;
    /**
     * Set by startGame; update reads mode, alley, level and the player's and opponent's picks from
     * it, and state 0 writes the opponent's picks into it.
     */
    private GameConfig settings = null;

    /**
     * Both cards are created and cleared in state 3. From then on activeScore refers to one of
     * them, and each roll, offset, direction, power and spin is written to that card.
     */
    ScoreCard playerScore = null;
    ScoreCard opponentScore = null;
    ScoreCard activeScore = null;

    /**
     * Created in state 3; its ball, pins, pinTilt, ballHit and pinHit arrays carry the motion and
     * hit flags from launch in state 26 to scoring in state 29.
     */
    private BowlingPhysics physics = null;
    /**
     * Made fresh in state 28 for each opponent roll and read by states 6 and 19 to 22 as the
     * target values the scripted aim stops on.
     */
    private AiShot aiShot = null;
    /**
     * Exists only in mode 4, where it replaces key input with timed steps and target aim values.
     */
    private TutorialScript tutorial = null;
    Graphics graphics;

    /**
     * Single Graphics3D instance, bound to the 2D Graphics only for the span of each render call.
     */
    Graphics3D renderer = Graphics3D.getInstance();
    Image scorecardImage = null;
    Image pinTrayImage = null;
    Image smallPinImage = null;

    /**
     * Camera-animation clock in ms passed to rootGroup.animate; each view and shot state moves it
     * through its own key range, such as 1750 to 3354 before aiming.
     */
    int animTime = 0;
    /**
     * Clock in ms for the character's animations and for the waits after a shot; states reset it
     * to 0 when they begin timing.
     */
    int frameTimer = 0;
    /**
     * Meter clock in ms for the direction, power and spin stages; each stage wraps it at its own
     * period and resets it to 0 once the value is locked.
     */
    int swingTimer = 0;
    /**
     * lastTime and currentTime give update's dt. State 3 resets lastTime after loading, so the
     * load time does not enter the first animation step.
     */
    long lastTime = 0L;
    long currentTime = 0L;

    SceneNodes scene = null;
    boolean isPlayerTurn = true;
    /**
     * Fixed-point tuning values used by the launch and the per-tick ball and pin steps.
     * launchGravity is -0.5; at launch it is scaled by roundingFactor.
     */
    int launchGravity = utility.FixedMath.intToFixed(-5) / 10;
    /**
     * Added to the ball's sideways speed each tick it rides past a lane edge on alley 2, so it is
     * pushed back toward the middle.
     */
    int pushStep = utility.FixedMath.intToFixed(-1);
    /**
     * A hop on alley 4 starts with lift equal to the forward speed divided by this 100; a forward
     * step of -25 gives lift 0.25.
     */
    int hopLiftDivisor = utility.FixedMath.intToFixed(100);
    /**
     * Depth at which alley 4's first hop starts.
     */
    int firstHopZ = utility.FixedMath.intToFixed(-100);
    /**
     * Pins moving past x = ±8 bounce back sideways and are laid flat.
     */
    int pinRightLimit = utility.FixedMath.intToFixed(8);
    int pinLeftLimit = utility.FixedMath.intToFixed(-8);
    /**
     * Lane edge at x = 10; crossing it or -10 sends the ball to the gutter on alleys 0, 1, 3 and 4
     * and up the bank on alley 2.
     */
    int rightLimit = utility.FixedMath.intToFixed(10);
    /**
     * Gutter positions ±10.5, just outside the ±10 lane edges, where the ball is held once it
     * leaves the lane.
     */
    int rightReset = utility.FixedMath.intToFixed(105) / 10;
    int leftReset = utility.FixedMath.intToFixed(-105) / 10;
    /**
     * Launch multiplier of 5 used through roundingFactor.
     */
    int scale = utility.FixedMath.intToFixed(5);
    int leftLimit = utility.FixedMath.intToFixed(-10);
    /**
     * Per-tick fall applied to lift during an alley 4 hop.
     */
    int hopGravity = utility.FixedMath.intToFixed(-1) / 10;
    /**
     * Depth -250 where the ball's launch scaling is undone and alley 4's second hop starts.
     */
    int settleZ = utility.FixedMath.intToFixed(-250);
    /**
     * Moving pins keep 95% of their speed each tick.
     */
    int pinDamping = utility.FixedMath.intToFixed(95) / 100;
    /**
     * Pins are only simulated once the ball is past -280; the rack stands from -300 to -310.2.
     */
    int pinRestZ = utility.FixedMath.intToFixed(-280);
    /**
     * The ball leaves the lane at -350 and the roll is scored; from -310 onward it is hidden.
     */
    int ballDropZ = utility.FixedMath.intToFixed(-350);
    int ballCutoffZ = utility.FixedMath.intToFixed(-310);
    /**
     * True from launch until the one-time division by roundingFactor past settleZ, so that
     * division happens once per roll.
     */
    boolean releaseHandled = false;
    /**
     * Launch speeds, curve and gravity are multiplied by this 5 and speeds and curve divided back
     * after -250, so the ball crosses the long lane fast and slows near the pins. Power 3 gives a
     * forward step of -5, raised to -25 and later returned to -5.
     */
    int roundingFactor = scale;

    /**
     * Scripted opponent shots as {offset, direction, power, spin}, read by pickOpponentShot in
     * groups of three rows per difficulty step; the values are in the ranges the aim meters
     * produce.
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
     * Ball textures loaded by loadBall and reused by loadBabes on the held ball, which is why
     * loadBall runs first in state 3.
     */
    Image2D ballTexture1 = null;
    Image2D ballTexture2 = null;
    /**
     * fps is the frame count of the last full second, shown only in debug builds by flush.
     */
    int fps = 0;
    int frameCount = 0;
    long fpsTimestamp = System.currentTimeMillis();
    /**
     * Rectangle used only for flush's debug outline and FPS text; state 0 sets it to 176 by 208.
     */
    int clipX = 0;
    int clipY = 0;
    int clipWidth = 240;
    int clipHeight = 320;

    private static final String[] hintViewPins = {"PRESS 9", "TO VIEW PINS"};
    private static final String[] hintViewScore = {"PRESS 7", "TO VIEW SCORE"};
    private static final String[] hintStartShot = {"PRESS 5", "TO START SHOT"};
    private static final String[] hintSelection = {"USE 4/5/6 KEYS", "FOR SELECTION"};
    private static final String[] hintEnd = {"END OF TUTORIAL", "THANK YOU"};
    /**
     * Lines of the tutorial hint, kept between frames so the last chosen hint stays on screen
     * until drawHint replaces or clears it.
     */
    String hintLine1 = null;
    String hintLine2 = null;

    /**
     * Fixed-point collision sizes. The two reach values are quick per-axis rejects; the two
     * radiusSq values are compared with squared distance, so ball and pin touch within about 3.16
     * units and two pins within about 1.22.
     */
    private static final int collisionReach = utility.FixedMath.floatToFixed(4.0F);
    private static final int collisionRadiusSq = utility.FixedMath.floatToFixed(10.0F);
    private static final int contactRadiusSq = utility.FixedMath.floatToFixed(1.5F);
    private static final int contactReach = utility.FixedMath.floatToFixed(2.4F);

    /**
     * Registers the new instance as GameContext.game and keeps the shared 2D Graphics that all
     * drawing goes to.
     */
    public BowlingGame() {
        GameContext.game = this;
        this.graphics = GameContext.graphics;
    }

    /**
     * Creates the game, which registers itself, attaches the config and starts at the loading
     * state; update must not run before this.
     */
    public static void startGame(GameConfig config) {
        GameContext.game = new BowlingGame();
        GameContext.game.settings = config;
        GameContext.game.state = 0;
    }

    /**
     * Marks every roll and frame score with -1, the value computeScores, drawScoreBoard and the
     * tenth-frame checks read as not yet thrown or not yet scored.
     */
    private static void resetScore(ScoreCard score) {
        for (int n = 0; n < score.rolls.length; n++) {
            score.rolls[n] = -1;
        }
        for (int n = 0; n < score.frameScores.length; n++) {
            score.frameScores[n] = -1;
            score.frameDone[n] = false;
        }
        score.rollIndex = 0;
        score.finished = false;
        score.shot = 1;
    }

    /**
     * Asks for garbage collection and waits 100 ms between the large loads in state 3; an
     * interruption is only printed and loading goes on.
     */
    private static void pauseBriefly() {
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one tick: works out dt, updates the alley light sprites, finds released keys and runs
     * the current state, most of which render and flush a frame.
     */
    public final void update(int inputCurrent, int inputLast) {
        this.currentTime = System.currentTimeMillis();
        // On the first call lastTime is 0, so dt is huge, but states 0 and 3 do not use dt and
        // state 3 resets lastTime.
        int dt = (int) (this.currentTime - this.lastTime);
        this.lastTime = this.currentTime;

        // Only alley 4 creates leftSprite, so the flicker runs there alone.
        if (this.scene != null && this.scene.leftSprite != null) {
            // Flicker the alley lights on a fixed frame pattern
                this.scene.leftSprite.setRenderingEnable(this.scene.frameIndex % 50 == 10 ||
                                                        this.scene.frameIndex % 50 == 13 ||
                                                        this.scene.frameIndex % 50 == 16 ||
                                                        this.scene.frameIndex % 50 == 35);
                // shadowSprite is the inverse of leftSprite, shown on 46 of every 50 frames;
                // rightSprite is not touched and stays on.
                this.scene.shadowSprite.setRenderingEnable(!(this.scene.frameIndex % 50 == 10 ||
                                                            this.scene.frameIndex % 50 == 13 ||
                                                            this.scene.frameIndex % 50 == 16 ||
                                                            this.scene.frameIndex % 50 == 35));
            // frameIndex counts frames, not time, so the flicker rate follows the frame rate.
            this.scene.frameIndex++;
        }

        // A key counts once, when it is released
        boolean fireReleased = (inputLast & GameCanvas.FIRE_PRESSED) != 0 && (inputCurrent & GameCanvas.FIRE_PRESSED) == 0;
        // GAME_A and GAME_B are tested as release edges like FIRE. Holding a key does not repeat
        // the view toggles.
        boolean gameAReleased = (inputLast & GameCanvas.GAME_A_PRESSED) != 0 && (inputCurrent & GameCanvas.GAME_A_PRESSED) == 0;
        // The two view keys are read only in states 6, 9 and 14.
        boolean gameBReleased = (inputLast & GameCanvas.GAME_B_PRESSED) != 0 && (inputCurrent & GameCanvas.GAME_B_PRESSED) == 0;
        utility.BitmapFont fontPtr = GameContext.font;

        // Each case is one state; a case that changes state takes effect on the next call, not
        // this one.
        switch (this.state) {
            // Draws the loading screen and settles choices; the heavy loading is left to state 3
            // so this screen reaches the display first.
            case 0:
                this.state = 3;
                Image background = GameContext.menu.background;
                this.graphics.drawImage(background, 0, 0, 20);
                fontPtr.setStyle(GameContext.styleNormal);
                fontPtr.drawCentered("LOADING...", this.graphics, 20);
                // Mode 0 and mode 3 keep the settings as they are.
                switch (this.settings.mode) {
                    case 0:
                        break;
                    case 1:
                        // Each opponent pick is redrawn until it differs from the player's, over 6
                        // characters, 5 balls and 8 pins; the level is fixed at 1.
                        Random rng = new Random();
                        int randomBabe;
                        do {
                            randomBabe = rng.nextInt(6);
                        } while (randomBabe == this.settings.playerBabe);
                        this.settings.opponentBabe = randomBabe;

                        int randomBall;
                        do {
                            randomBall = rng.nextInt(5);
                        } while (randomBall == this.settings.playerBall);
                        this.settings.opponentBall = randomBall;

                        int randomPin;
                        do {
                            randomPin = rng.nextInt(8);
                        } while (randomPin == this.settings.playerPin);
                        this.settings.opponentPin = randomPin;
                        this.settings.level = 1;
                        break;
                    case 2:
                        // With no saved tour the alley and opponent move on by one, and the
                        // opponent skips the player's pick once: opponent 1 with player 2 becomes
                        // 3. A saved tour fills settings through loadTour instead.
                        if (!Progress.hasSavedTour()) {
                            this.settings.alley++;
                            this.settings.opponentBabe++;
                            if (this.settings.opponentBabe == this.settings.playerBabe)
                                this.settings.opponentBabe++;

                            // Ball and pin are drawn at random but never equal to the player's.
                            Random rng2 = new Random();
                            int n2;
                            do {
                                n2 = rng2.nextInt(5);
                            } while (n2 == this.settings.playerBall);
                            this.settings.opponentBall = n2;

                            do {
                                n2 = rng2.nextInt(8);
                            } while (n2 == this.settings.playerPin);
                            this.settings.opponentPin = n2;
                            break;
                        } else {
                            Progress.loadTour(this.settings);
                        }
                        break;
                    case 4:
                        // The tutorial picks random alley and player choices and has no opponent,
                        // so every opponent field is -1 and the loaders skip the second side.
                        Random r = new Random();
                        this.settings.alley = r.nextInt(5);
                        this.settings.playerBabe = r.nextInt(6);
                        this.settings.playerPin = r.nextInt(8);
                        this.settings.playerBall = r.nextInt(5);
                        this.settings.opponentBabe = -1;
                        this.settings.opponentPin = -1;
                        this.settings.opponentBall = -1;
                        this.tutorial = new TutorialScript();
                        break;
                }
                // Anchor 20 is TOP | LEFT, used for all images and strings in this class.
                Image alley = com.nordedex.bb.struct.AlleyInfo.thumbnail(this.settings.alley);
                this.graphics.drawImage(alley, 38, 100, 20);
                // Portraits and the V/S line appear only when there is an opponent; each is a 52
                // by 64 crop taken from (14, 7) of the portrait.
                if (this.settings.opponentBabe != -1 && this.settings.opponentBabe != -1) {
                    Image babeAhead = com.nordedex.bb.struct.BabeInfo.portrait(this.settings.playerBabe);
                    this.graphics.drawRegion(babeAhead, 14, 7, 52, 64, 0, 45, 70, 20);
                    Image babeBehind = com.nordedex.bb.struct.BabeInfo.portrait(this.settings.opponentBabe);
                    this.graphics.drawRegion(babeBehind, 14, 7, 52, 64, 0, 140, 150, 20);
                    this.graphics.setColor(16777215);
                    this.graphics.drawRect(45, 70, 52, 64);
                    this.graphics.drawRect(140, 150, 52, 64);
                    fontPtr.drawCentered("V/S", this.graphics, 140);
                }
                // These values feed only the debug outline in flush.
                this.clipX = 0;
                this.clipY = 0;
                this.clipWidth = 176;
                this.clipHeight = 208;
                flush();
                break;
            // Final score screen: the prompt switches style every 500 ms of wall time, and a FIRE
            // release leaves for the result state.
            case 1:
                render(false);
                drawScoreBoard();
                if ((this.currentTime % 1000L) < 500L) {
                    fontPtr.setStyle(GameContext.styleNormal);
                } else {
                    fontPtr.setStyle(GameContext.styleHighlight);
                }
                fontPtr.drawCentered("PRESS 5", this.graphics, 90);
                fontPtr.drawCentered("TO CONTINUE", this.graphics, 110);
                flush();
                if (fireReleased) {
                    this.state = 2;
                }
                break;
            // Adds up the frame scores and hands the result to the menu by mode; the scene and
            // cards are then dropped.
            case 2:
                switch (this.settings.mode) {
                    case 0:
                        int score = 0;
                        for (int s = 0; s < this.playerScore.frameScores.length; s++) {
                            score += this.playerScore.frameScores[s];
                        }
                        GameContext.menu.setArcadeScore(score);
                        GameContext.menu.show();
                        break;
                    case 1:
                        // A tie counts as a win.
                        int pl = 0;
                        int opp = 0;
                        for (int p = 0; p < this.playerScore.frameScores.length; p++) {
                            pl += this.playerScore.frameScores[p];
                            opp += this.opponentScore.frameScores[p];
                        }
                        if (pl >= opp) {
                            GameContext.menu.showMatchWon();
                        } else {
                            GameContext.menu.showMatchLost();
                        }
                        GameContext.menu.show();
                        break;
                    case 2:
                        int pl2 = 0;
                        int opp2 = 0;
                        for (int p = 0; p < this.playerScore.frameScores.length; p++) {
                            pl2 += this.playerScore.frameScores[p];
                            opp2 += this.opponentScore.frameScores[p];
                        }
                        if (pl2 >= opp2) {
                            // The next opponent is found with the same step state 0 applies: one
                            // up, and one more if it is the player's. Past index 5 the tour is
                            // won.
                            int nextBabe = this.settings.opponentBabe;
                            nextBabe++;
                            if (nextBabe == this.settings.playerBabe) {
                                nextBabe++;
                            }
                            if (nextBabe > 5) {
                                GameContext.menu.showTourWon();
                                GameContext.menu.show();
                            } else {
                                // Another round starts from state 0, which repeats that increment
                                // on settings.opponentBabe itself; nextBabe here only decides
                                // between the two outcomes.
                                this.state = 0;
                            }
                        } else {
                            GameContext.menu.showTourLost();
                            GameContext.menu.show();
                        }
                        break;
                    case 3:
                        GameContext.menu.showChallengeOver();
                        GameContext.menu.show();
                        break;
                }
                // Runs for every outcome, including a new tour round, so the old scene, cards and
                // physics can be collected before state 3 builds new ones.
                this.scene = null;
                this.playerScore = null;
                this.opponentScore = null;
                this.physics = null;
                System.gc();
                break;
            // Loads in a fixed order: the alley creates scene.world, then the two side groups,
            // since the ball, character and pin loaders add the player's nodes to wallGroup and
            // the opponent's to effectGroup.
            case 3:
                this.scene = new SceneNodes();
                if (GameContext.debug) {
                    this.graphics.setColor(65280);
                    this.graphics.drawString("Loading Alley...", 0, 0, 20);
                    flush();
                }
                pauseBriefly();
                loadAlley(this.scene, this.settings.alley);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Alley...Done", 0, 0, 20);
                    flush();
                }
                // wallGroup holds the player's character, ball and pins and effectGroup the
                // opponent's; both start hidden and selectActiveScore shows one.
                this.scene.wallGroup = new Group();
                this.scene.world.addChild(this.scene.wallGroup);
                this.scene.wallGroup.setRenderingEnable(false);
                this.scene.effectGroup = new Group();
                this.scene.world.addChild(this.scene.effectGroup);
                this.scene.effectGroup.setRenderingEnable(false);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading HUD...", 0, 10, 20);
                    flush();
                }
                pauseBriefly();
                loadPowerMeter(this.scene);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading HUD...Done", 0, 10, 20);
                    flush();
                }
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Ball...", 0, 20, 20);
                    flush();
                }
                pauseBriefly();
                // Must come before loadBabes, which puts ballTexture1 and ballTexture2 on the held
                // balls.
                loadBall(this.scene, this.settings.playerBall, this.settings.opponentBall);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Ball...Done", 0, 20, 20);
                    flush();
                }
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Babes...", 0, 30, 20);
                    flush();
                }
                pauseBriefly();
                loadBabes(this.scene, this.settings.playerBabe, this.settings.opponentBabe);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Babes...Done", 0, 30, 20);
                    flush();
                }
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Pins...", 0, 40, 20);
                    flush();
                }
                pauseBriefly();
                loadPins(this.scene, this.settings.playerPin, this.settings.opponentPin);
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Pins...Done", 0, 40, 20);
                    flush();
                }
                this.animTime = 0;
                this.frameTimer = 0;
                // selectActiveScore needs both cards and the scene's groups, so it runs only after
                // both exist.
                this.playerScore = new ScoreCard();
                this.opponentScore = new ScoreCard();
                this.activeScore = this.playerScore;
                resetScore(this.playerScore);
                resetScore(this.opponentScore);
                selectActiveScore();
                this.isPlayerTurn = true;
                if (GameContext.debug) {
                    this.graphics.drawString("Loading 2D...", 0, 50, 20);
                    flush();
                }
                pauseBriefly();
                loadHudImages();
                if (GameContext.debug) {
                    this.graphics.drawString("Loading 2D...Done", 0, 50, 20);
                    flush();
                }
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Physics...", 0, 60, 20);
                    flush();
                }
                pauseBriefly();
                this.physics = new BowlingPhysics();
                if (GameContext.debug) {
                    this.graphics.drawString("Loading Physics...Done", 0, 60, 20);
                    flush();
                }
                // In mode 3 rollIndex counts challenge rounds, resumed from settings.round.
                if (this.settings.mode == 3) {
                    this.activeScore.rollIndex = this.settings.round;
                } else if (this.settings.mode == 4) {
                    // The tutorial starts in the third frame with rolls 4, 3, 5, 1 already filled
                    // in; computeScores gives frames of 7 and 6, both finished.
                    this.activeScore.rollIndex = 4;
                    this.activeScore.rolls[0] = 4;
                    this.activeScore.rolls[1] = 3;
                    this.activeScore.rolls[2] = 5;
                    this.activeScore.rolls[3] = 1;
                    this.hintLine1 = null;
                    this.hintLine2 = null;
                    computeScores();
                }
                // Next is the intro camera sweep.
                this.state = 5;
                this.lastTime = System.currentTimeMillis();
                break;
            // Plays the intro camera animation from 0 to 1750 ms, clamped at 1750 before moving to
            // 28.
            case 5:
                this.animTime += dt;
                if (this.animTime >= 1750) {
                    this.animTime = 1750;
                    this.state = 28;
                }
                this.scene.rootGroup.animate(this.animTime);
                render(false);
                flush();
                break;
            // Sets up pins for the coming roll and, on the opponent's turn, its shot.
            case 28:
                switch (this.settings.mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        // A new frame gets a full rack; rollIndex 20 is left out because it is the
                        // tenth frame's third ball.
                        if (this.activeScore.rollIndex % 2 == 0 && this.activeScore.rollIndex != 20) {
                            showAllPins();
                        } else if (this.activeScore.rollIndex == 19 && this.activeScore.rolls[18] == 10) {
                            showAllPins();
                        } else if (this.activeScore.rollIndex == 20 && this.activeScore.rolls[19] == 10) {
                            showAllPins();
                        } else if (this.activeScore.rollIndex == 20 && this.activeScore.rolls[19] + this.activeScore.rolls[18] == 10) {
                            showAllPins();
                        }
                        break;
                    // Every challenge shot starts from its round's layout, whether or not the last
                    // shot cleared it.
                    case 3:
                        resetPinsForTurn();
                        break;
                }
                if (!this.isPlayerTurn) {
                    this.aiShot = new AiShot();
                    pickOpponentShot(this.aiShot);
                }
                this.state = 6;
                // Holds the camera at the end of the intro pose while waiting.
                this.scene.rootGroup.animate(1750);
                break;
            // Waits for the player's choice, the opponent's delay or the tutorial's next timed
            // step.
            case 6:
                this.frameTimer += dt;
                // The idle babe animation loops over an 8000 ms cycle. The +1 keeps the time
                // above 0.
                this.frameTimer %= 8000;
                this.scene.activeBabeGroup.animate(1 + this.frameTimer);
                // FIRE starts aiming, GAME_A opens the score view (not in mode 3) and GAME_B the
                // pin view.
                if (this.settings.mode != 4) {
                    if (this.isPlayerTurn) {
                        if (gameAReleased && this.settings.mode != 3) {
                            this.state = 7;
                        } else if (gameBReleased) {
                            this.state = 12;
                        } else if (fireReleased) {
                            this.state = 17;
                            this.frameTimer = 0;
                        }
                    } else {
                        // The opponent waits for aiShot.delay ms before starting its shot.
                        if (this.aiShot.timer >= this.aiShot.delay)
                            this.state = 17;
                        else
                            this.aiShot.timer += dt;
                    }
                } else {
                    // Each tutorial step waits for tutorial.delay, then opens the pin view, then
                    // the score view, then either shoots or ends. The view times stay 0 until
                    // their view state runs, which is how the order is kept.
                    if (this.tutorial.timer >= this.tutorial.delay) {
                        if (this.tutorial.pinsViewTime == 0)
                            this.state = 12;
                        else if (this.tutorial.scoreViewTime == 0)
                            this.state = 7;
                        else {
                            // The tutorial shoots only from rollIndex 4; after that shot rollIndex
                            // is 5 or 6, so the next pass through both views ends the tutorial.
                            if (this.activeScore.rollIndex == 4)
                                this.state = 17;
                            else {
                                GameContext.menu.showTutorialOver();
                                GameContext.menu.show();
                            }
                            // Clearing both view times makes the next pass show both views again.
                            this.tutorial.pinsViewTime = 0;
                            this.tutorial.scoreViewTime = 0;
                        }
                        this.tutorial.timer = 0;
                    } else {
                        this.tutorial.timer += dt;
                    }
                }
                render(true);
                flush();
                break;
            // Score view: sets the camera to 5100 and hands over to the animating state.
            case 7:
                this.animTime = 5100;
                this.state = 8;
                break;
            // Camera moves to the score view pose, clamped at 6674.
            case 8:
                this.animTime += dt;
                if (this.animTime >= 6674) {
                    this.animTime = 6674;
                    this.state = 9;
                }
                this.scene.rootGroup.animate(this.animTime);
                render(false);
                flush();
                break;
            // Holds the score view until GAME_A is released again, or in the tutorial until
            // scoreViewDuration has passed.
            case 9:
                if (this.settings.mode != 4) {
                    if (gameAReleased)
                        this.state = 10;
                } else {
                    if (this.tutorial.scoreViewTime >= this.tutorial.scoreViewDuration)
                        this.state = 10;
                    else
                        this.tutorial.scoreViewTime += dt;
                }
                render(false);
                drawScoreBoard();
                flush();
                break;
            // Camera moves on from 6674 to 8348, then state 11 returns to the waiting pose at
            // 1750.
            case 10:
                this.animTime += dt;
                if (this.animTime >= 8348) {
                    this.animTime = 8348;
                    this.state = 11;
                }
                this.scene.rootGroup.animate(this.animTime);
                render(false);
                flush();
                break;
            case 11:
                this.animTime = 1750;
                this.state = 6;
                break;
            // Pin view follows the same pattern as the score view over the key range 8316 to 11670
            // to 14990, held in state 14 until GAME_B or the tutorial timer.
            case 12:
                this.animTime = 8316;
                this.state = 13;
                break;
            case 13:
                this.animTime += dt;
                if (this.animTime >= 11670) {
                    this.animTime = 11670;
                    this.state = 14;
                }
                this.scene.rootGroup.animate(this.animTime);
                render(true);
                flush();
                break;
            case 14:
                if (this.settings.mode != 4) {
                    if (gameBReleased)
                        this.state = 15;
                } else {
                    if (this.tutorial.pinsViewTime >= this.tutorial.pinsViewDuration)
                        this.state = 15;
                    else
                        this.tutorial.pinsViewTime += dt;
                }
                render(true);
                flush();
                break;
            case 15:
                this.animTime += dt;
                if (this.animTime >= 14990) {
                    this.animTime = 14990;
                    this.state = 16;
                }
                this.scene.rootGroup.animate(this.animTime);
                render(true);
                flush();
                break;
            case 16:
                this.animTime = 1750;
                this.state = 6;
                break;
            // Camera moves from 1750 to 3354 at double speed; at the end the character is hidden
            // and the aiming arrow shown.
            case 17:
                this.animTime = 1750;
                this.state = 18;
                break;
            case 18:
                this.animTime += dt << 1;
                if (this.animTime >= 3354) {
                    this.animTime = 3354;
                    this.state = 19;
                    this.scene.activeBabeGroup.setRenderingEnable(false);
                    this.scene.arrowGroup.setRenderingEnable(true);
                }
                this.scene.rootGroup.animate(this.animTime);
                render(true);
                flush();
                // The arrow's animation and position are reset after every frame of the move, so
                // it starts from the same pose when aiming begins.
                this.scene.arrowGroup.animate(0);
                this.scene.arrowGroup.setTranslation(0.0F, 0.25F, -258.0F);
                break;
            // Sets the sideways start offset in 0.5 steps, one step per tick while a key is held,
            // not on release.
            case 19:
                if (this.settings.mode != 4) {
                    if (this.isPlayerTurn) {
                        // The limits are ±8, or ±6 on alley 2; the check comes before the step, so
                        // from -7.5 one more step reaches -8 and stops there.
                        int dmax = 8;
                        if (this.settings.alley == 2) {
                            dmax = 6;
                        }
                        if ((inputCurrent & GameCanvas.LEFT_PRESSED) != 0 && this.activeScore.offset > -dmax) {
                            this.scene.arrowGroup.translate(-0.5F, 0.0F, 0.0F);
                            this.activeScore.offset -= 0.5F;
                        } else if ((inputCurrent & GameCanvas.RIGHT_PRESSED) != 0 && this.activeScore.offset < dmax) {
                            this.scene.arrowGroup.translate(0.5F, 0.0F, 0.0F);
                            this.activeScore.offset += 0.5F;
                        } else if (fireReleased) {
                            this.state = 20;
                            this.swingTimer = 0;
                        }
                    } else {
                        // The scripted side steps toward its target from 0. The direction is the
                        // sign of the target, since (int) -2.5 / (int) 2.5 = -1, and targets are
                        // multiples of 0.5, so the offset lands on the target exactly.
                        if (this.aiShot.offset != this.activeScore.offset) {
                            int dir = (int) this.aiShot.offset / (int) Math.abs(this.aiShot.offset);
                            this.scene.arrowGroup.translate(dir * 0.5F, 0.0F, 0.0F);
                            this.activeScore.offset += dir * 0.5F;
                        } else {
                            this.state = 20;
                            this.swingTimer = 0;
                        }
                    }
                } else {
                    if (this.tutorial.offset != this.activeScore.offset) {
                        int dir = (int) this.tutorial.offset / (int) Math.abs(this.tutorial.offset);
                        this.scene.arrowGroup.translate(dir * 0.5F, 0.0F, 0.0F);
                        this.activeScore.offset += dir * 0.5F;
                    } else {
                        this.state = 20;
                        this.swingTimer = 0;
                    }
                }
                render(true);
                flush();
                break;
            // Direction meter: swingTimer runs at half speed with a 1333 ms period, and the
            // arrow's animation follows it.
            case 20:
                this.swingTimer += dt >> 1;
                this.swingTimer %= 1333;
                this.scene.arrowGroup.animate(this.swingTimer);
                // The direction is a triangle wave through 0, -0.2 at 333, 0 at 666, +0.2 at 999
                // and back to 0; at 500, (2 - 1.5015) × -0.2 gives about -0.0997.
                float v = -0.2F;
                if (this.settings.mode != 4) {
                    if (this.isPlayerTurn) {
                        if (fireReleased) {
                            if (this.swingTimer < 333) {
                                this.activeScore.direction = (this.swingTimer / 333.0F) * v;
                            } else if (this.swingTimer < 666) {
                                this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                            } else if (this.swingTimer < 999) {
                                this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                            } else {
                                this.activeScore.direction = (this.swingTimer / 333.0F - 4.0F) * v;
                            }
                            this.state = 21;
                            this.scene.powerGroup.setRenderingEnable(true);
                            this.scene.powerGroup.animate(0);
                            this.swingTimer = 0;
                        }
                    } else {
                        if (this.swingTimer < 333) {
                            this.activeScore.direction = (this.swingTimer / 333.0F) * v;
                        } else if (this.swingTimer < 666) {
                            this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                        } else if (this.swingTimer < 999) {
                            this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                        } else {
                            this.activeScore.direction = (this.swingTimer / 333.0F - 4.0F) * v;
                        }
                        // The scripted side locks when the wave comes within 0.01 of its target
                        // and snaps to that exact value, then the power meter appears.
                        if (this.activeScore.direction >= this.aiShot.direction - 0.01D && this.activeScore.direction <= this.aiShot.direction + 0.01D) {
                            this.activeScore.direction = this.aiShot.direction;
                            this.state = 21;
                            this.scene.powerGroup.setRenderingEnable(true);
                            this.scene.powerGroup.animate(0);
                            this.swingTimer = 0;
                        }
                    }
                } else {
                    if (this.swingTimer < 333) {
                        this.activeScore.direction = (this.swingTimer / 333.0F) * v;
                    } else if (this.swingTimer < 666) {
                        this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                    } else if (this.swingTimer < 999) {
                        this.activeScore.direction = (2.0F - (this.swingTimer / 333.0F)) * v;
                    } else {
                        this.activeScore.direction = (this.swingTimer / 333.0F - 4.0F) * v;
                    }
                    if (this.activeScore.direction >= this.tutorial.direction - 0.01D && this.activeScore.direction <= this.tutorial.direction + 0.01D) {
                        this.activeScore.direction = this.tutorial.direction;
                        this.state = 21;
                        this.scene.powerGroup.setRenderingEnable(true);
                        this.scene.powerGroup.animate(0);
                        this.swingTimer = 0;
                    }
                }
                render(true);
                flush();
                break;
            // Power meter with a period of 3336 ms; power rises linearly to about 5 at the
            // midpoint and falls back, so at 1000 it is about 3.0 and at 2500 about 2.5.
            case 21:
                this.swingTimer += dt;
                this.scene.powerGroup.animate(this.swingTimer);
                this.swingTimer %= 3336;
                v = 10.0F;
                if (this.settings.mode != 4) {
                    if (this.isPlayerTurn) {
                        if (fireReleased) {
                            if (this.swingTimer < 1667)
                                this.activeScore.power = (this.swingTimer * v / 3335.0F);
                            else {
                                this.activeScore.power = ((3335.0F - this.swingTimer) * v / 3335.0F);
                            }
                            this.state = 22;
                            this.swingTimer = 0;
                        }
                    } else {
                        if (this.swingTimer < 1667)
                            this.activeScore.power = (this.swingTimer * v / 3335.0F);
                        else {
                            this.activeScore.power = ((3335.0F - this.swingTimer) * v / 3335.0F);
                        }
                        // Scripted power locks within 0.5 of the target and snaps to it.
                        if (this.activeScore.power >= this.aiShot.power - 0.5F && this.activeScore.power <= this.aiShot.power + 0.5F) {
                            this.activeScore.power = this.aiShot.power;
                            this.state = 22;
                            this.swingTimer = 0;
                        }
                    }
                } else {
                    if (this.swingTimer < 1667)
                        this.activeScore.power = (this.swingTimer * v / 3335.0F);
                    else {
                        this.activeScore.power = ((3335.0F - this.swingTimer) * v / 3335.0F);
                    }
                    if (this.activeScore.power >= this.tutorial.power - 0.5D && this.activeScore.power <= this.tutorial.power + 0.5D) {
                        this.activeScore.power = this.tutorial.power;
                        this.state = 22;
                        this.swingTimer = 0;
                    }
                }
                render(true);
                flush();
                break;
            // Spin meter: the same half-speed triangle wave as direction with peak 0.002, while
            // the arrow plays its animation from 3333 ms.
            case 22:
                this.swingTimer += dt >> 1;
                this.swingTimer %= 1333;
                this.scene.arrowGroup.animate(3333 + this.swingTimer);
                v = -0.002F;
                if (this.settings.mode != 4) {
                    if (this.isPlayerTurn) {
                        if (fireReleased) {
                            if (this.swingTimer < 333)
                                this.activeScore.spin = (this.swingTimer / 333.0F) * v;
                            else if (this.swingTimer < 666)
                                this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                            else if (this.swingTimer < 999)
                                this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                            else {
                                this.activeScore.spin = (this.swingTimer / 333.0F - 4.0F) * v;
                            }
                            this.state = 23;
                            this.swingTimer = 0;
                        }
                    } else {
                        if (this.swingTimer < 333)
                            this.activeScore.spin = (this.swingTimer / 333.0F) * v;
                        else if (this.swingTimer < 666)
                            this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                        else if (this.swingTimer < 999)
                            this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                        else {
                            this.activeScore.spin = (this.swingTimer / 333.0F - 4.0F) * v;
                        }
                        // Scripted spin locks within 0.0001 of the target.
                        if (this.activeScore.spin >= this.aiShot.spin - 1.0E-004D && this.activeScore.spin <= this.aiShot.spin + 1.0E-004D) {
                            this.activeScore.spin = this.aiShot.spin;
                            this.state = 23;
                            this.swingTimer = 0;
                        }
                    }
                } else {
                    if (this.swingTimer < 333)
                        this.activeScore.spin = (this.swingTimer / 333.0F) * v;
                    else if (this.swingTimer < 666)
                        this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                    else if (this.swingTimer < 999)
                        this.activeScore.spin = (2.0F - (this.swingTimer / 333.0F)) * v;
                    else {
                        this.activeScore.spin = (this.swingTimer / 333.0F - 4.0F) * v;
                    }
                    if (this.activeScore.spin >= this.tutorial.spin - 1.0E-004D && this.activeScore.spin <= this.tutorial.spin + 1.0E-004D) {
                        this.activeScore.spin = this.tutorial.spin;
                        this.state = 23;
                        this.swingTimer = 0;
                    }
                }
                render(true);
                flush();
                break;
            // Shows the character and held ball for the release and hides the aiming nodes.
            case 23:
                this.animTime = 15000;
                this.state = 24;
                this.frameTimer = 0;
                this.scene.activeBabeGroup.setRenderingEnable(true);
                this.scene.activeHeldBallGroup.setRenderingEnable(true);
                this.scene.arrowGroup.setRenderingEnable(false);
                this.scene.powerGroup.setRenderingEnable(false);
                break;
            case 24:
                // The release animation plays at half speed while the active babe's own track
                // runs from 8519 onward.
                this.animTime += dt >> 1;
                this.frameTimer += dt;
                // The release ends at 16599; state 25 lets the character's own animation finish.
                if (this.animTime >= 16599) {
                    this.animTime = 16599;
                    this.state = 25;
                }
                this.scene.activeBabeGroup.animate(8519 + this.frameTimer);
                this.scene.rootGroup.animate(this.animTime);
                render(true);
                flush();
                break;
            // The character animation runs until 3338 ms after the release began, then the ball is
            // launched.
            case 25:
                this.frameTimer += dt;
                if (this.frameTimer > 3338) {
                    this.state = 26;
                } else {
                    this.scene.activeBabeGroup.animate(8519 + this.frameTimer);
                }
                render(true);
                flush();
                break;
            // Launches the ball: the character is hidden and the view switches to backCamera,
            // placed behind the start of the lane.
            case 26:
                this.scene.activeBabeGroup.setRenderingEnable(false);
                this.scene.activeHeldBallGroup.setRenderingEnable(false);
                this.scene.world.setActiveCamera(this.scene.backCamera);
                this.scene.activeBallGroup.setTranslation(0.0F, 2.0F, 0.0F);
                this.scene.backCamera.setTranslation(0.0F, 8.0F, 20.0F);
                this.scene.backCamera.setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
                // The ball starts at x = offset, z = 0, with sideways speed = direction and
                // forward speed = -(2 + power); offset -2.5, direction -0.1 and power 3 give
                // (-2.5, 0) and (-0.1, -5).
                this.physics.ball.position.set(utility.FixedMath.floatToFixed(this.activeScore.offset), 0);
                this.physics.ball.velocity.set(utility.FixedMath.floatToFixed(this.activeScore.direction), utility.FixedMath.floatToFixed(-2.0F - this.activeScore.power));
                this.physics.height = 0;
                this.physics.lift = 0;
                this.physics.gravity = this.launchGravity;
                this.physics.curve = utility.FixedMath.floatToFixed(this.activeScore.spin);
                this.physics.firstBounce = false;
                this.physics.secondBounce = false;
                this.scene.activeBallGroup.setRenderingEnable(true);
                // Speeds, curve and gravity are multiplied by 5 for the first part of the lane, so
                // the example becomes (-0.5, -25) per tick.
                this.physics.ball.velocity.z = utility.FixedMath.fixedMul(this.physics.ball.velocity.z, this.roundingFactor);
                this.physics.ball.velocity.x = utility.FixedMath.fixedMul(this.physics.ball.velocity.x, this.roundingFactor);
                this.physics.curve = utility.FixedMath.fixedMul(this.physics.curve, this.roundingFactor);
                this.physics.gravity = utility.FixedMath.fixedMul(this.physics.gravity, this.roundingFactor);
                this.releaseHandled = true;
                this.state = 27;
                sound.SoundPlayer.play(sound.SoundPlayer.rollSound);
                break;
            // Moves the ball one fixed step per tick, not scaled by dt, so its speed on screen
            // follows the frame rate.
            case 27:
                // Past -350 the roll ends and state 29 counts pins on the next call; from -310 on
                // the ball is hidden.
                if (this.physics.ball.position.z < this.ballDropZ) {
                    this.state = 29;
                } else {
                    if (this.physics.ball.position.z < this.ballCutoffZ) {
                        this.scene.activeBallGroup.setRenderingEnable(false);
                    }
                }
                // Past -150 the camera takes a fixed view of the pin deck; before that it trails
                // 30 units behind the ball. Curve is added to the sideways speed each tick, so
                // spin bends the path more and more.
                if (this.physics.ball.position.z < utility.FixedMath.intToFixed(-150)) {
                    this.physics.ball.velocity.x += this.physics.curve;
                    this.physics.ball.position.x += this.physics.ball.velocity.x;
                    this.physics.ball.position.z += this.physics.ball.velocity.z;
                    this.scene.backCamera.setTranslation(12.0F, 15.0F, -250.0F);
                    this.scene.backCamera.setOrientation(15.0F, -1.0F, 1.0F, 0.0F);
                } else {
                    this.physics.ball.velocity.x += this.physics.curve;
                    this.physics.ball.position.x += this.physics.ball.velocity.x;
                    this.physics.ball.position.z += this.physics.ball.velocity.z;
                    this.scene.backCamera.setTranslation(0.0F, 8.0F, 30.0F + utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                }

                // Edge handling by alley: gutters on 0, 1, 3 and 4, banks on 2, and hops on 4.
                switch (this.settings.alley) {
                    case 0:
                    case 1:
                    case 3:
                        // A ball crossing ±10 is held at ±10.5 with no sideways speed or spin and
                        // is drawn at height 0 instead of 2.
                        if (this.physics.ball.position.x >= this.rightLimit) {
                            this.physics.ball.position.x = this.rightReset;
                            this.physics.ball.velocity.x = 0;
                            this.activeScore.spin = 0.0F;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 0.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else if (this.physics.ball.position.x <= this.leftLimit) {
                            this.physics.ball.position.x = this.leftReset;
                            this.physics.ball.velocity.x = 0;
                            this.activeScore.spin = 0.0F;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 0.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else {
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 2.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        }
                        break;
                    case 2:
                        // Past the right edge the overshoot becomes height and pushStep steers the
                        // ball back: at x = 10.5 the ball is drawn at 2.5.
                        if (this.physics.ball.position.x >= this.rightLimit) {
                            this.physics.height = this.physics.ball.position.x - this.rightLimit;
                            this.physics.ball.velocity.x += this.pushStep;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 2.0F + utility.FixedMath.fixedToFloat(this.physics.height), utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else if (this.physics.ball.position.x <= this.leftLimit) {
                            // rightLimit is added here instead of subtracting leftLimit; both give
                            // the overshoot because the limits are symmetric (±10). height is
                            // negative on this side, so it is negated for the ball.
                            this.physics.height = this.physics.ball.position.x + this.rightLimit;
                            this.physics.ball.velocity.x -= this.pushStep;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 2.0F + utility.FixedMath.fixedToFloat(-this.physics.height), utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else {
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 2.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        }
                        break;
                    case 4:
                        if (this.physics.ball.position.x >= this.rightLimit) {
                            this.physics.ball.position.x = this.rightReset;
                            this.physics.ball.velocity.x = 0;
                            this.activeScore.spin = 0.0F;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 0.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else if (this.physics.ball.position.x <= this.leftLimit) {
                            this.physics.ball.position.x = this.leftReset;
                            this.physics.ball.velocity.x = 0;
                            this.activeScore.spin = 0.0F;
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 0.0F, utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        } else {
                            // Alley 4 starts a hop at -100 and another at -250, each once per roll
                            // and only while the ball is on the lane.
                            if (this.physics.ball.position.z <= this.firstHopZ && !this.physics.firstBounce) {
                                this.physics.lift = utility.FixedMath.fixedDiv(-this.physics.ball.velocity.z, this.hopLiftDivisor);
                                this.physics.gravity = this.hopGravity;
                                this.physics.firstBounce = true;
                            } else if (this.physics.ball.position.z <= this.settleZ && !this.physics.secondBounce) {
                                this.physics.lift = utility.FixedMath.fixedDiv(-this.physics.ball.velocity.z, this.hopLiftDivisor);
                                this.physics.gravity = this.hopGravity;
                                this.physics.secondBounce = true;
                            }
                            // Lift falls by 0.1 a tick and height is clamped at 0. A lift of 0.25
                            // gives heights 0.25, 0.4, 0.45, 0.4, 0.25, then 0, where lift and
                            // gravity are zeroed. Before the first hop, lift 0 plus launch gravity
                            // sends height below 0 and the clamp zeroes all three on the first
                            // tick.
                            this.physics.height += this.physics.lift;
                            this.physics.lift += this.physics.gravity;
                            if (this.physics.height <= 0) {
                                this.physics.height = 0;
                                this.physics.lift = 0;
                                this.physics.gravity = 0;
                            }
                            this.scene.activeBallGroup.setTranslation(utility.FixedMath.fixedToFloat(this.physics.ball.position.x), 2.0F + utility.FixedMath.fixedToFloat(this.physics.height), utility.FixedMath.fixedToFloat(this.physics.ball.position.z));
                        }
                        break;
                }
                // Turns the ball 30 degrees each tick around an axis built from its velocity, so
                // it looks like it is rolling.
                this.scene.activeBallGroup.postRotate(30.0F, utility.FixedMath.fixedToFloat(this.physics.ball.velocity.z), 0.0F, utility.FixedMath.fixedToFloat(this.physics.ball.velocity.x));
                // Undoes the launch scaling once, the first tick the ball is past -250, returning
                // a -25 step to -5; gravity keeps its scaled value.
                if (this.physics.ball.position.z < this.settleZ && this.releaseHandled) {
                    this.physics.ball.velocity.z = utility.FixedMath.fixedDiv(this.physics.ball.velocity.z, this.roundingFactor);
                    this.physics.ball.velocity.x = utility.FixedMath.fixedDiv(this.physics.ball.velocity.x, this.roundingFactor);
                    this.physics.curve = utility.FixedMath.fixedDiv(this.physics.curve, this.roundingFactor);
                    this.releaseHandled = false;
                }
                // Pins are stepped only after the ball passes -280, and only pins still in play
                // this roll.
                if (this.physics.ball.position.z < this.pinRestZ) {
                    for (int q = 0; q < this.physics.pins.length; q++) {
                        if (this.physics.pins[q].active) {
                            // A moving pin advances by its speed and then keeps 95% of it, so
                            // after 14 ticks it keeps about half.
                            if (this.physics.pins[q].velocity.z != 0 || this.physics.pins[q].velocity.x != 0) {
                                this.physics.pins[q].position.x += this.physics.pins[q].velocity.x;
                                this.physics.pins[q].position.z += this.physics.pins[q].velocity.z;
                                this.physics.pins[q].velocity.x = utility.FixedMath.fixedMul(this.physics.pins[q].velocity.x, this.pinDamping);
                                this.physics.pins[q].velocity.z = utility.FixedMath.fixedMul(this.physics.pins[q].velocity.z, this.pinDamping);
                                // Hitting the ±8 walls reverses the sideways speed and lays the
                                // pin flat by setting its tilt to 90.
                                if (this.physics.pins[q].position.x > this.pinRightLimit || this.physics.pins[q].position.x < this.pinLeftLimit) {
                                    this.physics.pins[q].velocity.x = -this.physics.pins[q].velocity.x;
                                    this.scene.activePinGroups[q].setOrientation(90.0F, utility.FixedMath.fixedToFloat(this.physics.pins[q].velocity.z), 0.0F, utility.FixedMath.fixedToFloat(this.physics.pins[q].velocity.x));
                                    this.physics.pinTilt[q] = 90;
                                }
                                // While upright, a pin tips by 15 degrees times the whole part of
                                // its squared speed; a speed of (1.5, -1.5) gives 4.5, so 4, or 60
                                // degrees this tick. Slow pins do not tip.
                                if (this.physics.pinTilt[q] < 90) {
                                    this.scene.activePinGroups[q].setTranslation(utility.FixedMath.fixedToFloat(this.physics.pins[q].position.x), 0.0F, utility.FixedMath.fixedToFloat(this.physics.pins[q].position.z));
                                    int orient = utility.FixedMath.fixedToInt(utility.FixedMath.fixedMul(this.physics.pins[q].velocity.x, this.physics.pins[q].velocity.x) + utility.FixedMath.fixedMul(this.physics.pins[q].velocity.z, this.physics.pins[q].velocity.z));
                                    com.nordedex.bb.physics.Vec2 n = this.physics.pins[q].velocity;
                                    this.scene.activePinGroups[q].postRotate(orient * 15, utility.FixedMath.fixedToFloat(n.z), 0.0F, utility.FixedMath.fixedToFloat(n.x));
                                    this.physics.pinTilt[q] += orient * 15;
                                } else {
                                    // A pin tilted 90 or more is drawn raised by 1.5 as it lies on
                                    // its side.
                                    this.scene.activePinGroups[q].setTranslation(utility.FixedMath.fixedToFloat(this.physics.pins[q].position.x), 1.5F, utility.FixedMath.fixedToFloat(this.physics.pins[q].position.z));
                                }
                                // A moving pin knocks down every other active pin within contact
                                // range.
                                for (int w = 0; w < this.physics.pins.length; w++) {
                                    if (q != w && this.physics.pins[w].active && pinsContact(this.physics.pins[q], this.physics.pins[w])) {
                                        com.nordedex.bb.physics.Body.collide(this.physics.pins[q], this.physics.pins[w], true);
                                        this.physics.pinHit[w] = true;
                                        this.physics.pins[w].standing = false;
                                    }
                                }
                            }
                            // The ball can strike each pin once per roll; ballHit stops repeated
                            // impacts while they still overlap.
                            if (!this.physics.ballHit[q] && pinsOverlap(this.physics.ball, this.physics.pins[q])) {
                                com.nordedex.bb.physics.Body.collide(this.physics.ball, this.physics.pins[q], false);
                                this.physics.ballHit[q] = true;
                                this.physics.pins[q].standing = false;
                            }
                        }
                    }
                }
                // standing is reset after each roll, so this counts only pins knocked in the
                // current roll.
                int knocked = 0;
                for (int i = 0; i < 10; i++) {
                    if (!this.physics.pins[i].standing)
                        knocked++;
                }
                // One or two pins down call the hit sound every tick; more than two stop it and
                // call the crash sound.
                if (knocked == 1 || knocked == 2)
                    sound.SoundPlayer.play(sound.SoundPlayer.hitSound);
                else if (knocked > 2) {
                    sound.SoundPlayer.stop(sound.SoundPlayer.hitSound);
                    sound.SoundPlayer.play(sound.SoundPlayer.crashSound);
                }
                render(false);
                flush();
                break;
            // Scores the roll: knocked pins leave play and are hidden, and standing is set back to
            // true so the next roll counts from zero.
            case 29:
                this.scene.activeBallGroup.setRenderingEnable(false);
                int pinsDown = 0;
                for (int i = 0; i < 10; i++) {
                    if (!this.physics.pins[i].standing) {
                        pinsDown++;
                        this.physics.pins[i].active = false;
                        this.physics.pins[i].standing = true;
                        this.scene.activePinGroups[i].setRenderingEnable(false);
                    }
                }
                // The roll lands in the slot rollIndex points to; advanceRollIndex moves the index
                // on later, in state 30.
                this.activeScore.rolls[this.activeScore.rollIndex] = pinsDown;
                // Undoes the arrow's offset from state 19 and clears the offset for the next aim.
                this.scene.arrowGroup.translate(-this.activeScore.offset, 0.0F, 0.0F);
                this.activeScore.offset = 0.0F;
                this.frameTimer = 0;
                this.scene.activeBabeGroup.setRenderingEnable(true);
                this.scene.world.setActiveCamera(this.scene.camera);
                // Ten in one roll is a strike; clearing the remaining pins with a second ball is
                // not, and state 33 shows it as a spare.
                if (this.activeScore.rolls[this.activeScore.rollIndex] == 10)
                    this.state = 32;
                else {
                    this.state = 33;
                }
                break;
            // Strike message while the character plays from 13000 ms, for up to 5600 ms or until
            // FIRE is released.
            case 32:
                this.frameTimer += dt;
                if (this.frameTimer > 5600 || fireReleased) {
                    this.state = 30;
                    this.frameTimer = 0;
                } else {
                    this.scene.activeBabeGroup.animate(13000 + this.frameTimer);
                }
                render(true);
                fontPtr.setStyle(GameContext.styleNormal);
                fontPtr.drawCentered("STRIKE!", this.graphics, 150);
                flush();
                break;
            // Result message while the character plays from 1301 ms, for up to 6700 ms or until
            // FIRE is released.
            case 33:
                this.frameTimer += dt;
                if (this.frameTimer > 6700 || fireReleased) {
                    this.state = 30;
                    this.frameTimer = 0;
                } else {
                    this.scene.activeBabeGroup.animate(1301 + this.frameTimer);
                }
                render(true);
                fontPtr.setStyle(GameContext.styleNormal);
                // An odd rollIndex is the second ball of a frame, so a total of 10 with the roll
                // before is a spare; on a first ball, isSplit decides.
                if (this.activeScore.rollIndex % 2 == 1) {
                    if (this.activeScore.rolls[this.activeScore.rollIndex] + this.activeScore.rolls[this.activeScore.rollIndex - 1] == 10)
                        fontPtr.drawCentered("SPARE!", this.graphics, 150);
                    else if (this.activeScore.rolls[this.activeScore.rollIndex] == 1)
                        fontPtr.drawCentered(this.activeScore.rolls[this.activeScore.rollIndex] + " PIN DOWN", this.graphics, 150);
                    else
                        fontPtr.drawCentered(this.activeScore.rolls[this.activeScore.rollIndex] + " PINS DOWN", this.graphics, 150);
                } else if (isSplit()) {
                    fontPtr.drawCentered("SPLIT!", this.graphics, 150);
                } else if (this.activeScore.rolls[this.activeScore.rollIndex] == 1) {
                    fontPtr.drawCentered(this.activeScore.rolls[this.activeScore.rollIndex] + " PIN DOWN", this.graphics, 150);
                } else {
                    fontPtr.drawCentered(this.activeScore.rolls[this.activeScore.rollIndex] + " PINS DOWN", this.graphics, 150);
                }
                flush();
                break;
            // Moves to the next roll. advanceRollIndex and computeScores work on the card that
            // just rolled, so they must run before selectActiveScore switches activeScore.
            case 30:
                switch (this.settings.mode) {
                    case 0:
                    case 4:
                        advanceRollIndex();
                        computeScores();
                        selectActiveScore();
                        if (this.playerScore.finished)
                            this.state = 4;
                        else {
                            this.state = 28;
                        }
                        break;
                    case 1:
                    case 2:
                        advanceRollIndex();
                        computeScores();
                        selectActiveScore();
                        // A two-sided game ends only when both cards are finished.
                        if (this.playerScore.finished && this.opponentScore.finished)
                            this.state = 4;
                        else {
                            this.state = 28;
                        }
                        break;
                    case 3:
                        // A finished challenge goes to the menu before state 28 runs, because
                        // resetPinsForTurn would index past the 5 round layouts.
                        advanceShot();
                        if (this.playerScore.finished) {
                            GameContext.menu.showChallengeOver();
                            GameContext.menu.show();
                        } else {
                            this.state = 28;
                        }
                        break;
                }
                break;
            // End-of-game camera replay from 5100 to 6674, then the final score screen.
            case 4:
                // animTime enters this state at 16599 from the last release, so it is pulled back
                // into the replay range first.
                if (this.animTime < 5100 || this.animTime > 6674) {
                    this.animTime = 5100;
                }
                this.animTime += dt;
                if (this.animTime >= 6674) {
                    this.state = 1;
                }
                this.scene.camera.animate(this.animTime);
                render(false);
                flush();
                break;
        }
    }

    /**
     * Picks the opponent's next shot from shotTable and sets a 2000 ms wait before it starts.
     */
    private void pickOpponentShot(AiShot shot) {
        // Pick a shot row range by difficulty, then one of the three shots in that row
        int minRow = 4;
        // Levels outside 0 to 2 keep the rows 4 to 6.
        int maxRow = 6;
        switch (this.settings.level) {
            case 0:
                minRow = 0;
                maxRow = 7;
                break;
            case 1:
                minRow = 4;
                maxRow = 10;
                break;
            case 2:
                minRow = 7;
                maxRow = 10;
                break;
        }
        Random rng = new Random();
        // Row and column are both chosen at random: level 1 allows rows 4 to 10, and row 5 gives
        // one of the entries 15, 16 or 17.
        int row = minRow + rng.nextInt(maxRow - minRow + 1);
        int col = row * 3 + rng.nextInt(3);
        shot.timer = 0;
        shot.delay = 2000;
        shot.offset = shotTable[col][0];
        shot.direction = shotTable[col][1];
        shot.power = shotTable[col][2];
        shot.spin = shotTable[col][3];
    }

    /**
     * Moves the power meter from power.m3g into the scene, hidden until the direction is locked,
     * at (7, 10, -270).
     */
    private static void loadPowerMeter(SceneNodes scene) {
        Object3D[] objects = null;
        try {
            objects = Loader.load("/ThreeD/power.m3g");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world = (World) objects[i];
                // The meter's appearance, found by a fixed user ID, gets alpha blending with
                // colour, alpha and depth writes on, so its transparent parts blend with the
                // alley.
                Appearance appearance = (Appearance) world.find(274992333);
                CompositingMode comp = new CompositingMode();
                comp.setBlending(CompositingMode.ALPHA);
                comp.setAlphaWriteEnable(true);
                comp.setColorWriteEnable(true);
                comp.setDepthTestEnable(true);
                appearance.setCompositingMode(comp);
                Group obj = (Group) world.find(421721094);
                // An M3G node can have only one parent, so each node is taken out of its loaded
                // World before it is added to scene.world.
                world.removeChild(obj);
                scene.world.addChild(obj);
                scene.powerGroup = obj;
                scene.powerGroup.setRenderingEnable(false);
                scene.powerGroup.setTranslation(7.0F, 10.0F, -270.0F);
                return;
            }
        }
    }

    /**
     * Builds scene.world from an alley file, a camera file, a light, an optional sky and light
     * sprites, and the aiming arrow; the alley index picks the file and two user IDs.
     */
    private void loadAlley(SceneNodes scene, int alleyType) {
        String filePath = null;
        switch (alleyType) {
            case 0:
                filePath = "/ThreeD/Alley01/Alley01.m3g";
                break;
            case 1:
                filePath = "/ThreeD/Alley02/Alley02.m3g";
                break;
            case 2:
                filePath = "/ThreeD/Alley03/Alley03.m3g";
                break;
            case 3:
                filePath = "/ThreeD/Alley04/Alley04.m3g";
                break;
            case 4:
                filePath = "/ThreeD/Alley05/Alley05.m3g";
                break;
        }
        int targetGroup = 0;
        int shadingIndex = 0;
        switch (alleyType) {
            case 0:
                targetGroup = 60;
                shadingIndex = 18;
                break;
            case 1:
                targetGroup = 68;
                shadingIndex = 23;
                break;
            case 2:
                targetGroup = 79;
                shadingIndex = 26;
                break;
            case 3:
                targetGroup = 129;
                shadingIndex = 40;
                break;
            case 4:
                targetGroup = 131;
                shadingIndex = 39;
                break;
        }

        Object3D[] objects = null;
        try {
            objects = Loader.load(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world = (World) objects[i];
                // Only the alley's main group, found by ID, goes into a fresh World; everything
                // else in the file is left behind.
                scene.world = new World();
                Group obj = (Group) world.find(targetGroup);
                world.removeChild(obj);
                scene.world.addChild(obj);
                break;
            }
        }

        Object3D[] objects2 = null;
        try {
            if (alleyType != 2) {
                objects2 = Loader.load("/ThreeD/CameraAll.m3g");
            } else {
                objects2 = Loader.load("/ThreeD/CameraSpc.m3g");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < objects2.length; i++) {
            if (objects2[i] instanceof World) {
                World world2 = (World) objects2[i];
                // The camera goes under rootGroup, so rootGroup.animate in the state machine moves
                // the camera along its keyframes; alley 2 uses its own camera file.
                scene.rootGroup = new Group();
                scene.camera = (Camera) world2.find(9);
                world2.removeChild(scene.camera);
                scene.rootGroup.addChild(scene.camera);
                scene.world.addChild(scene.rootGroup);
                scene.world.setActiveCamera(scene.camera);
                // A 50 degree view with aspect 0.75, which is 240 / 320, matching render's
                // viewport.
                scene.camera.setPerspective(50.0F, 0.75F, 1.0F, 2000.0F);
                break;
            }
        }

        Light light = new Light();
        light.setMode(Light.AMBIENT);
        light.setIntensity(3.0F);
        scene.world.addChild(light);

        // The polygon mode found by the alley's second ID is switched to flat shading.
        PolygonMode poly = (PolygonMode) scene.world.find(shadingIndex);
        poly.setShading(PolygonMode.SHADE_FLAT);

        // Alleys 2 and 4 get a sky background: alley 4 always the first image, alley 2 one of the
        // two at random. It repeats vertically and has a border horizontally.
        if (alleyType == 2 || alleyType == 4) {
            Image2D texture = null;
            String[] skies = {
                "/ThreeD/Sky/Sky_night.png",
                "/ThreeD/Sky/Sky_day.png"
            };
            String skyTex = skies[0];
            if (alleyType == 2) {
                Random rng = new Random();
                skyTex = skies[rng.nextInt(2)];
            }
            try {
                Object3D[] objx = Loader.load(skyTex);
                texture = (Image2D) objx[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
            Background background = new Background();
            background.setImage(texture);
            background.setImageMode(Background.BORDER, Background.REPEAT);
            scene.world.setBackground(background);
        }

        // Alley 4 gets three additive light sprites sharing one texture and appearance; update
        // switches two of them on and off.
        if (alleyType == 4) {
            try {
                Object3D[] objx = Loader.load("/ThreeD/Alley05/light.png");
                Image2D texture = (Image2D) objx[0];
                Appearance appearance = new Appearance();
                CompositingMode comp = new CompositingMode();
                comp.setBlending(CompositingMode.ALPHA_ADD);
                appearance.setCompositingMode(comp);
                scene.leftSprite = new Sprite3D(true, texture, appearance);
                scene.world.addChild(scene.leftSprite);
                scene.leftSprite.setTranslation(106.0F, 35.0F, -241.0F);
                scene.leftSprite.scale(75.0F, 75.0F, 10.0F);
                scene.rightSprite = new Sprite3D(true, texture, appearance);
                scene.world.addChild(scene.rightSprite);
                scene.rightSprite.setTranslation(-102.0F, 35.0F, -241.0F);
                scene.rightSprite.scale(75.0F, 75.0F, 10.0F);
                scene.shadowSprite = new Sprite3D(true, texture, appearance);
                scene.world.addChild(scene.shadowSprite);
                scene.shadowSprite.setTranslation(137.0F, 35.0F, 187.0F);
                scene.shadowSprite.scale(75.0F, 75.0F, 10.0F);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            objects2 = Loader.load("/ThreeD/Arrow.m3g");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The arrow is the first Group child of the arrow file's World; the loop stops right after
        // removing it, so the shifted child indices do not matter.
        for (int i = 0; i < objects2.length; i++) {
            if (objects2[i] instanceof World) {
                World world = (World) objects2[i];
                for (int k = 0; k < world.getChildCount(); k++) {
                    if (world.getChild(k) instanceof Group) {
                        scene.arrowGroup = (Group) world.getChild(k);
                        world.removeChild(scene.arrowGroup);
                        scene.world.addChild(scene.arrowGroup);
                        scene.arrowGroup.setRenderingEnable(false);
                        if (this.settings.alley == 2) {
                            scene.arrowGroup.translate(0.0F, 6.0F, 0.0F);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Loads the player's character into wallGroup and, when there is an opponent, the opponent's
     * into effectGroup, each with its held ball textured.
     */
    private void loadBabes(SceneNodes scene, int babe1_param, int babe2_param) {
        int[] groupIds = {421721094, 421721094, 421721094, 122, 421721094, 122};
        int[] heldBallIds = {21287045, 21287045, 340069895, 123, 340069895, 123};
        int[] ballTextureIds = {907235655, 907235655, 186169671, 79, 186169671, 80};
        int skinTextureId = 55989208;
        Object3D[] objects = null;
        Image2D texture = null;
        String filePath;

        // Index 0 uses the Babe01 model and the rest use Babe05; every index other than 0 and 4
        // also loads its own skin image and is then treated as 4 for the ID tables.
        if (babe1_param == 0) {
            filePath = "/ThreeD/Babes/Babe01.m3g";
        } else if (babe1_param == 4) {
            filePath = "/ThreeD/Babes/Babe05.m3g";
        } else {
            // The other babes reuse the Babe05 model with their own skin texture
            filePath = "/ThreeD/Babes/Babe05.m3g";
            try {
                texture = (Image2D) Loader.load("/ThreeD/Babes/Babe" + (babe1_param + 1) + ".png")[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
            babe1_param = 4;
        }

        try {
            objects = Loader.load(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world1 = (World) objects[i];
                scene.lanesGroup = (Group) world1.find(groupIds[babe1_param]);
                world1.removeChild(scene.lanesGroup);
                scene.wallGroup.addChild(scene.lanesGroup);
                // The model is turned -90 degrees about X and placed at (-6, 0, 28) in the scene.
                scene.lanesGroup.postRotate(-90.0F, 1.0F, 0.0F, 0.0F);

                // The held-ball node stays hidden until the release in state 23, and shows the
                // ball texture loaded by loadBall.
                scene.scoreGroup = (Group) scene.lanesGroup.find(heldBallIds[babe1_param]);
                scene.scoreGroup.setRenderingEnable(false);
                Texture2D ballTex = (Texture2D) scene.scoreGroup.find(ballTextureIds[babe1_param]);
                ballTex.setImage(this.ballTexture1);

                scene.lanesGroup.translate(-6.0F, 0.0F, 28.0F);

                if (texture != null) {
                    Texture2D objy = (Texture2D) scene.lanesGroup.find(skinTextureId);
                    objy.setImage(texture);
                }
                break;
            }
        }

        if (babe2_param != -1) {
            // texture still holds the player's skin from above, so it is cleared for indices 0 and
            // 4 so that skin is not put on the opponent.
            if (babe2_param == 0) {
                filePath = "/ThreeD/Babes/Babe01.m3g";
                texture = null;
            } else if (babe2_param == 4) {
                filePath = "/ThreeD/Babes/Babe05.m3g";
                texture = null;
            } else {
                filePath = "/ThreeD/Babes/Babe05.m3g";
                try {
                    texture = (Image2D) Loader.load("/ThreeD/Babes/Babe" + (babe2_param + 1) + ".png")[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
                babe2_param = 4;
            }

            Object3D[] objects3 = null;
            try {
                objects3 = Loader.load(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (int j = 0; j < objects3.length; j++) {
                if (objects3[j] instanceof World) {
                    World world3 = (World) objects3[j];
                    scene.hudGroup = (Group) world3.find(groupIds[babe2_param]);
                    world3.removeChild(scene.hudGroup);
                    scene.effectGroup.addChild(scene.hudGroup);
                    scene.hudGroup.postRotate(-90.0F, 1.0F, 0.0F, 0.0F);

                    scene.titleGroup = (Group) scene.hudGroup.find(heldBallIds[babe2_param]);
                    scene.titleGroup.setRenderingEnable(false);
                    Texture2D ballTex = (Texture2D) scene.titleGroup.find(ballTextureIds[babe2_param]);
                    ballTex.setImage(this.ballTexture2);

                    scene.hudGroup.translate(-6.0F, 0.0F, 28.0F);

                    if (texture != null) {
                        Texture2D objy2 = (Texture2D) scene.hudGroup.find(skinTextureId);
                        objy2.setImage(texture);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Builds 10 pin copies for each side from one template, with each side's own texture. Here
     * playerPin and opponentPin are the two sides' pin choices, and -1 skips the opponent's side.
     */
    private static void loadPins(SceneNodes scene, int playerPin, int opponentPin) {
        Object3D[] objects = null;
        Image2D texture = null;
        try {
            objects = Loader.load("/ThreeD/Pin.m3g");
            texture = (Image2D) Loader.load("/ThreeD/Tex/Pin_" + (playerPin + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world = (World) objects[i];
                // The pin template (ID 25) is taken out of the file and only its ten copies go
                // into the scene, hidden until setPinState places them.
                Group obj = (Group) world.find(25);
                world.removeChild(obj);
                Texture2D objy = (Texture2D) obj.find(13);
                objy.setImage(texture);
                for (int j = 0; j < 10; j++) {
                    Group copy = (Group) obj.duplicate();
                    scene.pinGroups[j] = copy;
                    scene.wallGroup.addChild(scene.pinGroups[j]);
                    scene.pinGroups[j].setRenderingEnable(false);
                }
                break;
            }
        }
        if (opponentPin != -1) {
            // M3G duplicate() copies nodes but keeps referring to the same texture objects, so the
            // opponent's pins come from a second template load to get their own texture.
            objects = null;
            texture = null;
            try {
                objects = Loader.load("/ThreeD/Pin.m3g");
                texture = (Image2D) Loader.load("/ThreeD/Tex/Pin_" + (opponentPin + 1) + ".png")[0];
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof World) {
                    World world = (World) objects[i];
                    Group obj = (Group) world.find(25);
                    world.removeChild(obj);
                    Texture2D objy = (Texture2D) obj.find(13);
                    objy.setImage(texture);
                    for (int j = 0; j < 10; j++) {
                        Group copy = (Group) obj.duplicate();
                        scene.opponentPinGroups[j] = copy;
                        scene.effectGroup.addChild(scene.opponentPinGroups[j]);
                        scene.opponentPinGroups[j].setRenderingEnable(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Creates the trailing backCamera and loads one ball per side, each from the first Group in
     * the ball file with its own texture, hidden until launch.
     */
    private void loadBall(SceneNodes scene, int ballColor1, int ballColor2) {
        scene.backCamera = new Camera();
        scene.backCamera.setPerspective(50.0F, 0.75F, 1.0F, 2000.0F);
        scene.world.addChild(scene.backCamera);

        Object3D[] objects = null;
        try {
            objects = Loader.load("/ThreeD/Ball.m3g");
            // The texture is kept in a field because loadBabes applies it to the held ball as
            // well.
            this.ballTexture1 = (Image2D) Loader.load("/ThreeD/Tex/Ball_" + (ballColor1 + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world = (World) objects[i];
                for (int j = 0; j < world.getChildCount(); j++) {
                    if (world.getChild(j) instanceof Group) {
                        scene.menuGroup = (Group) world.getChild(j);
                        world.removeChild(scene.menuGroup);
                        Texture2D objx = (Texture2D) scene.menuGroup.find(13);
                        objx.setImage(this.ballTexture1);
                        scene.menuGroup.setRenderingEnable(false);
                        scene.wallGroup.addChild(scene.menuGroup);
                        break;
                    }
                }
                break;
            }
        }

        if (ballColor2 != -1) {
            objects = null;
            try {
                objects = Loader.load("/ThreeD/Ball.m3g");
                this.ballTexture2 = (Image2D) Loader.load("/ThreeD/Tex/Ball_" + (ballColor2 + 1) + ".png")[0];
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof World) {
                    World world = (World) objects[i];
                    for (int j = 0; j < world.getChildCount(); j++) {
                        if (world.getChild(j) instanceof Group) {
                            scene.overlayGroup = (Group) world.getChild(j);
                            world.removeChild(scene.overlayGroup);
                            Texture2D objx = (Texture2D) scene.overlayGroup.find(13);
                            objx.setImage(this.ballTexture2);
                            scene.overlayGroup.setRenderingEnable(false);
                            scene.effectGroup.addChild(scene.overlayGroup);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Puts all ten pins back in play at their rack spots.
     */
    private void showAllPins() {
        for (int pin = 0; pin < 10; pin++) {
            setPinState(pin, true);
        }
    }

    /**
     * Clears the rack, then puts back only the pins listed for the current challenge round;
     * rollIndex counts rounds 0 to 4 here.
     */
    private void resetPinsForTurn() {
        for (int pin = 0; pin < 10; pin++) {
            setPinState(pin, false);
        }
        // Challenge pin layouts: one row per round, chosen by the challenge level
        int[][] indices = null;
        switch (this.settings.level) {
            case 0:
                // Numbers follow setPinState's rack: 0 at the front, 1 and 2 next, 3 to 5, then 6
                // to 9 at the back; level 1's first round stands pins 3 and 4.
                indices = new int[][] {{4}, {7}, {9}, {3}, {6}};
                break;
            case 1:
                indices = new int[][] {{3, 4}, {7, 8}, {1, 4}, {8, 9, 5}, {1, 3, 6}};
                break;
            case 2:
                indices = new int[][] {{4, 0}, {7, 2}, {6, 1}, {9, 2}, {8, 1}};
                break;
            case 3:
                indices = new int[][] {{3, 0, 5}, {0, 5, 7}, {6, 1, 8}, {7, 2, 9}, {8, 3, 2}};
                break;
            case 4:
                indices = new int[][] {
                    {3, 4, 5, 1, 2, 0, 8},
                    {3, 4, 5, 1, 2, 0, 6},
                    {7, 8, 9, 3, 4, 5, 0},
                    {7, 8, 9, 4, 1, 2, 0},
                    {6, 7, 8, 3, 5, 1, 2}
                };
                break;
        }
        int[] selection = indices[this.activeScore.rollIndex];
        for (int i = 0; i < selection.length; i++) {
            setPinState(selection[i], true);
        }
    }

    /**
     * A split is called only when exactly 8 pins fell and one of the pairs 3–5, 7–9, 6–8 or 6–9 is
     * still up. Knocked pins are already out of play from state 29, so active means still
     * standing.
     */
    private boolean isSplit() {
        if (this.activeScore.rolls[this.activeScore.rollIndex] == 8) {
            if ((this.physics.pins[3].active && this.physics.pins[5].active) ||
                (this.physics.pins[7].active && this.physics.pins[9].active) ||
                (this.physics.pins[6].active && this.physics.pins[8].active) ||
                (this.physics.pins[6].active && this.physics.pins[9].active)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts one pin at its rack spot and clears its motion, tilt and ball-hit flag; the standing
     * argument decides whether it is in play and visible, and standing is always reset to true.
     */
    private void setPinState(int pin, boolean standing) {
        int rx = utility.FixedMath.floatToFixed(2.0F);
        int rz = utility.FixedMath.floatToFixed(-3.4F);
        // Rows lie 3.4 units apart and pins 4 apart; pin 9 sits at x = 6, z = -300 - 10.2 =
        // -310.2.
        int[] xValues = {0, -rx, rx, -rx * 2, 0, rx * 2, -rx * 3, -rx, rx, rx * 3};
        int[] zValues = {0, rz, rz, rz * 2, rz * 2, rz * 2, rz * 3, rz * 3, rz * 3, rz * 3};
        this.scene.activePinGroups[pin].setTranslation(utility.FixedMath.fixedToFloat(xValues[pin]), 0.0F, -300.0F + utility.FixedMath.fixedToFloat(zValues[pin]));
        this.scene.activePinGroups[pin].setRenderingEnable(standing);
        this.scene.activePinGroups[pin].setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
        this.scene.activePinGroups[pin].setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
        this.physics.pins[pin].position.x = xValues[pin];
        this.physics.pins[pin].position.z = utility.FixedMath.intToFixed(-300) + zValues[pin];
        this.physics.pins[pin].velocity.x = 0;
        this.physics.pins[pin].velocity.z = 0;
        this.physics.pinTilt[pin] = 0;
        this.physics.pins[pin].active = standing;
        this.physics.pins[pin].standing = true;
        this.physics.ballHit[pin] = false;
    }

    /**
     * Loads the score card, pin tray and small pin images drawn by drawScoreBoard and drawPinTray.
     */
    private void loadHudImages() {
        try {
            this.scorecardImage = Image.createImage("/Hud/scorecard.png");
            this.smallPinImage = Image.createImage("/Hud/smallpin.png");
            this.pinTrayImage = Image.createImage("/Hud/pintray.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds frame scores on every call from the rolls, so bonuses are never added twice. The
     * loop scores only frames whose rolls are all in: after rolls 0 to 2 with rollIndex 3 only
     * frame 0 is scored, and at rollIndex 20 the loop also covers the tenth frame.
     */
    private void computeScores() {
        for (int i = 0; i < this.activeScore.rollIndex / 2; i++) {
            if (this.activeScore.rolls[i * 2] == 10) {
                this.activeScore.frameScores[i] = 10;
            } else {
                this.activeScore.frameScores[i] = this.activeScore.rolls[i * 2] + this.activeScore.rolls[i * 2 + 1];
            }
        }

        // The tenth frame is written at rollIndex 19 once roll 19 is thrown. Frames 0 to 8 come
        // from the loop above, which stops before 19 / 2 = 9.
        if (this.activeScore.rollIndex == 19 && this.activeScore.rolls[19] != -1) {
            this.activeScore.frameScores[9] = this.activeScore.rolls[18] + this.activeScore.rolls[19];
        }
        // A third roll in the tenth frame after a spare is added straight onto the tenth frame
        // total; after a strike it is one of the two bonus rolls that the pass below adds.
        if (this.activeScore.rolls[20] != -1 && this.activeScore.rolls[18] != 10) {
            this.activeScore.frameScores[9] += this.activeScore.rolls[20];
        }

        // Adds bonuses and marks frames done; scoring stops at the first frame with no score.
        outer:
        for (int i = 0; i < this.activeScore.frameScores.length; i++) {
            if (this.activeScore.frameScores[i] == -1)
                break;
            if (this.activeScore.frameScores[i] == 10) {
                if (this.activeScore.rolls[i * 2] == 10) {
                    // Strike: the frame is complete once the next two rolls are known
                    int count = 0;
                    // The scan skips -1 slots, such as the empty second slot after a strike: rolls
                    // 10, -1, 7, 2 give 10 + 7 + 2 = 19. If it runs off the end, frameDone stays
                    // false.
                    for (int j = i * 2 + 1; ; j++) {
                        if (j >= this.activeScore.rolls.length)
                            continue outer;
                        if (this.activeScore.rolls[j] != -1) {
                            this.activeScore.frameScores[i] += this.activeScore.rolls[j];
                            count++;
                        }
                        if (count == 2)
                            break;
                    }
                } else {
                    // A spare adds the next frame's first roll, or leaves the frame unfinished
                    // until that roll exists.
                    if (this.activeScore.rolls[(i + 1) * 2] != -1) {
                        this.activeScore.frameScores[i] += this.activeScore.rolls[(i + 1) * 2];
                    } else {
                        continue;
                    }
                }
            }
            this.activeScore.frameDone[i] = true;
        }
    }

    /**
     * Counts a challenge shot and moves to the next round when the layout is done: no pins left
     * for most levels, or exactly one pin left for level 3. Each new round is saved, and the fifth
     * finishes the challenge.
     */
    private void advanceShot() {
        boolean next = false;
        switch (this.settings.level) {
            default:
                boolean allClear = true;
                this.activeScore.shot++;
                for (int i = 0; i < 10; i++) {
                    if (this.physics.pins[i].active) {
                        allClear = false;
                        break;
                    }
                }
                next = allClear;
                break;
            case 3:
                int count = 0;
                this.activeScore.shot++;
                for (int i = 0; i < 10; i++) {
                    if (this.physics.pins[i].active)
                        count++;
                }
                next = count == 1;
                break;
        }
        if (next) {
            this.activeScore.rollIndex++;
            this.activeScore.shot = 1;
            Progress.saveChallengeRound(this.settings.level, this.activeScore.rollIndex);
        }
        if (this.activeScore.rollIndex == 5) {
            this.activeScore.finished = true;
            Progress.completeChallenge(this.settings.level);
        }
    }

    /**
     * Moves to the next roll slot: a strike in frames one to nine skips the second slot, leaving
     * it -1. Slot 19 leads to a third ball only after a strike or spare, and otherwise the card is
     * finished.
     */
    private void advanceRollIndex() {
        if (this.activeScore.rollIndex == 18) {
            this.activeScore.rollIndex++;
        } else if (this.activeScore.rollIndex == 19) {
            if (this.activeScore.rolls[this.activeScore.rollIndex - 1] == 10 || this.activeScore.rolls[this.activeScore.rollIndex] + this.activeScore.rolls[this.activeScore.rollIndex - 1] == 10) {
                this.activeScore.rollIndex++;
            } else {
                this.activeScore.finished = true;
            }
        } else if (this.activeScore.rollIndex == 20) {
            this.activeScore.finished = true;
        } else {
            if (this.activeScore.rollIndex % 2 == 0 && this.activeScore.rolls[this.activeScore.rollIndex] == 10) {
                this.activeScore.rollIndex += 2;
            } else {
                this.activeScore.rollIndex++;
            }
        }
    }

    /**
     * Decides whose turn it is, then points the shared active* scene aliases (babe, held ball,
     * ball, pins) and activeScore at that side's objects. State code uses only
     * these aliases, so this method must run before any shot is animated.
     */
    private void selectActiveScore() {
        // Modes 0 and 4 always play the player's side; mode 3 keeps the turn state 3 set.
        switch (this.settings.mode) {
            case 0:
            case 4:
                this.isPlayerTurn = true;
                break;
            case 1:
            case 2:
                // Before the tenth frame's second ball, the opponent bowls once the player is a
                // frame ahead, and the player bowls again once the opponent is back at a frame
                // start. Player at 2 and opponent at 0 gives the opponent the turn until it
                // reaches 2.
                if (this.playerScore.rollIndex < 19) {
                    if (this.playerScore.rollIndex - this.opponentScore.rollIndex >= 2) {
                        this.isPlayerTurn = false;
                    } else if (this.opponentScore.rollIndex % 2 == 0) {
                        this.isPlayerTurn = true;
                    }
                } else if (this.playerScore.finished) {
                    this.isPlayerTurn = false;
                } else {
                    this.isPlayerTurn = true;
                }
                break;
            default:
                break;
        }
        // Shows only the bowling side's nodes and repoints the aliases the states use.
        if (this.isPlayerTurn) {
            this.scene.wallGroup.setRenderingEnable(true);
            this.scene.effectGroup.setRenderingEnable(false);
            this.scene.activeBabeGroup = this.scene.lanesGroup;
            this.scene.activeHeldBallGroup = this.scene.scoreGroup;
            this.scene.activeBallGroup = this.scene.menuGroup;
            this.scene.activePinGroups = this.scene.pinGroups;
            this.activeScore = this.playerScore;
        } else {
            this.scene.wallGroup.setRenderingEnable(false);
            this.scene.effectGroup.setRenderingEnable(true);
            this.scene.activeBabeGroup = this.scene.hudGroup;
            this.scene.activeHeldBallGroup = this.scene.titleGroup;
            this.scene.activeBallGroup = this.scene.overlayGroup;
            this.scene.activePinGroups = this.scene.opponentPinGroups;
            this.activeScore = this.opponentScore;
        }
    }

    /**
     * Draws the 3D scene, then 2D overlays by mode, and updates the FPS count in debug builds.
     */
    private void render(boolean drawPins) {
        this.frameCount++;
        this.renderer.bindTarget(this.graphics);
        this.renderer.setViewport(0, 0, 240, 320);
        this.renderer.render(this.scene.world);
        // The target is released before any 2D drawing, since the Graphics is held by Graphics3D
        // while bound.
        this.renderer.releaseTarget();
        if (drawPins) {
            drawPinTray();
        }
        if (this.settings.mode == 3) {
            utility.BitmapFont fontPtr = GameContext.font;
            fontPtr.setStyle(GameContext.styleNormal);
            fontPtr.drawString("ROUND : " + (this.activeScore.rollIndex + 1) + "/5", this.graphics, 31, 51);
            fontPtr.drawString("SHOT : " + this.activeScore.shot, this.graphics, 31, 71);
        } else if (this.settings.mode == 4) {
            drawHint();
        }
        if (GameContext.debug) {
            long ts = System.currentTimeMillis();
            // Once more than a second has passed, fps takes the frames counted since the last
            // update.
            if (ts - this.fpsTimestamp > 1000L) {
                this.fpsTimestamp = ts;
                this.fps = this.frameCount;
                this.frameCount = 0;
            }
        }
    }

    /**
     * Draws the debug outline and FPS text, then flushGraphics copies the canvas's off-screen
     * buffer to the display.
     */
    private void flush() {
        if (GameContext.debug) {
            this.graphics.setColor(65280);
            this.graphics.drawRect(this.clipX, this.clipY, this.clipWidth - 1, this.clipHeight - 2);
            this.graphics.setColor(0, 255, 0);
            this.graphics.drawString("FPS: " + this.fps, this.clipX, this.clipY, 20);
        }
        GameContext.canvas.flushGraphics();
    }

    /**
     * Chooses the tutorial hint from its progress and the state: state 6 gives hints in the same
     * order as the tutorial steps, 19 asks for the meter keys and 26 clears. In other states the
     * last hint stays.
     */
    private void drawHint() {
        utility.BitmapFont fontPtr = GameContext.font;
        fontPtr.setStyle(GameContext.styleNormal);
        if (this.tutorial.pinsViewTime == 0 && this.state == 6) {
            this.hintLine1 = hintViewPins[0];
            this.hintLine2 = hintViewPins[1];
        } else if (this.tutorial.scoreViewTime == 0 && this.state == 6) {
            this.hintLine1 = hintViewScore[0];
            this.hintLine2 = hintViewScore[1];
        } else if (this.state == 6) {
            if (this.activeScore.rollIndex == 4) {
                this.hintLine1 = hintStartShot[0];
                this.hintLine2 = hintStartShot[1];
            } else {
                this.hintLine1 = hintEnd[0];
                this.hintLine2 = hintEnd[1];
            }
        } else if (this.state == 19) {
            this.hintLine1 = hintSelection[0];
            this.hintLine2 = hintSelection[1];
        } else if (this.state == 26) {
            this.hintLine1 = null;
            this.hintLine2 = null;
        }
        if (this.hintLine1 != null) {
            fontPtr.drawCentered(this.hintLine1, this.graphics, 20);
            fontPtr.drawCentered(this.hintLine2, this.graphics, 40);
        }
    }

    /**
     * Draws the player's card at the top and, outside modes 0 and 4, the opponent's 231 pixels
     * lower.
     */
    private void drawScoreBoard() {
        System.out.println("View Score");
        utility.BitmapFont fontPtr = GameContext.font;
        // x position of each roll slot: slots 0 to 9 fill the first row for frames one to five,
        // and slots 10 to 20 the second row, with the tenth frame's three balls at 165, 180 and
        // 195.
        int[] positions = {36, 51, 68, 84, 100, 116, 133, 149, 165, 180, 36, 51, 68, 84, 100, 116, 133, 149, 165, 180, 195};
        this.graphics.drawImage(this.scorecardImage, 31, 0, 20);
        fontPtr.setStyle(GameContext.styleNormal);
        fontPtr.drawCentered(this.settings.playerName, this.graphics, 31);
        fontPtr.setStyle(GameContext.styleSmall);
        for (int i = 0; i < this.playerScore.rolls.length; i++) {
            if (this.playerScore.rolls[i] == -1)
                continue;
            int dy = 0;
            if (i < 10)
                dy = 4;
            else {
                dy = 52;
            }
            // A second ball that makes ten with the first is shown as "/", and a first ball of 10
            // as "X".
            if (i % 2 == 1) {
                if (this.playerScore.rolls[i] + this.playerScore.rolls[i - 1] == 10)
                    fontPtr.drawString("/", this.graphics, positions[i], dy);
                else
                    fontPtr.drawString(String.valueOf(this.playerScore.rolls[i]), this.graphics, positions[i], dy);
            } else if (this.playerScore.rolls[i] == 10) {
                fontPtr.drawString("X", this.graphics, positions[i], dy);
            } else {
                fontPtr.drawString(String.valueOf(this.playerScore.rolls[i]), this.graphics, positions[i], dy);
            }
        }
        // Running totals are drawn only across consecutive finished frames, stopping at the first
        // unfinished one. Each total sits 6 pixels right of its frame's first slot: frame 6 uses
        // slot 2, at 68 + 6 = 74.
        int ab = 0;
        for (int i = 0; i < this.playerScore.frameScores.length; i++) {
            if (this.playerScore.frameScores[i] == -1)
                break;
            if (!this.playerScore.frameDone[i]) {
                break;
            }
            ab += this.playerScore.frameScores[i];
            if (i < 5)
                fontPtr.drawString(String.valueOf(ab), this.graphics, positions[i * 2] + 6, 17);
            else {
                fontPtr.drawString(String.valueOf(ab), this.graphics, positions[i * 2 - 10] + 6, 63);
            }
        }
        if (this.settings.mode == 0 || this.settings.mode == 4) {
            return;
        }
        this.graphics.drawImage(this.scorecardImage, 31, 231, 20);
        fontPtr.setStyle(GameContext.styleNormal);
        fontPtr.drawCentered(com.nordedex.bb.struct.BabeInfo.name(this.settings.opponentBabe), this.graphics, 262);
        fontPtr.setStyle(GameContext.styleSmall);
        fontPtr.setStyle(GameContext.styleSmall);
        for (int i = 0; i < this.opponentScore.rolls.length; i++) {
            if (this.opponentScore.rolls[i] == -1)
                continue;
            int dy = 0;
            if (i < 10)
                dy = 4;
            else {
                dy = 52;
            }
            if (i % 2 == 1) {
                if (this.opponentScore.rolls[i] + this.opponentScore.rolls[i - 1] == 10)
                    fontPtr.drawString("/", this.graphics, positions[i], 231 + dy);
                else
                    fontPtr.drawString(String.valueOf(this.opponentScore.rolls[i]), this.graphics, positions[i], 231 + dy);
            } else if (this.opponentScore.rolls[i] == 10) {
                fontPtr.drawString("X", this.graphics, positions[i], 231 + dy);
            } else {
                fontPtr.drawString(String.valueOf(this.opponentScore.rolls[i]), this.graphics, positions[i], 231 + dy);
            }
        }
        ab = 0;
        for (int i = 0; i < this.opponentScore.frameScores.length; i++) {
            if (this.opponentScore.frameScores[i] == -1)
                break;
            if (!this.opponentScore.frameDone[i]) {
                break;
            }
            ab += this.opponentScore.frameScores[i];
            if (i < 5)
                fontPtr.drawString(String.valueOf(ab), this.graphics, positions[i * 2] + 6, 248);
            else {
                fontPtr.drawString(String.valueOf(ab), this.graphics, positions[i * 2 - 10] + 6, 294);
            }
        }
    }

    /**
     * Draws the pin tray at y = 260 with an icon for each pin still in play. Spot i shows pin 9 -
     * i, so the back row 9 to 6 is on top and the front pin 0 at the bottom.
     */
    private void drawPinTray() {
        int[] xSpots = {37, 29, 21, 13, 33, 25, 17, 29, 21, 25};
        int[] ySpots = {8, 8, 8, 8, 15, 15, 15, 22, 22, 29};
        this.graphics.drawImage(this.pinTrayImage, 0, 260, 20);
        for (int i = 0; i < xSpots.length; i++) {
            if (this.physics.pins[9 - i].active) {
                this.graphics.drawImage(this.smallPinImage, xSpots[i], ySpots[i] + 260, 20);
            }
        }
    }

    /**
     * Quick reject on the per-axis differences, then squared distance against 10: differences (2,
     * 2) give 8 and hit, and (3, 2) give 13 and miss. Negative differences go on to the squared
     * test, which decides on its own.
     */
    private static boolean pinsOverlap(com.nordedex.bb.physics.Body ball, com.nordedex.bb.physics.Body pin) {
        int dx = ball.position.x - pin.position.x;
        int dz = ball.position.z - pin.position.z;
        if (dx > collisionReach || dz > collisionReach) {
            return false;
        }
        int distSq = utility.FixedMath.fixedMul(dx, dx) + utility.FixedMath.fixedMul(dz, dz);
        return distSq <= collisionRadiusSq;
    }

    /**
     * Same test for two pins with reach 2.4 and limit 1.5: differences (1, 0.5) give 1.25 and
     * count as contact.
     */
    private static boolean pinsContact(com.nordedex.bb.physics.Body a, com.nordedex.bb.physics.Body b) {
        int dx = a.position.x - b.position.x;
        int dz = a.position.z - b.position.z;
        if (dx > contactReach || dz > contactReach) {
            return false;
        }
        int distSq = utility.FixedMath.fixedMul(dx, dx) + utility.FixedMath.fixedMul(dz, dz);
        return distSq <= contactRadiusSq;
    }

}
