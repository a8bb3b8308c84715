/*
 * Drives the game's front end as one screen object: a state machine that runs the splash logos,
 * the animated intro and title, a short transition and then data-driven menus, plus the pause menu
 * and the objectives page shown over play. update advances the current state once per tick and
 * render draws it, while setState does each state's entry work. loadStage fills the shared static
 * menu fields from an array in /seq.bin, which holds a 7-short header followed by 4-short entries.
 * processInput and handleCommand turn keys into commands that push or pop stateStack, switch
 * states or hand control to other Screen objects through GameCanvas.setState. Image loading is
 * shared with GameCanvas: while needsReload is set, update pulls one image per tick and render
 * shows only the loading bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* controller screen: handles menu, splash, game states */
public class GameController
implements Screen {

    // singleton reference for cross-screen access
    public static GameController instance;

    /**
     * Set by setState(2) and cleared in update's state 2 branch just before sound 0 starts, so the
     * sound starts once for each entry into the intro.
     */
    public static boolean soundRequested = false;  // play the title music on the next tick
    /**
     * While true, update only advances image loading and render only draws the loading bar. It is
     * set wherever an image list is found unloaded and cleared when GameCanvas.loaded reports
     * success. It starts true, so the first ticks wait for the images that startGame requests.
     */
    public static boolean needsReload = true;
    /**
     * Cleared by the first startGame, so later calls go straight to the main menu instead of the
     * first-run stage choice.
     */
    public static boolean firstRun = true;
    /**
     * Timed states stamp this on entry and again on their first update, because update returns
     * early while images load; time spent loading is therefore not counted.
     */
    private long stateStartTime = 0L;               // millis when current state started
    private boolean stateTimerStarted = false;     // true after first frame in timed state

    // menu data
    public static int currentItem;
    /**
     * moveSelection keeps currentItem inside the six rows that start here.
     */
    public static int scrollOffset;               // top visible item index for scrolling
    /**
     * Header layout as read here: [0] stage id pushed on stateStack, [1] layout type, [2] header
     * text id, [3] and [4] soft key actions ([4] is also the font id for layout 2), [5] entry
     * count, [6] initially selected entry. Entry i starts at 7 + i * 4 and holds a value or text
     * id, a command, an argument and a filter type.
     */
    public static short[] sequenceData;  // current menu data
    public static int textId;                   // current menu header text id

    public static boolean itemsBuilt = false;  // true after the soft keys are mapped for the current menu

    /**
     * Pushed by handleCommand command 0 with the current stage id from sequenceData[0]. Popped by
     * the back actions, which reload the popped stage through loadStage.
     */
    public static int[] stateStack = new int[5];  // menu history for parent navigation
    public static int stackTop = -1;                                         // -1 = empty

    // intro animation state
    public static int[] timeline;                    // pairs of icon mask and frame duration
    /**
     * Cleared by every setState call, and set again by state 75 and by confirming the objectives
     * page. While it is set, the pause menu hides the clock line and commands 4 and 5 take their
     * transition branches.
     */
    public static boolean transitionPending = false;
    public static int frameIndex = 0;                  // current animation frame
    /**
     * Also reused as the up-counter from 0 to 100 in state 12, which drawAnimation reads as its
     * frame number, and as a blink countdown in state 3.
     */
    public static int frameDelay = 0;            // ticks until next frame

    // state machine
    public static int state;

    // soft key actions saved while the pause menu is shown
    private static int savedKeyLeft = -1;
    /**
     * Both saved keys are filled from the current soft key actions when the pause menu opens, and
     * command 4 puts them back on resume. Both hold -1 until then.
     */
    private static int savedKeyRight = -1;

    // icon layout: image index, x, y per icon
    public static short[] animationData;

    // needs redraw
    public static boolean needsRedraw = true;

    // background needs redraw
    public static boolean dirty = false;

    // text input
    public static StringBuffer passwordInput = new StringBuffer(10);
    /**
     * Shown in place of the stored name on the high-score row that the PlayScreen cursor points
     * at.
     */
    public static StringBuffer nameInput = new StringBuffer(5);
    /**
     * Set to 10 on each digit key press outside input mode 1.
     */
    public static int keyTimer = -1;
    /**
     * Row k is the cycle for digit key k. Repeated presses of the same key step through the row
     * and wrap to its start. Input mode 1 takes the row's last entry, which is the digit itself.
     * This table is used unless inputMode is 2.
     */
    private static final char[][] multiTapCharsFull = {
        {'_','0'},   // key 0 cycle
        {'1'},       // key 1 only
        {'A','B','C','a','b','c','À','Á','Â','Ä','Ç','à','á','â','ä','ç','2'},  // key 2 cycle
        {'D','E','F','d','e','f','È','É','Ê','Ë','è','é','ê','ë','3'},           // key 3 cycle
        {'G','H','I','g','h','i','Ì','Í','Î','Ï','ì','í','î','ï','4'},           // key 4 cycle
        {'J','K','L','j','k','l','5'},                                             // key 5 cycle
        {'M','N','O','m','n','o','Ñ','Ò','Ó','Ô','Ö','ñ','ò','ó','ô','ö','6'},   // key 6 cycle
        {'P','Q','R','S','p','q','r','s','ß','7'},                                  // key 7 cycle
        {'T','U','V','t','u','v','Ù','Ú','Û','Ü','ù','ú','û','ü','8'},            // key 8 cycle
        {'W','X','Y','Z','w','x','y','z','9'}                                       // key 9 cycle
    };
    /**
     * Same row layout as multiTapCharsFull but without the accented letters; chosen when inputMode
     * is 2.
     */
    private static final char[][] multiTapCharsShort = {
        {'_','0'},   // key 0 cycle
        {'1'},       // key 1 only
        {'A','B','C','a','b','c','2'},  // key 2 cycle (ABC)
        {'D','E','F','d','e','f','3'},  // key 3 cycle (DEF)
        {'G','H','I','g','h','i','4'},  // key 4 cycle (GHI)
        {'J','K','L','j','k','l','5'},  // key 5 cycle (JKL)
        {'M','N','O','m','n','o','6'},  // key 6 cycle (MNO)
        {'P','Q','R','S','p','q','r','s','7'},  // key 7 cycle (PQRS)
        {'T','U','V','t','u','v','8'},           // key 8 cycle (TUV)
        {'W','X','Y','Z','w','x','y','z','9'}   // key 9 cycle (WXYZ)
    };

    public static boolean musicEnabled;
    // flicker timer
    private static boolean blinkPhase = false;
    /**
     * Counts drawHighScores calls. Every sixth call flips blinkPhase, which drives the blinking
     * marker on the row being edited.
     */
    private static int blinkCounter = 0;

    // the objectives shown over the pause menu
    private static boolean showingObjectives = false;

    // online: the community menu's stage, the rated item's text id
    public static int communityStage;
    public static int ratedTextId;
    public static boolean inputLocked = false; // blocks menu input

    /**
     * Set after the first update has run startGame, so setup happens on the first tick and not in
     * the constructor.
     */
    public boolean initialized = false;

    // message data
    public static String pendingMessage = "";

    /**
     * Once frameDelay has run out, this flag lets the intro advance a frame only on every other
     * tick.
     */
    public static boolean tickToggle;

    // frame tile size and its shift
    public static int tileSize = 8;
    /**
     * tileShift must stay log2 of tileSize (8 = 1 << 3): drawTiledFrame counts tiles by shifting
     * with it but steps by tileSize.
     */
    public static int tileShift = 3;

    /**
     * Scratch buffer for the player name line drawn by drawMenuItems, cut to five characters plus
     * an ellipsis.
     */
    public StringBuffer nameBuffer = new StringBuffer();

    // multi-tap input state
    public static int lastKey = -1;
    /**
     * Index into the current key's character row. It resets to 0 on a new key and advances with
     * wrap on a repeat press.
     */
    public static int charCycleIndex = -1;
    /**
     * appendKeyChar stops adding new characters once the buffer holds this many; a repeat press
     * can still change the last one.
     */
    public static int maxTextLength = 3;
    /**
     * 0 selects the full table and 2 the short table. 1 enters the digit at the end of a row with
     * no cycling.
     */
    public static int inputMode = 0;

    /**
     * Stores itself in the static instance field, so the most recently constructed controller is
     * the one reached through it.
     */
    public GameController(){
        this.instance = this;
    }

    /**
     * Records the new state, resets transition, timer and key state, then runs the state's entry
     * actions. Several cases recurse into setState (the objective states into 79, and 70 into 69),
     * and each recursive call reruns the common reset. Any other state gets only the common reset.
     */
    public final void setState(int state2) {
        this.state = state2;
        this.transitionPending = false;
        GameCanvas.wasTimerActive = false;
        BaseCanvas.clearKeys();

        switch (state2) {
            // States 73, 74, 76, 77 and 78 each pick an objective text id and open the objectives
            // page (79) with it. State 75 skips the page and starts a fresh PlayScreen with the
            // score reset.
            case 73: {
                SoundPlayer.stopSound();
                GameCanvas.objectiveTextId = 175;
                this.setState(79);
                return;
            }
            case 74: {
                SoundPlayer.stopSound();
                GameCanvas.objectiveTextId = 178;
                this.setState(79);
                return;
            }
            case 75: {
                SoundPlayer.stopSound();
                this.transitionPending = true;
                GameCanvas.objectiveTextId = 180;
                GameCanvas.levelSkipped = true;
                PlayScreen.score = 0;
                GameCanvas.setState(new PlayScreen(), true);
                return;
            }
            case 76: {
                SoundPlayer.stopSound();
                GameCanvas.objectiveTextId = 179;
                this.setState(79);
                return;
            }
            case 77: {
                SoundPlayer.stopSound();
                GameCanvas.objectiveTextId = 177;
                this.setState(79);
                return;
            }
            case 78: {
                SoundPlayer.stopSound();
                GameCanvas.objectiveTextId = 176;
                this.setState(79);
                return;
            }
            case 71:
            {
                // Language choice: the selected entry's value picks a string file. For item 2 the
                // value is read from sequenceData[7 + 8], which is sequenceData[15]. A value
                // outside 5 to 9 leaves the language unchanged but is still saved.
                int vOff = 7 + GameController.currentItem * 4 + 0;
                switch (GameController.sequenceData[vOff]) {
                    case 5: {
                        GameCanvas.font.loadStrings("/en.dat");
                        GameCanvas.languageIndex = 1;
                        break;
                    }
                    case 6: {
                        GameCanvas.font.loadStrings("/fr.dat");
                        GameCanvas.languageIndex = 2;
                        break;
                    }
                    case 7: {
                        GameCanvas.font.loadStrings("/it.dat");
                        GameCanvas.languageIndex = 3;
                        break;
                    }
                    case 8: {
                        GameCanvas.font.loadStrings("/de.dat");
                        GameCanvas.languageIndex = 4;
                        break;
                    }
                    case 9: {
                        GameCanvas.font.loadStrings("/es.dat");
                        GameCanvas.languageIndex = 5;
                        break;
                    }
                }
                // Sets the state field directly instead of calling setState(4), which would clear
                // the stack and load stage 0. After saving, the menus return to the stage on top
                // of stateStack, or to stage 3 if the stack is empty.
                this.state = 4;
                GameCanvas.saveProgress();
                if (this.stackTop >= 0) {
                    this.loadStage(this.stateStack[this.stackTop]);
                    --this.stackTop;
                    return;
                }
                this.loadStage(3);
                return;
            }
            case 33:
            {
                // New game: clears the live and saved score and level, stores the cleared
                // progress, then starts a PlayScreen.
                GameCanvas.difficulty = 3;
                GameCanvas.levelSkipped = false;
                PlayScreen.score = 0;
                GameCanvas.savedScore = 0;
                GameCanvas.savedLevel = 0;
                GameCanvas.difficulty = 3;
                GameCanvas.saveProgress();
                GameCanvas.setState(new PlayScreen(), true);
                GameCanvas.resumeGame();
                return;
            }
            case 52:
            {
                // Continue: carries the saved score into the new PlayScreen and leaves the saved
                // level as stored.
                this.transitionPending = false;
                GameCanvas.levelSkipped = false;
                PlayScreen.score = GameCanvas.savedScore;
                GameCanvas.setState(new PlayScreen(), true);
                GameCanvas.resumeGame();
                return;
            }
            case 12: {
                // Restarts the transition counter that update raises to 100. needsRedraw is
                // cleared so render skips its own background pass, and drawAnimation chooses the
                // frames that draw it.
                this.frameDelay = 0;
                this.needsRedraw = false;
                return;
            }
            case 1: {
                // The time stamped here is replaced by the first update in this state.
                this.stateTimerStarted = false;
                this.stateStartTime = System.currentTimeMillis();
                return;
            }
            case 2: {
                // Entering the intro: image list 26 is loaded if needed, then animationData (icon
                // placements) and timeline (mask and duration pairs) are read from arrays 25 and
                // 24 of /seq.bin.
                short[] titleImages = GameCanvas.loadShortArray("/seq.bin", 26);
                if (!GameCanvas.imagesLoaded(titleImages)) {
                    GameCanvas.startImageLoad(titleImages);
                    this.needsReload = true;
                }
                this.animationData = GameCanvas.loadShortArray("/seq.bin", 25);
                this.timeline = GameCanvas.loadIntArray("/seq.bin", 24);
                this.soundRequested = true;
                return;
            }
            case 3: {
                this.stateTimerStarted = false;
                this.stateStartTime = System.currentTimeMillis();
                SoundPlayer.stopSound();
                return;
            }
            case 6: {
                GameCanvas.exitGame();
                return;
            }
            case 70:
            {
                // Sound choice: a selected entry value of 23 enables sound and plays sound 4, and
                // any other value disables sound. Either way the splash (69) follows.
                GameCanvas.lifecycleState = -1;
                short itemType = GameController.sequenceData[7 + GameController.currentItem * 4 + 0];
                SoundPlayer.setEnabled(itemType == 23);
                if (itemType == 23) {
                    SoundPlayer.play(4);
                }
                this.setState(69);
                this.needsRedraw = true;
                return;
            }
            case 69:
            {
                this.stateTimerStarted = false;
                this.stateStartTime = System.currentTimeMillis();
                // Splash logos come from image list 27. When any are missing, update loads them
                // first, and the 2-second timer starts after that.
                short[] splashImages = GameCanvas.loadShortArray("/seq.bin", 27);
                if (!GameCanvas.imagesLoaded(splashImages)) {
                    GameCanvas.startImageLoad(splashImages);
                    this.needsReload = true;
                }
                return;
            }
            case 4: {
                // Clears the intro placements and the whole navigation history, then loads the
                // root menu stage 0.
                this.animationData = null;
                this.stackTop = -1;
                GameController.loadStage(0);
                break;
            }
            case 79:
            {
                // Lays out the current objective text in mode 8, starting at one eighth of the
                // screen width.
                GameCanvas.screenDirty = true;
                GameCanvas.setupText(8, GameCanvas.screenWidth >> 3, GameCanvas.objectiveTextId, 49);
                return;
            }
        }
    }

    /**
     * Replaces the shared menu data with stage stageIndex from /seq.bin after
     * filterSequenceEntries, and applies operator-specific text changes. It then rewrites sound
     * toggle entries, resets selection, scroll and soft key mapping, and marks everything for
     * redraw. Layout types 1 and 2 also lay out their text through setupText; other layouts return
     * before that point.
     */
    public static void loadStage(int stageIndex){
        if (stageIndex == 0) {
            // Entering the root stage first hands the pending message text to BaseCanvas.
            BaseCanvas.handleMessage(GameController.pendingMessage);
        }
        GameController.sequenceData = GameController.filterSequenceEntries(GameCanvas.loadShortArray("/seq.bin", stageIndex));
        // The remapping applies only when GameFlags.unityEnabled is set, the build is an operator
        // build and guest mode is off.
        if (!GameFlags.unityEnabled || !OnlineService.isOperatorBuild || OnlineService.guestMode) {
            // not operator version -- skip remapping
        } else {
            if (stageIndex == 14 && OnlineService.operatorCode == 2) {
                GameController.currentItem = 5;
            }
            if (stageIndex == 19) {
                switch (OnlineService.operatorCode) {
                    case 2: {
                        GameController.sequenceData[2] = 247;
                        break;
                    }
                    case 3: {
                        GameController.sequenceData[2] = 248;
                        break;
                    }
                }
            }
        }
        // An entry whose value is 2 is the sound toggle. Its value, which is also the text id it
        // shows, becomes 2 when sound is on and 1 when it is off. These are the same values
        // command 2 writes when the toggle is used.
        int len = GameController.sequenceData[5];
        for (int ei = 0; ei < len; ++ei) {
            int entryBase = 7 + ei * 4;
            if (GameController.sequenceData[entryBase + 0] == 2) {
                GameController.sequenceData[entryBase + 0] = (short)(SoundPlayer.enabled ? 2 : 1);
            }
        }
        // Selection starts at the stage's default entry from the header, with the list scrolled to
        // the top.
        GameController.currentItem = GameController.sequenceData[6];
        GameController.scrollOffset = 0;
        GameController.textId = GameController.sequenceData[2];
        BaseCanvas.clearKeys();
        GameController.itemsBuilt = false;
        GameController.dirty = true;
        GameController.needsRedraw = true;
        // Layout 4 uses page scale 6 for its header text, the same scale drawMenuItems uses for
        // it.
        if (GameController.sequenceData[1] == 4) {
            GameCanvas.font.pageScale = 6;
        }
        int mode;
        int textX;
        int textArg;
        short fontId;
        // Layout 1 is a text page taken from entry 0's value. Its soft keys count as already
        // mapped, so processInput keeps the current ones. Layout 2 shows the header text with the
        // font id from header slot 4.
        if (GameController.sequenceData[1] == 1) {
            GameController.itemsBuilt = true;
            GameCanvas.font.lastPage = true;
            mode = 6;
            textX = 12;
            textArg = GameController.sequenceData[7];
            fontId = 0;
        } else {
            if (GameController.sequenceData[1] != 2) return;
            GameCanvas.font.lastPage = true;
            mode = 6;
            textX = 8;
            textArg = GameController.textId;
            fontId = GameController.sequenceData[4];
        }
        GameCanvas.setupText(mode, textX, textArg, fontId);
    }

    /**
     * Decides which entries with a nonzero filter type appear, working in place on src. Despite
     * the flag's name, an entry with remove set is kept: its type is cleared to 0, and the copy
     * pass keeps exactly the type-0 entries. A conditional entry whose test fails lowers keepCount
     * and is dropped, as is any nonzero type not tested here. When nothing is dropped, src itself
     * is returned with its types cleared.
     */
    private static short[] filterSequenceEntries(short[] src){
        int keepCount;
        int count = keepCount = src[5];
        int srcOff = 7;
        for (int i = 0; i < count; ++i) {
            short type;
            if ((type = src[srcOff + 3]) != 0) {
                boolean remove = false;
                // Type 9 is kept in every case, and its target stage becomes 22 when
                // communityStage is 21, else 14. communityStage is read as it stands at this
                // entry, so a type 4 to 6 entry later in the same list does not affect it.
                if (type == 9) {
                    src[srcOff + 2] = GameController.communityStage == 21 ? (short)22 : 14;
                    remove = true;
                }
                // Type 1 shows only when a saved score exists and type 2 only when none does. Type
                // 10 is kept unconditionally.
                if (type == 1 && GameCanvas.savedScore != 0) {
                    remove = true;
                }
                if (type == 10) {
                    remove = true;
                }
                // Types 3 to 6 need GameFlags.unityEnabled, an operator build and guest mode off.
                // Types 4, 5 and 6 also need operator code 1, 2 or 3, and when kept they record
                // community stage 13, 20 or 21.
                if (type == 2 && GameCanvas.savedScore == 0 || type == 3 && GameFlags.unityEnabled && OnlineService.isOperatorBuild && !OnlineService.guestMode) {
                    remove = true;
                } else if (type == 4 && GameFlags.unityEnabled && OnlineService.isOperatorBuild && !OnlineService.guestMode && OnlineService.operatorCode == 1) {
                    GameController.communityStage = 13;
                    remove = true;
                } else if (type == 5 && GameFlags.unityEnabled && OnlineService.isOperatorBuild && !OnlineService.guestMode && OnlineService.operatorCode == 2) {
                    GameController.communityStage = 20;
                    remove = true;
                } else if (type == 6 && GameFlags.unityEnabled && OnlineService.isOperatorBuild && !OnlineService.guestMode && OnlineService.operatorCode == 3) {
                    GameController.communityStage = 21;
                    remove = true;
                } else if (type == 7 && GameFlags.platformSupported && GameCanvas.catalogUrl != null) {
                    remove = true;
                }
                if (remove) {
                    src[srcOff + 3] = 0;
                } else {
                    --keepCount;
                }
            }
            srcOff += 4;
        }
        short[] filtered;
        // Example: 5 entries with one dropped give keepCount 4, so the copy is 7 + 16 = 23 shorts.
        // The 7-short header is copied and its count slot is rewritten to 4.
        if (keepCount != count) {
            filtered = new short[7 + keepCount * 4];
            System.arraycopy(src, 0, filtered, 0, 7);
            filtered[5] = (short)keepCount;
            int writeOff = 7;
            srcOff = 7;
            for (int i = 0; i < count; ++i) {
                if (src[srcOff + 3] == 0) {
                    System.arraycopy(src, srcOff, filtered, writeOff, 4);
                    writeOff += 4;
                }
                srcOff += 4;
            }
        } else {
            filtered = src;
        }
        return filtered;
    }

    /**
     * Runs one tick. The first tick calls startGame. After that, while images load the tick only
     * advances the loader, and while the game is paused it only serves the pause menu. Otherwise
     * it dispatches on state, and states without a case do nothing here.
     */
    public void update() {
        if (!this.initialized) {
            this.startGame();
            this.initialized = true;
        }
        GameCanvas.screenDirty = true;
        if (this.needsReload) {
            GameCanvas.loadNextImage();
            if (!GameCanvas.loading) {
                if (GameCanvas.loaded) {
                    this.needsReload = false;
                    // When loading ends in a full-screen state, that state carries on unchanged.
                    // In any other state itemsBuilt is cleared so processInput remaps the soft
                    // keys for the current menu. A failed load exits the game.
                    if (this.state == 2 || this.state == 69 || this.state == 12 || this.state == 45) {
                        return;
                    }
                    this.itemsBuilt = false;
                    return;
                }
                GameCanvas.exitGame();
            }
            return;
        }
        if (GameCanvas.paused) {
            this.updatePauseMenu(this);
            return;
        }
        switch (this.state) {
            case 2: {
                if (this.soundRequested) {
                    this.soundRequested = false;
                    SoundPlayer.play(0);
                }
                // Key mask 16 skips the rest of the intro and goes straight to state 3.
                if (BaseCanvas.isKeyHeld(16) != 0) {
                    SoundPlayer.stopSound();
                    this.timeline = null;
                    this.setState(3);
                } else if (this.frameDelay <= 0) {
                    if (this.tickToggle) {
                        ++this.frameIndex;
                        if (this.frameIndex >= this.timeline.length >> 1) {
                            this.timeline = null;
                            this.setState(3);
                        } else {
                            this.frameDelay = this.timeline[(this.frameIndex << 1) + 1];
                            this.tickToggle = true;
                        }
                        this.tickToggle = false;
                    } else {
                        this.tickToggle = true;
                    }
                } else {
                    --this.frameDelay;
                }
                GameCanvas.screenDirty = true;
                break;
            }
            case 1: {
                if (!this.stateTimerStarted) {
                    this.stateTimerStarted = true;
                    this.stateStartTime = System.currentTimeMillis();
                }
                // Moves on to the intro after 2 seconds or on key mask 16. The timeout is ignored
                // while lifecycleState is -100 with sound on.
                if (BaseCanvas.isKeyHeld(16) != 0 || System.currentTimeMillis() - this.stateStartTime >= 2000L && (GameCanvas.lifecycleState != -100 || !SoundPlayer.enabled)) {
                    this.setState(2);
                }
                break;
            }
            case 3: {
                if (!this.stateTimerStarted) {
                    this.stateTimerStarted = true;
                    this.stateStartTime = System.currentTimeMillis();
                }
                // State 3 holds while lifecycleState is -100 with sound on, or for 8 seconds. It
                // flips frameIndex between 0 and 1 every six ticks, using (frameIndex + 1) & 1
                // after frameDelay counts down from 5. Key mask 16 or the timeout opens the main
                // menu, and then state 12 plays its transition.
                if (GameCanvas.lifecycleState == -100 && SoundPlayer.enabled || System.currentTimeMillis() - this.stateStartTime < 8000L) {
                    if (this.frameDelay <= 0) {
                        this.frameIndex = this.frameIndex + 1 & 1;
                        this.frameDelay = 5;
                    } else {
                        --this.frameDelay;
                    }
                    if (BaseCanvas.isKeyHeld(16) == 0) break;
                    this.showMainMenu();
                    this.setState(12);
                    break;
                }
                this.showMainMenu();
                this.setState(12);
                break;
            }
            case 4: {
                this.processInput();
                break;
            }
            case 12: {
                // Counts frameDelay up to 100, one per tick, and drawAnimation uses the count as
                // its frame. screenDirty, set at the top of update, is cleared again during the
                // count. Reaching 100 or pressing key mask 16 enters menu state 4.
                if (this.frameDelay < 100) {
                    ++this.frameDelay;
                    GameCanvas.screenDirty = false;
                } else {
                    this.setState(4);
                }
                if (BaseCanvas.isKeyHeld(16) == 0) break;
                this.setState(4);
                break;
            }
            default: {
                return;
            }
            case 21: {
                // State 21 stops sound. Once transitionPending is set, it returns to the menus at
                // stage 6 without clearing stateStack, because the state field is assigned
                // directly.
                if (GameCanvas.soundManager != null) {
                    SoundPlayer.stopSound();
                }
                if (this.transitionPending) {
                    this.state = 4;
                    GameController.loadStage(6);
                    this.needsRedraw = true;
                }
                return;
            }
            case 69: {
                if (!this.stateTimerStarted) {
                    this.stateTimerStarted = true;
                    this.stateStartTime = System.currentTimeMillis();
                }
                // Splash logos last 2 seconds unless key mask 16 cuts them short, and then the
                // second splash (state 1) follows.
                if (BaseCanvas.isKeyHeld(16) != 0 || System.currentTimeMillis() - this.stateStartTime >= 2000L) {
                    this.setState(1);
                }
                return;
            }
            // These states pass through to the objectives page on the next tick.
            case 73:
            case 74:
            case 75:
            case 76: {
                this.setState(79);
                return;
            }
            case 79: {
                // On select or key mask 262144, texts 178 and 179 open SettingsScreen or
                // LockScreen and then leave through the second switch's default. Texts 175 to 177
                // open their screens through next. Any other text id only sets the three flags.
                boolean selectPressed = GameCanvas.handleMenuInput();
                if (BaseCanvas.isKeyHeld(262144) != 0 || selectPressed) {
                    GameCanvas.wasTimerActive = true;
                    this.transitionPending = true;
                    GameCanvas.levelSkipped = true;
                    switch (GameCanvas.objectiveTextId) {
                        case 178: {
                            SettingsScreen s = new SettingsScreen();
                            GameCanvas.setState(s, true);
                            break;
                        }
                        case 179: {
                            LockScreen s = new LockScreen();
                            GameCanvas.setState(s, true);
                            break;
                        }
                    }
                    Screen next;
                    switch (GameCanvas.objectiveTextId) {
                        case 175: {
                            next = new TitleScreen();
                            break;
                        }
                        case 176: {
                            next = new BoardScreen();
                            break;
                        }
                        case 177: {
                            next = new ScrollScreen();
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    GameCanvas.setState(next, true);
                }
                return;
            }
        }
    }

    /**
     * Handles menu keys for the current stage. The first call after a stage load maps the two soft
     * keys from header slots 3 and 4. After that, layout 1 pages only wait for select, while other
     * layouts handle movement, activation and the right soft key. inputLocked blocks all of these
     * except the layout 1 select.
     */
    public final void processInput(){
        if (!this.itemsBuilt) {
            this.itemsBuilt = true;
            BaseCanvas.clearKeys();
            BaseCanvas.setSoftKey(this.sequenceData[3], 0);
            BaseCanvas.setSoftKey(this.sequenceData[4], 1);
        }
        GameCanvas.screenDirty = false;
        short flag;
        // On a layout 1 page, select returns to the stage on top of stateStack. This requires
        // stackTop to be at least 0.
        if ((flag = this.sequenceData[1]) == 1) {
            if (GameCanvas.handleMenuInput()) {
                GameController.loadStage(this.stateStack[this.stackTop]);
                --this.stackTop;
            }
        } else {
            // Key masks 1 and 2 move the selection up and down, only in list layouts 0 and 4.
            if (BaseCanvas.isKeyHeld(1) != 0 && !this.inputLocked && (flag == 0 || flag == 4)) {
                GameController.moveSelection(1);
            }
            if (BaseCanvas.isKeyHeld(2) != 0 && !this.inputLocked && (flag == 0 || flag == 4)) {
                GameController.moveSelection(2);
            }
            // Key mask 131072 with the left soft key mapped to action 262 returns to the main
            // menu. On a layout 2 screen it instead runs entry 1's command and argument,
            // sequenceData[12] and [13] (7 + 1 * 4 + 1 and + 2).
            if (BaseCanvas.isKeyHeld(131072) != 0 && !this.inputLocked) {
                if (BaseCanvas.getKeyAction(0) == 262) {
                    this.showMainMenu();
                } else if (flag == 2) {
                    this.handleCommand(this.sequenceData[12], this.sequenceData[13]);
                    return;
                }
            }
            // Activation by key mask 16, or by mask 131072 when the left soft key holds action 3,
            // runs the selected entry. For item 2 the base is 7 + 2 * 4 = 15, so the command is
            // sequenceData[16] and the argument sequenceData[17].
            if (BaseCanvas.isKeyHeld(16) != 0 && !this.inputLocked || BaseCanvas.isKeyHeld(131072) != 0 && !this.inputLocked && BaseCanvas.getKeyAction(0) == 3) {
                if (BaseCanvas.getKeyAction(0) == 262) {
                    this.showMainMenu();
                } else {
                    short actionId;
                    int base = 7 + GameController.currentItem * 4;
                    short modeVal = this.sequenceData[base + 1];
                    actionId = this.sequenceData[base + 2];
                    System.out.println("processMenuCommand(" + modeVal + "," + actionId + ")");
                    this.handleCommand(modeVal, actionId);
                }
            }
            // The right soft key (mask 262144) pops back one stage for action 0 when history
            // exists. For action 24 on layout 2 screens it runs entry 0's command and argument,
            // sequenceData[8] and [9].
            if (BaseCanvas.isKeyHeld(262144) != 0 && !this.inputLocked) {
                switch (BaseCanvas.getKeyAction(1)) {
                    case 0: {
                        if (this.stackTop < 0) break;
                        GameController.loadStage(this.stateStack[this.stackTop]);
                        --this.stackTop;
                        return;
                    }
                    case 24: {
                        if (flag != 2) break;
                        this.handleCommand(this.sequenceData[8], this.sequenceData[9]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the pause overlay on top of the world, either the objectives page or the pause menu
     * list. Nothing is drawn while updatePauseMenu has not yet loaded the pause stage.
     */
    public static void drawPauseMenu(Graphics g){
        if (GameCanvas.pauseMenuPending) {
            return;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        PlayScreen.drawWorld(g);
        if (GameController.showingObjectives) {
            GameController.drawTiledFrame(g, 12, 18, GameCanvas.screenWidth - 24, GameCanvas.screenHeight - 36);
            GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(47) >> 1, 26, 47);
            GameCanvas.drawMenu(g, 45);
        } else {
            GameController.drawTiledFrame(g, 12, 18, GameCanvas.screenWidth - 24, GameCanvas.screenHeight - 36);
            int itemCount = GameController.sequenceData[5];
            int menuY = GameCanvas.screenHeight - (itemCount + 2) * GameCanvas.font.lineHeight >> 1;
            GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(45) >> 1, menuY, 45);
            // The clock line is left out while transitionPending is set, but its line stays
            // reserved.
            if (!GameController.transitionPending) {
                StringBuffer buf = GameCanvas.clockText;
                GameCanvas.font.drawBuffer(g, GameCanvas.screenWidth - GameCanvas.font.measureWidth(buf) >> 1, menuY + GameCanvas.font.lineHeight, buf);
            }
            g.setColor(10354688);
            g.fillRect(GameCanvas.screenWidth - 140 >> 1, menuY + (GameController.currentItem + 2) * GameCanvas.font.lineHeight - 1, 140, GameCanvas.font.lineHeight);
            for (int ci = 0; ci < itemCount; ++ci) {
                int cItemBase = 7 + ci * 4;
                int cId = GameController.sequenceData[cItemBase + 0];
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(cId) >> 1, menuY + (ci + 2) * GameCanvas.font.lineHeight, cId);
            }
        }
    }

    /**
     * Serves the pause menu one tick at a time. On the first tick after a pause is requested, it
     * saves the soft key actions for command 4, lets the current screen reapply its state, and
     * loads pause stage 7. It loads stage 8 instead when next is a PlayScreen whose getState is 3,
     * or some other kind of Screen. Later ticks either close the objectives view or pass input to
     * processInput.
     */
    public final void updatePauseMenu(Screen next){
        if (GameCanvas.pauseMenuPending) {
            GameController.savedKeyLeft = BaseCanvas.getKeyAction(0);
            GameController.savedKeyRight = BaseCanvas.getKeyAction(1);
            BaseCanvas.clearKeys();
            GameCanvas.currentState.applyState();
            int remapAction = next instanceof GameController ? 7 : (next instanceof PlayScreen && next.getState() != 3 ? 7 : 8);
            GameController.loadStage(remapAction);
            GameCanvas.pauseMenuPending = false;
            GameCanvas.needsRepaint = true;
        } else if (GameController.showingObjectives) {
            boolean selectPressed = GameCanvas.handleMenuInput();
            // Leaving the objectives view restores the pause menu's own soft keys from its header.
            if (BaseCanvas.isKeyHeld(262144) != 0 || selectPressed) {
                GameController.showingObjectives = false;
                BaseCanvas.clearKeys();
                BaseCanvas.setSoftKey(this.sequenceData[3], 0);
                BaseCanvas.setSoftKey(this.sequenceData[4], 1);
                GameCanvas.needsRepaint = true;
            }
        } else {
            this.processInput();
        }
    }

    /**
     * Moves the selection one entry up (direction 1) or down (direction 2) with wrap-around,
     * keeping it inside the six-row window that starts at scrollOffset. Any other direction only
     * marks the menu for redraw.
     */
    public static void moveSelection(int direction) {
        int adj;
        int total = GameController.sequenceData[5];
        if (direction == 1) {
            --GameController.currentItem;
            // Wrapping upward shows the last six entries: with 9 entries the selection becomes 8
            // and scrollOffset becomes 3. With six or fewer entries the offset is left as it was.
            if (GameController.currentItem < 0) {
                GameController.currentItem = total - 1;
                if (GameController.currentItem >= 6) {
                    GameController.scrollOffset = GameController.currentItem - 5;
                }
            } else if (GameController.currentItem < GameController.scrollOffset) {
                adj = GameController.scrollOffset - 1;
                GameController.scrollOffset = adj;
            }
        } else if (direction == 2) {
            ++GameController.currentItem;
            // Wrapping downward resets the window to the top. Otherwise, moving past the window's
            // last row scrolls by one: offset 0 with item 6 gives offset 1.
            if (GameController.currentItem >= total) {
                GameController.currentItem = 0;
                GameController.scrollOffset = GameController.currentItem;
            }
            if (GameController.currentItem >= GameController.scrollOffset + 6) {
                adj = GameController.scrollOffset + 1;
                GameController.scrollOffset = adj;
            }
        }
        GameController.dirty = true;
        GameController.needsRedraw = true;
        GameCanvas.needsRepaint = true;
    }

    public final boolean isDone(){
        return false;
    }

    /**
     * Draws the current state. While images load, only the loading bar is drawn. Otherwise the
     * background is repainted when needsRedraw is set (drawBackground also requires dirty),
     * followed by the state's own scene. States without a case draw nothing more.
     */
    public void render(Graphics g) {
        if (this.needsReload) {
            GameCanvas.drawLoadingBar(g);
            return;
        }
        if (this.needsRedraw) {
            GameController.drawBackground(g);
        }
        switch (this.state) {
            // Second splash: a white screen with image 10 centred and text 33 near the bottom.
            case 1: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                Image splashLogo = GameCanvas.images[10];
                g.drawImage(splashLogo, GameCanvas.screenWidth - splashLogo.getWidth() >> 1, GameCanvas.screenHeight - splashLogo.getHeight() >> 1, 20);
                int splashWidth = GameCanvas.font.getStringWidth(33);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - splashWidth >> 1, GameCanvas.screenHeight - GameCanvas.font.lineHeight - 2, 33);
                break;
            }
            case 2: {
                int bigCatW = GameCanvas.images[18].getWidth();
                int bigCatH = GameCanvas.images[18].getHeight();
                // Each quarter of image 18 slides into its corner as frames pass, since every
                // drawImage is clipped to a half-width, half-height rectangle. animOffset is the
                // number of frames left, and the four corners move by 1, 2, 4 and 8 times it.
                // Example: 20 frames at frameIndex 15 give 5, so the top-left quarter sits 5 px
                // left, the top-right 10 px up, the bottom-left 20 px down and the bottom-right 40
                // px right.
                int animOffset = (this.timeline.length >> 1) - this.frameIndex;
                g.setClip(-animOffset, 0, bigCatW >> 1, bigCatH >> 1);
                g.drawImage(GameCanvas.images[18], -animOffset, 0, 20);
                int s2 = animOffset << 1;
                g.setClip(GameCanvas.screenWidth - (bigCatW >> 1), -s2, bigCatW >> 1, bigCatH >> 1);
                g.drawImage(GameCanvas.images[18], GameCanvas.screenWidth - bigCatW, -s2, 20);
                int s3 = s2 << 1;
                g.setClip(0, s3 + GameCanvas.screenHeight - (bigCatH >> 1), bigCatW >> 1, bigCatH >> 1);
                g.drawImage(GameCanvas.images[18], 0, s3 + GameCanvas.screenHeight - bigCatH, 20);
                int s4 = s3 << 1;
                g.setClip(s4 + GameCanvas.screenWidth - (bigCatW >> 1), GameCanvas.screenHeight - (bigCatH >> 1), bigCatW >> 1, bigCatH >> 1);
                g.drawImage(GameCanvas.images[18], s4 + GameCanvas.screenWidth - bigCatW, GameCanvas.screenHeight - bigCatH, 20);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                // A black 120 by 60 box at screen centre is cleared before the icons for the
                // current frame's mask are drawn.
                g.fillRect(GameCanvas.screenWidth - 120 >> 1, GameCanvas.screenHeight - 60 >> 1, 120, 60);
                GameController.drawIcons(g, this.timeline[this.frameIndex << 1]);
                int loadingWidth = GameCanvas.font.getStringWidth(33);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - loadingWidth >> 1, GameCanvas.screenHeight - (GameCanvas.font.lineHeight << 1), 33);
                int taglineWidth = GameCanvas.font.getStringWidth(265);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - taglineWidth >> 1, GameCanvas.screenHeight - GameCanvas.font.lineHeight, 265);
                break;
            }
            // State 3 draws the same four quarters at offset 0, a fixed icon mask, and text 15 at
            // page scale 2 above the two bottom text lines.
            case 3: {
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int n = GameCanvas.images[18].getWidth();
                int bgCatH = GameCanvas.images[18].getHeight();
                g.setClip(0, 0, n >> 1, bgCatH >> 1);
                g.drawImage(GameCanvas.images[18], 0, 0, 20);
                g.setClip(GameCanvas.screenWidth - (n >> 1), 0, n >> 1, bgCatH >> 1);
                g.drawImage(GameCanvas.images[18], GameCanvas.screenWidth - n, 0, 20);
                g.setClip(0, GameCanvas.screenHeight - (bgCatH >> 1), n >> 1, bgCatH >> 1);
                g.drawImage(GameCanvas.images[18], 0, GameCanvas.screenHeight - bgCatH, 20);
                g.setClip(GameCanvas.screenWidth - (n >> 1), GameCanvas.screenHeight - (bgCatH >> 1), n >> 1, bgCatH >> 1);
                g.drawImage(GameCanvas.images[18], GameCanvas.screenWidth - n, GameCanvas.screenHeight - bgCatH, 20);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(GameCanvas.screenWidth - 120 >> 1, GameCanvas.screenHeight - 60 >> 1, 120, 60);
                GameController.drawIcons(g, 536876893);
                g.setColor(0);
                g.fillRect(0, GameCanvas.screenHeight - (GameCanvas.font.lineHeight << 1), GameCanvas.screenWidth, GameCanvas.font.lineHeight);
                GameCanvas.font.pageScale = 2;
                GameCanvas.font.drawString(g, GameCanvas.screenWidth >> 3, GameCanvas.screenHeight - (GameCanvas.font.lineHeight << 2), 15);
                int loadingWidth2 = GameCanvas.font.getStringWidth(33);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - loadingWidth2 >> 1, GameCanvas.screenHeight - (GameCanvas.font.lineHeight << 1), 33);
                int taglineWidth2 = GameCanvas.font.getStringWidth(265);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - taglineWidth2 >> 1, GameCanvas.screenHeight - GameCanvas.font.lineHeight, 265);
                break;
            }
            case 4: {
                // The layout type picks the scene. Type 1 is a framed text page and type 2 one
                // centred line, or a page through drawMenu when the line is wider than the screen.
                // Type 3 is the high-score table without a title, and any other value is the item
                // list.
                switch (GameController.sequenceData[1]) {
                    case 1: {
                        GameController.drawTiledFrame(g, 8, 0x37, GameCanvas.screenWidth - 16, GameCanvas.font.lineHeight * 7);
                        GameCanvas.drawMenu(g, 63);
                        break;
                    }
                    case 2: {
                        int n = GameCanvas.font.getStringWidth(GameController.textId);
                        if (n > GameCanvas.screenWidth) {
                            GameCanvas.drawMenu(g, 63);
                            break;
                        }
                        GameCanvas.font.drawString(g, GameCanvas.screenWidth - n >> 1, GameCanvas.screenHeight - GameCanvas.font.lineHeight >> 1, GameController.textId);
                        break;
                    }
                    case 3: {
                        GameController.drawHighScores(g, -1);
                        break;
                    }
                    default: {
                        this.drawMenuItems(g, GameCanvas.font.lineHeight + 2);
                    }
                }
                break;
            }
            case 12: {
                GameController.drawAnimation(g);
                break;
            }
            case 69: {
                if (this.needsRedraw) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                Image topLogo = GameCanvas.images[9];
                // Stacks images 9 and 8 with a 10 px gap and centres the pair vertically. Example:
                // heights 40 and 30 on a 208 px screen give logoY = (208 - 80) / 2 = 64, with the
                // lower logo at 114.
                int logoY = (GameCanvas.screenHeight - (topLogo.getHeight() + 10 + GameCanvas.images[8].getHeight())) / 2;
                g.drawImage(topLogo, GameCanvas.screenWidth - topLogo.getWidth() >> 1, logoY, 20);
                int logoBottom = logoY + topLogo.getHeight() + 10;
                Image bottomLogo = GameCanvas.images[8];
                g.drawImage(bottomLogo, GameCanvas.screenWidth - bottomLogo.getWidth() >> 1, logoBottom, 20);
                int n = GameCanvas.font.getStringWidth(33);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - n >> 1, GameCanvas.screenHeight - GameCanvas.font.lineHeight - 2, 33);
                break;
            }
            case 79: {
                // The objectives page here uses a fixed 168 px tall frame, while the pause menu
                // version sizes its frame from the screen height.
                GameController.drawTiledFrame(g, 12, 18, GameCanvas.screenWidth - 24, 168);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(47) >> 1, 26, 47);
                GameCanvas.drawMenu(g, 45);
                break;
            }
        }
    }

    /**
     * Reports 0 regardless of the state field.
     */
    public final int getState(){
        return 0;
    }

    /**
     * Inserts score into the descending high-score table and returns its index, or -1 when it
     * beats no entry. The scan from the end keeps the lowest index whose score is smaller, so ties
     * go below existing scores. Example: [500, 300, 100] with 350 gives index 1. The rows below
     * shift down, dropping the last, to give [500, 350, 300]; names move with them and the new
     * row's name is left empty. Progress is saved only when the table changes.
     */
    public static int insertHighScore(int score) {
        int newIdx = GameCanvas.highScores.length;
        for (int i = GameCanvas.highScores.length - 1; i >= 0; --i) {
            if (score > GameCanvas.highScores[i]) {
                newIdx = i;
            }
        }
        if (newIdx <= GameCanvas.highScores.length - 1) {
            for (int i = GameCanvas.highScores.length - 1; i > newIdx; --i) {
                GameCanvas.highScores[i] = GameCanvas.highScores[i - 1];
                GameCanvas.highScoreNames[i].setLength(0);
                GameCanvas.highScoreNames[i].append(GameCanvas.highScoreNames[i - 1].toString());
            }
            GameCanvas.highScores[newIdx] = score;
            GameCanvas.highScoreNames[newIdx].setLength(0);
            GameCanvas.saveProgress();
            return newIdx;
        }
        return -1;
    }

    /**
     * Runs a menu command with its argument. Command 16, and any command not listed, does nothing.
     */
    public void handleCommand(int cmd, int arg) {
        switch (cmd) {
            // Opens the objectives view over the pause menu; from here updatePauseMenu and
            // drawPauseMenu handle it.
            case 6: {
                GameController.showingObjectives = true;
                GameCanvas.setupText(8, GameCanvas.screenWidth >> 3, GameCanvas.objectiveTextId, 0);
                return;
            }
            // Commands 3 and 7 require the current screen to be a PlayScreen, since they cast to
            // it.
            case 3: {
                PlayScreen ps = (PlayScreen)GameCanvas.currentState;
                ps.confirm();
                return;
            }
            // Passes the catalog URL to BaseCanvas.handleMessage. A result of 2 then navigates to
            // stage 12 through command 0.
            case 20: {
                int mode2 = BaseCanvas.handleMessage(GameCanvas.catalogUrl);
                if (mode2 != 2) {
                    return;
                }
                this.handleCommand(0, 12);
                return;
            }
            // Goes back one stage only when stackTop is above 0. With one or no saved stages it
            // returns to the main menu instead.
            case 21: {
                if (this.stackTop > 0) {
                    GameController.loadStage(this.stateStack[this.stackTop]);
                    --this.stackTop;
                } else {
                    this.showMainMenu();
                }
                return;
            }
            case 16: {
                return;
            }
            // Sound toggle: switches SoundPlayer on or off and rewrites the selected entry's value
            // to 2 or 1 so its text matches, as loadStage does on load. It then stores the setting
            // and saves. Without a sound manager it does nothing.
            case 2: {
                if (GameCanvas.soundManager == null) {
                    return;
                }
                int vOff = 7 + GameController.currentItem * 4 + 0;
                if (SoundPlayer.enabled) {
                    SoundPlayer.stopSound();
                    SoundPlayer.setEnabled(false);
                    GameController.sequenceData[vOff] = 1;
                } else {
                    SoundPlayer.setEnabled(true);
                    SoundPlayer.play(4);
                    GameController.sequenceData[vOff] = 2;
                }
                GameCanvas.musicOn = SoundPlayer.enabled;
                GameCanvas.saveProgress();
                this.dirty = true;
                this.needsRedraw = true;
                return;
            }
            // Hands the current PlayScreen mode over as its pending command and runs its command
            // 6.
            case 7: {
                PlayScreen ps = (PlayScreen)GameCanvas.currentState;
                ps.pendingCommand = PlayScreen.mode;
                ps.execute(6);
                return;
            }
            // Leave to menu: with transitionPending set, or from outside play, it enters state 4,
            // opens the main menu and resumes. The transition branch also makes this controller
            // the active screen. During play without a transition, the PlayScreen is asked to run
            // command 12 instead.
            case 5: {
                if (GameCanvas.currentState instanceof PlayScreen || GameController.transitionPending) {
                    if (GameController.transitionPending) {
                        this.setState(4);
                        ++this.stackTop;
                        this.stateStack[this.stackTop] = this.sequenceData[0];
                        this.showMainMenu();
                        GameCanvas.resumeGame();
                        GameCanvas.setState(instance, false);
                    } else {
                        PlayScreen ps = (PlayScreen)GameCanvas.currentState;
                        ps.pendingCommand = PlayScreen.mode;
                        ps.execute(12);
                    }
                    return;
                }
                this.setState(4);
                ++this.stackTop;
                this.stateStack[this.stackTop] = this.sequenceData[0];
                this.showMainMenu();
                GameCanvas.resumeGame();
                return;
            }
            // Resume from pause: restarts the game, and pauses the game timer again when the
            // PlayScreen mode is 5 or 15. It restores the soft keys saved when the pause menu
            // opened. Outside play it returns to the previous stage or the main menu, unless
            // transitionPending is set. The current screen then reapplies its state.
            case 4: {
                GameCanvas.resumeGame();
                if (GameCanvas.currentState instanceof PlayScreen) {
                    switch (PlayScreen.mode) {
                        case 5:
                        case 15: {
                            GameCanvas.pauseTimer();
                        }
                    }
                }
                BaseCanvas.setSoftKey(this.savedKeyLeft, 0);
                BaseCanvas.setSoftKey(this.savedKeyRight, 1);
                if (!(GameCanvas.currentState instanceof PlayScreen)) {
                    if (GameController.transitionPending) {
                        // intentional no-op
                    } else if (this.stackTop > 0) {
                        GameController.loadStage(this.stateStack[this.stackTop]);
                        --this.stackTop;
                    } else {
                        this.showMainMenu();
                    }
                }
                GameCanvas.currentState.applyState();
                return;
            }
            // Command 1 switches the controller to state arg.
            case 1: {
                this.setState(arg);
                return;
            }
            // Command 0 opens stage arg. From any layout other than 2, the current stage id is
            // pushed so back can return to it. From a layout 2 screen, the top entry is dropped
            // and nothing is pushed.
            case 0: {
                if (this.sequenceData[1] != 2) {
                    ++this.stackTop;
                    this.stateStack[this.stackTop] = this.sequenceData[0];
                } else {
                    --this.stackTop;
                }
                GameController.loadStage(arg);
                return;
            }
        }
    }

    /**
     * Outside states 1, 2, 12, 69 and 79, sets both redraw flags so the next render repaints the
     * background and the menu.
     */
    public final void applyState(){
        if (this.state != 2 && this.state != 69 && this.state != 1 && this.state != 12 && this.state != 79) {
            this.needsRedraw = true;
            this.dirty = true;
        }
    }

    /**
     * Draws a two-line framed box: title text 18 when text is 6667, otherwise 19, above text2. The
     * frame width is the wider line plus 6, at least 8, rounded up to a multiple of 8: a 45 px
     * width gives ((44 >> 3) + 1) << 3 = 48. Each line is centred on the screen on its own,
     * starting at y 40 inside a frame that starts at y 36.
     */
    public static void drawDialog(Graphics g, int text, int text2) {
        int titleId = text == 6667 ? 18 : 19;
        int wtW = GameCanvas.font.getStringWidth(titleId) + 6;
        int alW = GameCanvas.font.getStringWidth(text2) + 6;
        int pw = wtW > alW ? wtW : alW;
        pw = pw < 8 ? 8 : pw;
        pw = (pw - 1 >> 3) + 1 << 3;
        int px = GameCanvas.screenWidth - pw >> 1;
        GameController.drawTiledFrame(g, px - 4, 36, pw + 10, (GameCanvas.font.lineHeight << 1) + 16);
        int wtX = GameCanvas.screenWidth - wtW >> 1;
        int alX = GameCanvas.screenWidth - alW >> 1;
        int by = 40;
        int lh = GameCanvas.font.lineHeight;
        GameCanvas.font.drawString(g, wtX, by, titleId);
        GameCanvas.font.drawString(g, alX, by + lh, text2);
    }

    /**
     * Switches to the menus: releases title image list 26 and enters state 4, which loads stage 0.
     * It then makes sure list 28 is loaded, showing the loading bar if it is not, and plays sound
     * 1.
     */
    public final void showMainMenu(){
        GameCanvas.lifecycleState = -1;
        short[] oldData = GameCanvas.loadShortArray("/seq.bin", 26);
        try {
            Thread.yield();
        } catch (Exception ex) {
            // ignore
        }
        short[] newData = GameCanvas.loadShortArray("/seq.bin", 28);
        GameCanvas.releaseImages(oldData);
        this.setState(4);
        if (!GameCanvas.imagesLoaded(newData)) {
            GameCanvas.startImageLoad(newData);
            GameCanvas.showLoadingBar = true;
            this.needsReload = true;
        }
        SoundPlayer.play(1);
    }

    /**
     * Edits buf from one tick of keys. Key masks 0x400000 and 524288 delete the last character,
     * and so does the right soft key (262144) outside state 83. Mask 0x800000 ends the current
     * multi-tap cycle, and a digit key adds or cycles a character through appendKeyChar. Deleting
     * or ending a cycle sets lastKey to -1, so the next press starts a new character.
     */
    public static void handleTextInput(StringBuffer buf) {
        if ((BaseCanvas.isKeyHeld(0x400000) != 0 || BaseCanvas.isKeyHeld(524288) != 0) && !GameController.inputLocked || GameController.state != 83 && BaseCanvas.isKeyHeld(262144) != 0 && !GameController.inputLocked) {
            if (buf.length() >= 1) {
                buf.setLength(buf.length() - 1);
            }
            GameController.lastKey = -1;
        }
        if (BaseCanvas.isKeyHeld(0x800000) != 0) {
            GameController.lastKey = -1;
        }
        int keyId;
        if ((keyId = BaseCanvas.getDigit()) != -1) {
            boolean sameKey = false;
            // Outside mode 1, pressing the same key as last time cycles the last character, and
            // keyTimer restarts at 10. In mode 1 lastKey is not updated, so every press is a new
            // character.
            if (GameController.inputMode != 1) {
                if (keyId == GameController.lastKey) {
                    sameKey = true;
                }
                GameController.keyTimer = 10;
                GameController.lastKey = keyId;
            }
            GameController.appendKeyChar(buf, keyId, sameKey);
        }
    }

    /**
     * Example in mode 0: pressing key 2 twice appends 'A' and then replaces it with 'B', and the
     * 18th press wraps back to 'A'. In mode 1, key 2 enters '2'. A new character beyond
     * maxTextLength is not added, and lastKey is reset so the next press also starts fresh. keyId
     * must be 0 to 9, as it indexes the 10-row tables.
     */
    public static void appendKeyChar(StringBuffer buf, int keyId, boolean sameKey) {
        char ch;
        char[] chars = GameController.inputMode == 2 ? multiTapCharsShort[keyId] : multiTapCharsFull[keyId];
        if (GameController.inputMode == 1) {
            GameController.charCycleIndex = chars.length - 1;
        } else if (sameKey) {
            ++GameController.charCycleIndex;
            if (GameController.charCycleIndex >= chars.length) {
                GameController.charCycleIndex = 0;
            }
        } else {
            GameController.charCycleIndex = 0;
        }
        ch = chars[GameController.charCycleIndex];
        // A repeat press replaces the last character even when the buffer is full; it checks only
        // that the buffer is not empty.
        if (sameKey && buf.length() >= 1) {
            buf.setCharAt(buf.length() - 1, ch);
        } else if (buf.length() < GameController.maxTextLength) {
            buf.append(ch);
        } else {
            GameController.lastKey = -1;
        }
    }

    /**
     * Returns 4 only when the build is not both unity-enabled and an operator build and the
     * language index is still 0; otherwise it returns 3.
     */
    public static int getLayoutId() {
        boolean isDemo = false;
        if (!GameFlags.unityEnabled || !OnlineService.isOperatorBuild) {
            isDemo = true;
        }
        if (isDemo) {
            return GameCanvas.languageIndex != 0 ? 3 : 4;
        }
        return 3;
    }

    /**
     * Draws one image per set bit among bits 0 to 28 of bitmask, using three shorts per bit from
     * animationData (image index, x, y), offset by (20, 60); bit k reads from animationData[3k].
     * Bit 29 adds text 35 at (120, 85). animationData must already be loaded, as setState(2) does.
     */
    public static void drawIcons(Graphics g, int bitmask) {
        int idx = 0;
        for (int bit = 0; bit < 29; ++bit) {
            int mask = 1 << bit;
            if ((bitmask & mask) == mask) {
                g.drawImage(GameCanvas.images[GameController.animationData[idx]], GameController.animationData[idx + 1] + 20, GameController.animationData[idx + 2] + 60, 20);
            }
            idx += 3;
        }
        if ((bitmask & 0x20000000) == 536870912) {
            GameCanvas.font.drawString(g, 120, 85, 35);
        }
    }

    /**
     * Paints the menu backdrop only while dirty is set, and leaves dirty for drawMenuItems to
     * clear. Without image 12, only the fallback fill is drawn, if any. With it, the method draws
     * a black top bar of image 12's height, then image 17 below it (or the world when image 17 is
     * missing), image 11 along the bottom and image 7 at y 8.
     */
    public static void drawBackground(Graphics g) {
        if (!dirty) return;
        if (GameCanvas.images[17] == null) {
            g.setColor(4421339);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (GameCanvas.images[12] == null) return;
        int topBarHeight = GameCanvas.images[12].getHeight();
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, topBarHeight);
        if (GameCanvas.images[17] != null) {
            g.drawImage(GameCanvas.images[17], 0, topBarHeight, 20);
        } else {
            PlayScreen.drawWorld(g);
        }
        int bottomY = GameCanvas.screenHeight - GameCanvas.images[11].getHeight();
        g.drawImage(GameCanvas.images[11], 0, bottomY, 20);
        g.drawImage(GameCanvas.images[7], 0, 8, 20);
    }

    /**
     * Draws a black panel bordered by tiles cut from image 26, where source offsets 0, tileSize
     * and 2 * tileSize pick the first, middle and last tile columns and rows. The panel is shifted
     * right by half of width's bits 1 and 2. Example: width 150 gives 150 & 6 = 6, so px = x + 3,
     * cols = (150 >> 3) + 1 = 19 and the fill is 144 px wide. Border tiles start half a tile up
     * and left of the panel. Without image 26, only the colour and clip change.
     */
    public static void drawTiledFrame(Graphics g, int x, int y, int width, int height) {
        int px = x + ((width & 6) >> 1);
        int borderTop = y;
        g.setColor(0);
        g.setClip(px, borderTop, width, height);
        if (GameCanvas.images[26] == null) return;
        int cols = (width >> GameController.tileShift) + 1;
        g.fillRect(px, borderTop, (cols - 1) * GameController.tileSize, height);
        int rows = (height >> GameController.tileShift) + 1;
        int drawX = px - (GameController.tileSize >> 1);
        int drawY = borderTop - (GameController.tileSize >> 1);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                if (row == 0 || col == 0 || row == rows - 1 || col == cols - 1) {
                    int u = col == cols - 1 ? GameController.tileSize << 1 : (col == 0 ? 0 : GameController.tileSize);
                    int v = row == rows - 1 ? GameController.tileSize << 1 : (row == 0 ? 0 : GameController.tileSize);
                    g.setClip(drawX, drawY, GameController.tileSize, GameController.tileSize);
                    g.drawImage(GameCanvas.images[26], drawX - u, drawY - v, 20);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                drawX += GameController.tileSize;
            }
            drawY += GameController.tileSize;
            drawX = px - (GameController.tileSize >> 1);
        }
    }

    /**
     * Draws the high-score panel, 152 px wide at x 11 and eight rows of font height + 2 tall,
     * centred vertically. Rows start two lines down, each with its rank on the left and "name -
     * score" right-aligned to x 153; names over five characters are cut to five plus "...". With a
     * PlayScreen active, the row at its cursor shows nameInput with a blinking marker. A mode
     * above 0 draws that text id as a title above text 28; otherwise only text 28 is drawn, half a
     * line down. Drawing exceptions are caught and ignored.
     */
    public static void drawHighScores(Graphics g, int mode) {
        int lineH2 = GameCanvas.font.lineHeight + 1 + 1;
        int panelW = 152;
        int panelH = lineH2 * 8;
        int panelY = (GameCanvas.screenHeight - panelH) / 2;
        try {
            g.setColor(0);
            g.fillRect(11, panelY, panelW, panelH);
            g.setColor(4473924);
            for (int i = 1; i < GameCanvas.highScores.length - 1; ++i) {
                g.fillRect(11 + 10, panelY + i * 2 * lineH2, 142, lineH2);
            }
            StringBuffer rankLabel = new StringBuffer();
            StringBuffer displayName = new StringBuffer();
            StringBuffer scoreText = new StringBuffer();
            // Each call advances the blink counter, so the blink rate follows the draw rate at one
            // phase flip per six calls.
            GameController.blinkCounter++;
            if (GameController.blinkCounter == 6) {
                GameController.blinkCounter = 0;
                GameController.blinkPhase = !GameController.blinkPhase;
            }
            for (int row = 0; row < GameCanvas.highScores.length; ++row) {
                int rowY = panelY + lineH2 * 2 + row * lineH2;
                displayName.setLength(0);
                boolean isCursor = GameCanvas.currentState instanceof PlayScreen && row == ((PlayScreen)GameCanvas.currentState).cursor;
                // flicker border for active editing row
                if (isCursor && GameController.blinkPhase) {
                    g.setColor(9043968);
                    g.drawRect(21, rowY, 142, lineH2);
                }
                if (isCursor) {
                    displayName.append(GameController.nameInput.toString());
                } else {
                    displayName.append(GameCanvas.highScoreNames[row].toString());
                }
                if (displayName.length() > 5) {
                    displayName.setLength(5);
                    displayName.append("...");
                }
                displayName.append(' ');
                displayName.append('-');
                displayName.append(' ');
                scoreText.setLength(0);
                scoreText.append(GameCanvas.highScores[row]);
                rankLabel.setLength(0);
                rankLabel.append(row + 1);
                GameCanvas.font.drawBuffer(g, 21, rowY + 1, rankLabel);
                if (isCursor && GameController.blinkPhase) {
                    g.setColor(9043968);
                    g.fillRect(153 - GameCanvas.font.measureWidth(scoreText) - 10, rowY + 1, 5, lineH2);
                }
                GameCanvas.font.drawBuffer(g, 153 - GameCanvas.font.measureWidth(scoreText) - GameCanvas.font.measureWidth(displayName), rowY + 1, displayName);
                GameCanvas.font.drawBuffer(g, 153 - GameCanvas.font.measureWidth(scoreText), rowY + 1, scoreText);
            }
            g.setColor(0x999999);
            g.drawRect(11, panelY, panelW, panelH);
        } catch (Exception ignored) {
            // drawing errors are ignored
        }
        try {
            if (mode > 0) {
                int nw = GameCanvas.font.getStringWidth(mode);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - nw >> 1, panelY, mode);
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(28) >> 1, panelY + lineH2, 28);
            } else {
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(28) >> 1, panelY + (lineH2 >> 1), 28);
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    /**
     * Starts loading the first image list: 28 for unity-enabled operator builds, otherwise 27 with
     * a loading bar. It then enters the menus, and on the first run picks the opening stage.
     * Operator builds go to the online name flow or to stage 17, while other builds go to stage 4
     * when the language index is 0, else to stage 3. Later calls open the main menu.
     */
    public final void startGame(){
        if (GameFlags.unityEnabled && OnlineService.isOperatorBuild) {
            GameCanvas.startImageLoad(GameCanvas.loadShortArray("/seq.bin", 28));
        } else {
            GameCanvas.startImageLoad(GameCanvas.loadShortArray("/seq.bin", 27));
            GameCanvas.showLoadingBar = true;
        }
        this.setState(4);
        if (GameController.firstRun) {
            GameController.firstRun = false;
            if (GameFlags.unityEnabled && OnlineService.isOperatorBuild) {
                if (OnlineService.needsName()) {
                    ((MenuScreen) this).beginLoading();
                    // If starting the OnlineService thread throws, the menus fall back to stage
                    // 17.
                    try {
                        new OnlineService(13, null, null, 0).start();
                    } catch (Exception e) {
                        System.out.println(" Can not connect to UnityNetworking. ");
                        this.setState(4);
                        GameController.loadStage(17);
                    }
                } else {
                    this.setState(4);
                    GameController.loadStage(17);
                }
            } else if (GameFlags.unityEnabled && OnlineService.isOperatorBuild) {
                GameController.loadStage(3);
            } else if (GameCanvas.languageIndex == 0) {
                GameController.loadStage(4);
            } else {
                GameController.loadStage(3);
            }
        } else {
            this.showMainMenu();
        }
    }

    /**
     * Draws the header and up to six entries from scrollOffset, only when needsRedraw is set, then
     * clears both redraw flags so an unchanged menu is not redrawn. Layout 4 draws its header at
     * scale 6, three lines lower, and reserves six lines for it; other layouts use scale 2 and
     * three lines. Items are drawn at x 32, lineH apart.
     */
    public final void drawMenuItems(Graphics g, int lineH){
        if (!this.needsRedraw) return;
        GameCanvas.font.maxWidth = GameCanvas.screenWidth;
        int textX = 32;
        int textY = 10;
        int contentH = lineH * 3;
        if (GameController.textId != -1) {
            GameCanvas.font.pageScale = GameController.sequenceData[1] != 4 ? 2 : 6;
            if (GameController.sequenceData[1] == 4) {
                textY += contentH;
            }
            GameCanvas.font.drawString(g, 32, textY, GameController.textId);
            textY += GameController.sequenceData[1] == 4 ? lineH * 6 : contentH;
        }
        GameCanvas.font.pageScale = 1;
        short itemCount = GameController.sequenceData[5];
        for (int i = GameController.scrollOffset; i < itemCount && (i < GameController.scrollOffset + 6); ++i) {
            int textId = GameController.sequenceData[7 + i * 4 + 0];
            int textW;
            // On the menu with header 212, when GameFlags.unityEnabled is set, the first visible
            // row shows label 261 and the player name, cut to five characters plus "...". Both are
            // centred as one line with a 4 px gap.
            if (GameFlags.unityEnabled && GameController.textId == 212 && i == GameController.scrollOffset) {
                this.nameBuffer.setLength(0);
                this.nameBuffer.append(OnlineService.playerName.toString());
                if (this.nameBuffer.length() > 5) {
                    this.nameBuffer.setLength(5);
                    this.nameBuffer.append("...");
                }
                textW = GameCanvas.font.measureWidth(this.nameBuffer) + GameCanvas.font.getStringWidth(261) + 4;
            } else {
                textW = GameCanvas.font.getStringWidth(textId);
            }
            // The selected row gets a black bar with an outline, running from hlX to the right
            // edge. On the 212 menu the bar starts 4 px left of the centred text.
            if (i == GameController.currentItem) {
                int hlX = 28;
                if (GameFlags.unityEnabled && GameController.textId == 212) {
                    hlX = GameCanvas.screenWidth - (8 + textW) >> 1;
                }
                g.setColor(0);
                g.fillRect(hlX, textY - 1, GameCanvas.screenWidth - hlX, GameCanvas.font.lineHeight + 1);
                g.setColor(13172736);
                g.drawRect(hlX, textY - 1, GameCanvas.screenWidth - hlX, GameCanvas.font.lineHeight + 1);
            }
            if (GameFlags.unityEnabled && GameController.textId == 212) {
                if (i == GameController.scrollOffset) {
                    int labelW = GameCanvas.font.getStringWidth(261);
                    GameCanvas.font.drawString(g, GameCanvas.screenWidth - textW >> 1, textY, 261);
                    GameCanvas.font.drawBuffer(g, (GameCanvas.screenWidth - textW >> 1) + labelW + 4, textY, this.nameBuffer);
                } else {
                    GameCanvas.font.drawString(g, GameCanvas.screenWidth - textW >> 1, textY, GameController.sequenceData[7 + i * 4 + 0]);
                }
            } else {
                GameCanvas.font.drawString(g, 32, textY, GameController.sequenceData[7 + i * 4 + 0]);
            }
            textY += lineH;
        }
        // Scroll arrows sit left of the text column, offset by image 23's width plus 10. The boxed
        // strip appears when either arrow applies: image 23 at the top when entries lie above the
        // window, and image 22 at the bottom when entries lie below it.
        if (GameCanvas.images[23] != null) {
            textX = 32 - (GameCanvas.images[23].getWidth() + 10);
        }
        int scrollAreaH = 6 * lineH;
        if (GameCanvas.images[23] != null && (GameController.scrollOffset > 0 || itemCount > GameController.scrollOffset + 6)) {
            g.setColor(0);
            g.fillRect(textX - 1, 10 + contentH - 2, GameCanvas.images[23].getWidth() + 1, scrollAreaH);
            g.setColor(0xFFFFFF);
            g.drawRect(textX - 1, 10 + contentH - 2, GameCanvas.images[23].getWidth() + 1, scrollAreaH);
        }
        if (GameController.scrollOffset > 0 && GameCanvas.images[23] != null) {
            g.drawImage(GameCanvas.images[23], textX, 10 + contentH, 20);
        }
        if (itemCount > GameController.scrollOffset + 6 && GameCanvas.images[22] != null) {
            g.drawImage(GameCanvas.images[22], textX, 10 + contentH + scrollAreaH - GameCanvas.images[22].getHeight() - 4, 20);
        }
        this.needsRedraw = false;
        this.dirty = false;
    }

    /**
     * Draws the state 12 transition, reading frameDelay as the frame number. Frame 0 only requests
     * a repaint. Frames 3, 6 and 9 draw the backdrop with scan lines every 2 px, every 4 px, then
     * none. Frames 11 to 18 draw a rectangle growing leftward and downward, and later frames draw
     * the tiled panel and reveal texts 227 to 233, one per ten frames. Frames 1, 2, 4, 5, 7, 8 and
     * 10 draw nothing.
     */
    private static void drawAnimation(Graphics g) {
        switch (GameController.frameDelay) {
            case 0: {
                GameCanvas.screenDirty = true;
                return;
            }
            case 3: {
                GameController.drawBackground(g);
                g.setColor(0);
                for (int y = 0; y < GameCanvas.screenHeight; y += 2) {
                    g.fillRect(0, y, GameCanvas.screenWidth, 1);
                }
                return;
            }
            case 6: {
                GameController.drawBackground(g);
                g.setColor(0);
                for (int y = 0; y < GameCanvas.screenHeight; y += 4) {
                    g.fillRect(0, y, GameCanvas.screenWidth, 1);
                }
                return;
            }
            case 9: {
                GameController.drawBackground(g);
                return;
            }
        }
        if (GameController.frameDelay > 10) {
            if (GameController.frameDelay <= 18) {
                GameController.drawBackground(g);
                int xEnd = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 5);
                int xStart = GameCanvas.screenWidth >> 4;
                // Example on a 176 px screen: xEnd 171 and xStart 11 give a 160 px span, so frame
                // 14 draws a box 40 px wide, ((14 - 10) * 160) >> 4, with its right edge at 171.
                // The height reaches seven lines minus 30 px at frame 18.
                int speechW = (GameController.frameDelay - 10) * (xEnd - xStart) >> 4;
                int speechX = xEnd - speechW;
                int speechY = 30;
                int speechH = (GameController.frameDelay - 10) * (GameCanvas.font.lineHeight * 7 - 30) >> 3;
                g.setColor(16767592);
                g.drawRect(speechX, speechY, speechW, speechH);
            } else {
                GameController.drawBackground(g);
                int sx = GameCanvas.screenWidth >> 5;
                int sy = 30;
                int sw = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 4);
                int sh = GameCanvas.font.lineHeight << 3;
                GameController.drawTiledFrame(g, sx, sy, sw, sh);
                int textX = (GameCanvas.screenWidth >> 5) + 2;
                int lineY = 38;
                if (GameController.frameDelay > 20) {
                    GameCanvas.font.drawString(g, textX, lineY, 227);
                }
                lineY += GameCanvas.font.lineHeight;
                if (GameController.frameDelay > 30) {
                    GameCanvas.font.drawString(g, textX, lineY, 228);
                }
                lineY += GameCanvas.font.lineHeight;
                if (GameController.frameDelay > 40) {
                    GameCanvas.font.drawString(g, textX, lineY, 229);
                }
                lineY += GameCanvas.font.lineHeight;
                if (GameController.frameDelay > 50) {
                    GameCanvas.font.drawString(g, textX, lineY, 230);
                }
                lineY += GameCanvas.font.lineHeight;
                // Text 231 blinks from frame 61 to 79, shown when the frame's last digit is 6 to
                // 9, and stays on after 80. At exactly frame 80 it is hidden.
                if (GameController.frameDelay > 60 && (GameController.frameDelay < 80 && GameController.frameDelay % 10 > 5 || GameController.frameDelay > 80)) {
                    GameCanvas.font.drawString(g, textX, lineY, 231);
                }
                lineY += GameCanvas.font.lineHeight;
                if (GameController.frameDelay > 80) {
                    GameCanvas.font.drawString(g, textX, lineY, 232);
                }
                lineY += GameCanvas.font.lineHeight;
                if (GameController.frameDelay > 90) {
                    GameCanvas.font.drawString(g, textX, lineY, 233);
                }
            }
        }
    }

}
