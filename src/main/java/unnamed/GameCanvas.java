/*
 * Runs the game on one thread whose loop calls updateGame, then repaints and waits for painting to
 * finish, then sleeps out the rest of the frame time. For the first eleven updates, updateGame
 * loads assets one step per frame: the save record, sound names, fonts and language strings. Paint
 * draws a progress bar during that time. After loading, each update polls keys, swaps in any
 * screen queued by setState, reads cheat digits and updates the current screen, which paint then
 * renders. The platform's hide and show notifications pause and resume the game and its clock. The
 * same static state also covers the record-store save, packed binary resources read through an
 * offset header, an image cache indexed by id, scrollable text pages and the loading bar.
 */
package unnamed;

import com.ixtatec._24II._24II;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * GameCanvas is the main game class. It implements Runnable and manages the
 * game loop, rendering, input, state management, resource loading, and cheat
 * codes.
 */
public final class GameCanvas extends BaseCanvas implements Runnable
{
   /**
    * When set, the next paint only clears the screen and draws the loading caption, then clears
    * this flag and returns.
    */
   public static boolean needsFullRedraw;
   /**
    * Target milliseconds per frame, read from the FRAMETIME property (default 70); run sleeps for
    * whatever the update and paint left over.
    */
   public static int frameTime;
   public static MIDlet midlet;
   public static Thread gameThread;
   public static int screenWidth;
   public static int screenHeight;
   public static boolean cheatsEnabled;
   public static String appName;
   public static String appVersion;
   public static String catalogUrl;
   public static boolean soundPresent;
   public static boolean needsRepaint;
   public static boolean screenDirty;
   /**
    * Set by pauseGame and cleared by resumeGame; while it is set, updates stop unless pausedToMenu
    * is also set.
    */
   public static boolean paused;
   /**
    * True between hideNotify and showNotify; updateGame does nothing while it is set.
    */
   public static boolean hidden;
   /**
    * Set when a pause happens while wasTimerActive is true; while it is set, paint skips the
    * overlay over the current screen.
    */
   public static boolean pauseMenuPending;
   public static boolean timerPaused;
   public static boolean wasTimerActive;
   /**
    * Marks a pause that leads to a menu: updates keep running and showNotify does not resume by
    * itself.
    */
   public static boolean pausedToMenu;
   /**
    * Set when a record write fails; paint then shows only text 219, and updateGame waits for a key
    * before clearing it.
    */
   public static boolean inMessageScreen;
   /**
    * Once the message screen has been dismissed, later write failures no longer reopen it.
    */
   public static boolean messageDismissed;
   public static SoundPlayer soundManager;
   public static Random random;
   public static boolean showMemory;
   private StringBuffer memoryText = new StringBuffer();
   public static boolean showFrameCounter;
   /**
    * FPS state: fpsWindowStart opens a window of about one second, frameCount counts the updates
    * inside it, fps holds the last completed count, and lastFps lets drawFps rebuild its text only
    * when the count changes.
    */
   private long fpsWindowStart;
   private int frameCount;
   private int fps;
   private int lastFps;
   private StringBuffer fpsText = new StringBuffer();
   /**
    * While countdownActive is set, each update spends one of countdownFrames and then returns;
    * once the count goes below zero, the game exits.
    */
   public boolean countdownActive;
   public int countdownFrames;
   /**
    * setState only queues a screen in nextState; the next update moves it into currentState, so a
    * swap never happens in the middle of an update or paint.
    */
   public static Screen currentState;
   public static Screen nextState;
   public static boolean stateKeepsHistory;
   public static TextRenderer font;
   public static TextRenderer timeFont;
   public static boolean levelSkipped;
   public static int objectiveTextId;
   public static int lastScore;
   /**
    * Eight values read as four pairs; in each pair, exactly one entry is a unit step and the other
    * is zero.
    */
   public static final int[] neighborOffsets;
   public static final int[] sequence;
   public static boolean assetsLoaded;
   public static int resultTextId;
   /**
    * Holds -1 after construction or a normal show, -10 after a hide, and -100 when a show comes
    * less than 100ms after a hide.
    */
   public static int lifecycleState;
   public static long lastHideTime;
   /**
    * Counts update frames during asset loading; steps 0, 2, 8 and 10 do work and the others only
    * advance, which is why paint's progress bar uses a total of 11.
    */
   public int loadStep = 0;
   /**
    * High-score table and settings; saveProgress writes them and loadProgress reads them back in
    * the same field order.
    */
   public static StringBuffer[] highScoreNames;
   public static int[] highScores;
   public static boolean hasSave;
   public static int savedScore;
   public static int savedLevel;
   public static int reservedCount;
   public static int difficulty;
   public static long lastTickTime;
   public static boolean musicOn;
   public static int languageIndex;
   public static StringBuffer clockText;
   /**
    * Milliseconds that had elapsed on the clock when it was paused; resumeTimer uses it to move
    * the base time past the paused span.
    */
   public static long pausedElapsed;
   /**
    * Text-page state shared by setupText, drawMenu and handleMenuInput: scrollOffset is the layout
    * position where the shown page starts and pageNumber is its index.
    */
   private static int scrollOffset;
   private static int textPageId;
   private static int pageLines;
   private static int menuMargin;
   private static int pageNumber;
   private static int textPageSoftKey;
   /**
    * Image cache with 55 slots indexed by image id; a null slot means the image is not loaded, and
    * createImage fills it on demand.
    */
   public static Image[] images;
   /**
    * Batch image-load state: startImageLoad sets the id list, loadNextImage advances loadIndex,
    * and loaded is set only when the whole list finished without an exception.
    */
   public static int loadIndex;
   public static boolean loading;
   public static boolean loaded;
   public static short[] pendingImageIds;
   public static int barColor;
   public static boolean showLoadingBar;

   // Cheat code input state
   private boolean cheatArmed;
   /**
    * The cheat entry is armed by one key mask; after that, each digit is added to cheatCode as the
    * next decimal place until the code reaches four digits.
    */
   private int cheatCode;

   /**
    * Reads the application properties with fallback defaults, prepares sound, creates the
    * high-score name buffers and picks the first screen.
    */
   public GameCanvas(MIDlet midlet)
   {
      GameCanvas.midlet = midlet;
      instance = this;
      GameCanvas.soundManager = new SoundPlayer();
      SoundPlayer.initSounds(SoundPlayer.SOUND_PATHS.length);
      lifecycleState = -1;
      lastHideTime = System.currentTimeMillis() - 2000L;

      try
      {
         // Integer.parseInt throws NumberFormatException for a missing (null) property as well as
         // for a malformed one, so both cases fall back to 176.
         GameCanvas.screenWidth = Integer.parseInt(midlet.getAppProperty("FORCESCREENWIDTH"));
      }
      catch(NumberFormatException e)
      {
         GameCanvas.screenWidth = 176;
      }

      try
      {
         GameCanvas.screenHeight = Integer.parseInt(midlet.getAppProperty("FORCESCREENHEIGHT"));
      }
      catch(NumberFormatException e)
      {
         GameCanvas.screenHeight = 208;
      }

      // The Cheats property only has to exist; its value is not checked.
      GameCanvas.cheatsEnabled = midlet.getAppProperty("Cheats") != null;
      GameCanvas.appName = midlet.getAppProperty("MIDlet-Name");
      GameCanvas.appVersion = midlet.getAppProperty("MIDlet-Version");
      String soundProperty;
      // Sound is treated as present only if SOUNDPRESENT exists and is not exactly "N"; otherwise
      // the sound player is turned off.
      GameCanvas.soundPresent = (soundProperty = midlet.getAppProperty("SOUNDPRESENT")) != null && !soundProperty.equals("N");
      if(!GameCanvas.soundPresent)
      {
         SoundPlayer.setEnabled(false);
      }

      inputEnabled = false;

      try
      {
         GameCanvas.frameTime = Integer.parseInt(midlet.getAppProperty("FRAMETIME"));
      }
      catch(NumberFormatException e)
      {
         GameCanvas.frameTime = 70;
      }

      // Gives each name slot a buffer so that loadProgress and initDefaults can clear and append
      // without checking for null.
      for(int slot = 0; slot < GameCanvas.highScoreNames.length; ++slot)
      {
         GameCanvas.highScoreNames[slot] = new StringBuffer();
      }

      // The menu screen is used only when both flags are set; otherwise the game controller
      // becomes the first screen.
      GameCanvas.currentState = GameFlags.unityEnabled && OnlineService.isOperatorBuild ? new MenuScreen() : new GameController();
      GameCanvas.catalogUrl = GameCanvas.midlet.getAppProperty("UNITYGAMECATALOGURL");
   }

   /**
    * Synchronized, so two calls cannot both see a null thread and start two loops.
    */
   public final synchronized void startThread()
   {
      if(GameCanvas.gameThread == null)
      {
         (GameCanvas.gameThread = new Thread(this)).start();
      }
   }

   /**
    * Nulling the reference makes run's loop end after the frame in progress.
    */
   public static synchronized void stopThread()
   {
      GameCanvas.gameThread = null;
   }

   /**
    * Each frame does one update, then repaint, then serviceRepaints, which blocks until paint has
    * run; the sleep then fills out the frame time. With frameTime 70, a 30ms frame sleeps 40ms,
    * while an 80ms frame gets max(5, -10) = 5ms. Any exception that reaches the outer catch ends
    * the loop and the thread.
    */
   public final void run()
   {
      try
      {
         while(GameCanvas.gameThread != null)
         {
            long frameStart = System.currentTimeMillis();
            this.updateGame();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - frameStart;
            int sleepTime;
            if((sleepTime = Math.max(5, (int)(GameCanvas.frameTime - elapsed))) > 0)
            {
               try
               {
                  Thread.sleep(sleepTime);
               }
               catch(Exception e)
               {
               }
            }
         }
      }
      catch(Exception e)
      {
      }
   }

   /**
    * Clears keys and silences sound, then marks the hide as -10. When the flag is set and the
    * controller is in state 45 or 46, it returns before recording the hide time or pausing; the
    * -10 is already set by then.
    */
   public final void hideNotify()
   {
      clearKeys();
      SoundPlayer.suppressed = true;
      SoundPlayer.stopSound();
      lifecycleState = -10;
      if(GameFlags.unityEnabled)
      {
         switch(GameController.state)
         {
            case 45:
            case 46:
               return;
         }
      }
      lastHideTime = System.currentTimeMillis();
      hidden = true;
      pauseGame();
   }

   /**
    * Calling it again while already paused does nothing. It freezes the clock and, if the timer
    * was active, marks the pause as one that leads to a menu, so updates keep running with a pause
    * menu pending.
    */
   public static void pauseGame()
   {
      if(paused) return;

      paused = true;

      pauseTimer();

      pausedToMenu = false;
      if(wasTimerActive)
      {
         pausedToMenu = true;
         pauseMenuPending = true;
      }

      needsRepaint = true;

      if(soundManager != null)
      {
         SoundPlayer.stopSound();
      }
   }

   /**
    * Sets screenDirty so the next paint clears the whole screen first, and resumes the clock from
    * the elapsed time stored at pause.
    */
   public static void resumeGame()
   {
      paused = false;
      needsRepaint = true;
      screenDirty = true;
      resumeTimer();
   }

   /**
    * Undoes hideNotify: it lets sound play again and skips the rest for controller states 45 and
    * 46. Otherwise it updates lifecycleState, re-applies the current screen's state and resumes
    * unless the pause was one that leads to a menu.
    */
   public final void showNotify()
   {
      if(SoundPlayer.suppressed)
      {
         SoundPlayer.suppressed = false;
      }

      try
      {
         if(GameFlags.unityEnabled)
         {
            switch(GameController.state)
            {
               case 45:
               case 46:
                  return;
            }
         }

         // In play phase 8, the show time is recorded for PlayScreen.
         switch(PlayScreen.phase)
         {
            case 8:
               PlayScreen.lastShowTime = System.currentTimeMillis();
         }

         // A show that follows a hide within 100ms is marked separately
         if(GameCanvas.lifecycleState == -10)
         {
            // If the show comes 100ms or more after the hide, lifecycleState stays at -10; it is
            // reset to -1 only when no hide preceded this show.
            if(System.currentTimeMillis() - lastHideTime < 100L)
            {
               lifecycleState = -100;
            }
         }
         else
         {
            lifecycleState = -1;
         }
      }
      catch(Exception e) {}

      hidden = false;
      needsRepaint = true;
      screenDirty = true;
      currentState.applyState();

      // Drops any key state left from before the hide so that it does not count as new input.
      clearKeys();

      // A pause that leads to a menu stays paused here; the menu has to resume it.
      if(paused && !pausedToMenu)
      {
         resumeGame();
      }
   }

   /**
    * The cases are checked in order of priority: full redraw, then the loading progress bar, then
    * the message screen, then normal drawing. Each of the first three returns early, so during
    * loading or a message no screen is rendered.
    */
   public final void paint(Graphics g)
   {
      if(needsFullRedraw)
      {
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, screenHeight);
         drawLoadingFrame(g);
         needsFullRedraw = false;
         return;
      }
      else if(!assetsLoaded)
      {
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // A total of 11 matches loadStep, which reaches 11 right after load step 10 sets
         // assetsLoaded.
         drawProgressBar(g, 11, loadStep);
         return;
      }
      else if(inMessageScreen)
      {
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // The margin is one sixteenth of the width; at 176 pixels that gives an x of 11 and a
         // text width of 165.
         GameCanvas.font.maxWidth = screenWidth - (screenWidth >> 4);
         GameCanvas.font.pageScale = 10;
         GameCanvas.font.drawWrapped(g, screenWidth >> 4, 20, 219, 0);
         drawOverlay(g);
         return;
      }
      else if(screenDirty)
      {
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, screenHeight);
         screenDirty = false;
      }

      // While a screen swap is pending, nothing is rendered, so a screen that has been replaced
      // but is still current is not drawn.
      if(currentState != null && nextState == null)
      {
         currentState.render(g);

         // The overlay is left out while the loading bar is showing or a pause menu is pending.
         if(!showLoadingBar && !pauseMenuPending)
         {
            GameCanvas.font.maxWidth = screenWidth;
            drawOverlay(g);
         }
      }

      if(showFrameCounter)
      {
         drawFps(g);
      }

      if(showMemory)
      {
         drawMemory(g);
      }

      needsRepaint = false;
   }

   /**
    * Counts update calls, not paints. Once more than 1000ms have passed, the count becomes fps and
    * a new window starts; the frame that closes the window is not counted.
    */
   private void updateFps()
   {
      if(System.currentTimeMillis() - this.fpsWindowStart > 1000L)
      {
         this.fpsWindowStart = System.currentTimeMillis();
         this.fps = this.frameCount;
         this.frameCount = 0;
      }
      else
      {
         ++this.frameCount;
      }
   }

   /**
    * Rebuilds the text only when the value changes, and paints a black box behind it so the old
    * digits are covered in the top-left corner.
    */
   private void drawFps(Graphics g)
   {
      if(lastFps != fps)
      {
         lastFps = fps;
         fpsText.setLength(0);
         fpsText.append(fps);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      int textWidth = font.measureWidth(fpsText);
      g.setColor(0);
      g.fillRect(0, 0, textWidth, font.lineHeight);
      font.drawBuffer(g, 0, 0, fpsText);
   }

   /**
    * Right-aligns the free heap size in bytes at the top edge, over a black box of the same width.
    */
   private void drawMemory(Graphics g)
   {
      this.memoryText.setLength(0);
      this.memoryText.append((int)Runtime.getRuntime().freeMemory());
      int textWidth = font.measureWidth(this.memoryText);
      g.setColor(0);
      g.fillRect(screenWidth - textWidth, 0, textWidth, font.lineHeight);
      font.drawBuffer(g, screenWidth - textWidth, 0, this.memoryText);
   }

   /**
    * The first key mask arms entry and resets the code. Each later press of the digit mask adds
    * getDigit as the next decimal place, and the code is checked and disarmed once it reaches
    * 1000. Keying 2,0,0,5 gives 2, 20, 200 and then 2005. A leading 0 leaves the code at 0, so
    * more digits are needed.
    */
   private void handleCheatCode()
   {
      if(isKeyHeld(128) != 0)
      {
         this.cheatArmed = true;
         this.cheatCode = 0;
      }
      else
      {
         if(this.cheatArmed)
         {
            if(isKeyHeld(130880) != 0)
            {
               this.cheatCode = this.cheatCode * 10 + getDigit();
               if(this.cheatCode >= 1000)
               {
                  System.out.println("cheatSequence: " + this.cheatCode);
                  this.cheatArmed = false;
                  if(this.cheatCode == 2005)
                  {
                     showFrameCounter = !showFrameCounter;
                  }
                  if(this.cheatCode == 2006)
                  {
                     showMemory = !showMemory;
                  }
                  if(this.cheatCode == 2007)
                  {
                     System.gc();
                  }
                  // Code 2008 acts only when a screen other than the controller is current and
                  // that screen's state is not 3.
                  if(this.cheatCode == 2008 && currentState != GameController.instance && currentState.getState() != 3)
                  {
                     // Debug cheat: send command 6667 to the current screen
                     resultTextId = 226;
                     currentState.setState(6667);
                  }
                  if(this.cheatCode == 2009 && currentState instanceof PlayScreen)
                  {
                     // Debug cheat: pass the pending command to the play screen
                     PlayScreen playScreen = (PlayScreen)currentState;
                     playScreen.handleCommand(playScreen.pendingCommand, 2);
                  }

                  // Debug cheat 3001-3020: start the given level directly
                  int levelNumber;
                  // Codes 3001 to 3020 map to levels 1 to 20 and work only from the controller
                  // screen. For 3005 the level number is 5, which becomes level index 4 after the
                  // decrement.
                  if(this.cheatCode > 3000 && (levelNumber = this.cheatCode - 3000) <= 20 && levelNumber > 0 && currentState == GameController.instance)
                  {
                     GameController.transitionPending = false;
                     levelNumber--;
                     objectiveTextId = 180;
                     levelSkipped = true;
                     PlayScreen.levelIndex = levelNumber;
                     // Queues the play screen with history kept; the early return skips the
                     // remaining code checks.
                     setState(new PlayScreen(), true);
                     return;
                  }
               }
            }
         }

      }
   }

   /**
    * Stops sound before handing control back to the midlet.
    */
   public static void exitGame()
   {
      SoundPlayer.stopSound();
      ((_24II)GameCanvas.midlet).exitGame();
   }

   /**
    * Does nothing while hidden. Until assets are loaded, it runs one load step per call; after
    * that it handles input, the countdown, pause and message states, the screen swap, cheats and
    * the current screen's update, in that order.
    */
   private void updateGame()
   {
      if(hidden)
      {
         return;
      }

      // Steps that have no case here only advance loadStep, so loading takes eleven frames and the
      // progress bar can move between them.
      if(!assetsLoaded)
      {
         switch(loadStep)
         {
            case 0:
               loadProgress();
               break;

            case 2:
               // Registers a name for each sound path, indexed the same way as SOUND_PATHS.
               for(int sound = 0; sound < SoundPlayer.SOUND_PATHS.length; ++sound)
               {
                  SoundPlayer.setSoundName(sound, SoundPlayer.SOUND_PATHS[sound]);
               }
               break;

            // Creates the main font. Without a save it loads English strings first, because
            // initDefaults takes the default high-score names from those strings; it then writes
            // the new defaults. With a save, it applies the stored music setting instead.
            case 8:
            {
               boolean defaultsCreated = false;

               font = new TextRenderer(28, "/test.font");
               if(!hasSave)
               {
                  font.loadStrings("/en.dat");
                  defaultsCreated = true;
                  initDefaults();
                  saveProgress();
               }
               else
               {
                  SoundPlayer.setEnabled(musicOn);
               }

               if(!defaultsCreated)
               {
                  // Indices 0 and 1 both load English; any index outside 0 to 5 loads no strings
                  // at all.
                  switch(languageIndex)
                  {
                     case 0:
                     case 1:      // English
                        font.loadStrings("/en.dat");
                        break;
                     case 2:      // French
                        font.loadStrings("/fr.dat");
                        break;
                     case 3:      // Italian
                        font.loadStrings("/it.dat");
                        break;
                     case 4:       // German
                        font.loadStrings("/de.dat");
                        break;
                     case 5:      // Spanish
                        font.loadStrings("/es.dat");
                        break;
                  }
               }

               font.letterSpacing = -1;
               timeFont = new TextRenderer(25, "/time.font");
               timeFont.charset = TextRenderer.getString(260);
               // Token buffers 3 and 4 are filled with the application name and version from the
               // properties.
               font.tokenBuffers[3].setLength(0);
               font.tokenBuffers[3].append(appName);
               font.tokenBuffers[4].setLength(0);
               font.tokenBuffers[4].append(appVersion);
               break;
            }

            // After this step, loadStep becomes 11 and the loaded branch runs from the next frame
            // on.
            case 10:
               assetsLoaded = true;
         }
         ++loadStep;
      }
      else
      {
         updateKeys();
         // With countdownFrames at 3, three updates return early as the count drops to 2, 1 and 0;
         // the fourth takes it to -1 and exits.
         if(countdownActive)
         {
            if(--countdownFrames >= 0) return;
            exitGame();
            return;
         }

         // A normal pause stops all updating here, while a pause that leads to a menu lets the
         // current screen keep running its menu.
         if(paused && !pausedToMenu)
         {
            return;
         }

         if(inMessageScreen)
         {
            // Only the key mask 131088 leaves the message screen; any other input is ignored while
            // it is shown.
            if(isKeyHeld(131088) != 0)
            {
               inMessageScreen = false;
               messageDismissed = true;
               clearKeys();
            }
            return;
         }

         if(nextState != null)
         {
            // The history flag is cleared so that it applies to one swap only; either way, the
            // queued screen becomes current.
            if(stateKeepsHistory)
            {
               stateKeepsHistory = false;
            }
            else
            {
               currentState = null;
            }
            currentState = nextState;
            nextState = null;
         }

         if(cheatsEnabled)
         {
            this.handleCheatCode();
         }

         // If cheat handling queued a new screen, the current screen is not updated this frame,
         // and the swap happens on the next one.
         if(currentState != null && nextState == null)
         {
            currentState.update();
         }

         this.updateFps();
      }
   }

   /**
    * Queues the screen rather than switching at once; updateGame makes the swap at the start of
    * its next loaded update, and clearing keys keeps the new screen from seeing the press that
    * opened it.
    */
   public static void setState(Screen screen, boolean keepHistory)
   {
      clearKeys();
      stateKeepsHistory = keepHistory;
      nextState = screen;
      System.gc();
   }

   /**
    * Serializes the settings and then all five scores and names, in exactly the order loadProgress
    * reads them, into record 1 of save.dat. The result is writeRecord's code: 0 on success,
    * negative on failure.
    */
   public static int saveProgress()
   {
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      int result;
      try
      {
         byteStream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(byteStream);
         dataStream.writeInt(musicOn ? 1 : 0);
         dataStream.writeInt(languageIndex);
         dataStream.writeInt(savedScore);
         dataStream.writeInt(savedLevel);
         dataStream.writeInt(difficulty);

         for(int slot = 0; slot < highScores.length; ++slot)
         {
            dataStream.writeInt(highScores[slot]);
         }

         for(int slot = 0; slot < highScoreNames.length; ++slot)
         {
            dataStream.writeUTF(highScoreNames[slot].toString());
         }

         result = writeRecord("save.dat", byteStream);
      }
      catch(IOException e)
      {
         return 0;
      }
      finally
      {
         // Each stream is closed in its own try, so a failure on the first does not skip the
         // second.
         for(int step = 0; step < 2; ++step)
         {
            try
            {
               switch(step)
               {
                  case 0:
                     if(byteStream != null)
                     {
                        byteStream.close();
                        byteStream = null;
                     }
                     break;
                  case 1:
                     if(dataStream != null)
                     {
                        dataStream.close();
                        dataStream = null;
                     }
               }
            }
            catch(IOException e) {}
         }
      }

      return result;
   }

   /**
    * Called at load step 0. hasSave decides whether step 8 creates defaults. If an IOException
    * stops the read part way, the fields read before it keep their new values.
    */
   private static void loadProgress()
   {
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;

      try
      {
         byteStream = openRecord("save.dat");
         hasSave = byteStream != null;
         if(hasSave)
         {
            dataStream = new DataInputStream(byteStream);
            musicOn = dataStream.readInt() != 0;
            languageIndex = dataStream.readInt();
            savedScore = dataStream.readInt();
            savedLevel = dataStream.readInt();
            difficulty = dataStream.readInt();

            for(int slot = 0; slot < highScores.length; ++slot)
            {
               highScores[slot] = dataStream.readInt();
            }

            for(int slot = 0; slot < highScoreNames.length; ++slot)
            {
               highScoreNames[slot].setLength(0);
               highScoreNames[slot].append(dataStream.readUTF());
            }
         }
         else
         {
            // Without a save, music is off and language index 0 is used; step 8 then loads English
            // and writes defaults.
            musicOn = false;
            languageIndex = 0;
         }
      }
      catch(IOException e) {}
      finally
      {
         for(int step = 0; step < 2; ++step)
         {
            try
            {
               switch(step)
               {
                  case 0:
                     if(byteStream != null)
                     {
                        byteStream.close();
                        byteStream = null;
                     }
                     break;
                  case 1:
                  {
                     if(dataStream != null)
                     {
                        dataStream.close();
                        dataStream = null;
                     }
                  }
               }
            }
            catch(IOException e) {}
         }

      }
   }

   /**
    * Reads one grid from a packed file. The header holds a 4-byte field, then one 4-byte
    * big-endian offset per index. The offset counts from the end of that entry, and the data there
    * starts with a 4-byte big-endian length. For index 2, the reader skips 12 bytes, reads the
    * offset from bytes 12 to 15, skips that many bytes, then reads the length and the data.
    */
   public static byte[][] loadByteArrays(String path, int index)
   {
      InputStream stream = null;
      byte[] data = null;

      try
      {
         // The loop runs only once; the break lets the fallback skip the packed-file parsing.
         do
         {
            // If the packed file is missing, the separate file for this index is read whole; it
            // has the same grid layout, with no header.
            if((stream = midlet.getClass().getResourceAsStream(path)) == null)
            {
               // No packed file: read the separate resource whole
               stream = midlet.getClass().getResourceAsStream(MapPaths.mapFiles[index]);
               data = readAll(stream);
               break;
            }

            int headerSkip = 4 + (index << 2);

            int i;
            for(i = 0; i < headerSkip; ++i)
            {
               stream.read();
            }

            int offset = (stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255;

            for(i = 0; i < offset; ++i)
            {
               stream.read();
            }

            data = new byte[(stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255];

            for(i = 0; i < data.length; ++i)
            {
               try
               {
                  data[i] = (byte)(stream.read() & 255);
               }
               catch(Exception e) {}
            }
         } while(false);
      }
      catch(Exception e)
      {
         data = null;
      }
      finally
      {
         try
         {
            if(stream != null)
            {
               stream.close();
               System.gc();
            }
         }
         catch(IOException e) {}
      }

      if(data == null)
      {
         return null;
      }
      else
      {
         // The grid starts with its column count and row count, then holds rows times columns
         // bytes in row order; data beginning 3,2 gives 2 rows of 3.
         int columns = data[0] & 255;
         int rows = data[1] & 255;
         byte[][] result = new byte[rows][columns];

         int position = 2;
         for(int row = 0; row < rows; ++row)
         {
            for(int column = 0; column < columns; ++column)
            {
               result[row][column] = data[position];
               ++position;
            }
         }

         return result;
      }
   }

   /**
    * Opens the store (creating it if needed) and reads record 1. It returns a stream only if that
    * read worked and closing the store did not throw; a new, empty store has no record 1, so the
    * result is null.
    */
   private static ByteArrayInputStream openRecord(String name)
   {
      RecordStore store = null;

      try
      {
         store = RecordStore.openRecordStore(name, true);
      }
      catch(RecordStoreException e) {}

      ByteArrayInputStream stream = null;
      boolean found = false;
      boolean readOk = false;

      try
      {
         stream = new ByteArrayInputStream(store.getRecord(1));
         readOk = true;
      }
      catch(RecordStoreException e) {}
      catch(Exception e) {}

      try
      {
         if(store != null)
         {
            store.closeRecordStore();
         }

         found = readOk;
      }
      catch(Exception e) {}

      return found ? stream : null;
   }

   /**
    * Replaces record 1, and adds it when it does not exist yet. The result is 0 on success, -3
    * when the store is full, -2 when the add fails for another reason, and -1 for any other
    * failure or when the add returns an ID other than 1.
    */
   private static int writeRecord(String name, ByteArrayOutputStream data)
   {
      RecordStore store = null;
      int result = 0;

      try
      {
         store = RecordStore.openRecordStore(name, true);
         store.setRecord(1, data.toByteArray(), 0, data.size());
      }
      catch(InvalidRecordIDException e)
      {
         // Record does not exist yet
         try
         {
            // A store with no records gives its first added record ID 1, so any other ID means the
            // store is not laid out as expected.
            if(store.addRecord(data.toByteArray(), 0, data.size()) != 1)
            {
               result = -1;
            }
         }
         catch(RecordStoreFullException e2)
         {
            result = -3;
         }
         catch(Exception e2)
         {
            result = -2;
         }
      }
      catch(RecordStoreFullException e)
      {
         result = -3;
      }
      catch(Exception e)
      {
         result = -1;
      }
      finally
      {
         if(store != null)
         {
            try
            {
               store.closeRecordStore();
            }
            catch(Exception e) {}
         }

      }

      System.gc();
      // Any failure opens the message screen, unless a message has been dismissed before.
      if(result != 0 && !messageDismissed)
      {
         setSoftKey(3, 0);
         inMessageScreen = true;
      }

      return result;
   }

   /**
    * Decodes the loaded bytes as little-endian 16-bit values; bytes 0x34, 0x12 become 0x1234, and
    * an odd last byte is ignored.
    */
   public static short[] loadShortArray(String path, int index)
   {
      byte[] data = loadBytes(path, index);
      short[] values = new short[data.length >> 1];

      for(int i = 0; i < values.length; ++i)
      {
         values[i] = (short)(data[i << 1] & 255 | (data[(i << 1) + 1] & 255) << 8);
      }

      return values;
   }

   /**
    * Decodes little-endian 32-bit values, four bytes each; any leftover bytes after the last full
    * group are ignored.
    */
   public static int[] loadIntArray(String path, int index)
   {
      byte[] data = loadBytes(path, index);
      int[] values = new int[data.length >> 2];

      for(int i = 0; i < values.length; ++i)
      {
         values[i] = data[i << 2] & 255 | (data[(i << 2) + 1] & 255) << 8 | (data[(i << 2) + 2] & 255) << 16 | (data[(i << 2) + 3] & 255) << 24;
      }

      return values;
   }

   /**
    * Uses the same header layout as loadByteArrays, but with no fallback file. The header fields
    * are big-endian, while loadShortArray and loadIntArray read the content as little-endian. It
    * returns null if reading fails outside the per-byte catches.
    */
   private static byte[] loadBytes(String path, int index)
   {
      InputStream stream = null;
      byte[] data = null;

      try
      {
         stream = midlet.getClass().getResourceAsStream(path);
         int headerSkip = 4 + (index << 2);

         int i;
         for(i = 0; i < headerSkip; ++i)
         {
            try
            {
               stream.read();
            }
            catch(Exception e) {}
         }

         int offset = (stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255;

         for(i = 0; i < offset; ++i)
         {
            try
            {
               stream.read();
            }
            catch(Exception e) {}
         }

         data = new byte[(stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255];

         for(i = 0; i < data.length; ++i)
         {
            try
            {
               data[i] = (byte)(stream.read() & 255);
            }
            catch(Exception e) {}
         }

         System.gc();
      }
      catch(Exception e)
      {
         data = null;
         System.gc();
      }
      finally
      {
         try
         {
            if(stream != null)
            {
               stream.close();
               System.gc();
            }
         }
         catch(IOException e) {}
      }

      return data;
   }

   // =========================================================================
   // Game timer
   // =========================================================================

   public static void resetTimer()
   {
      // Starts the clock from now and clears its text.
      lastTickTime = System.currentTimeMillis();
      clockText.setLength(0);
      timerPaused = false;
   }

   public static void pauseTimer()
   {
      // Calling it again while paused does nothing. The stored elapsed time lets resume move the
      // base: paused at 700ms after the last tick and resumed at t=5000, lastTickTime becomes
      // 4300, so the 700ms is kept and the paused time is excluded.
      if(timerPaused) return;
      timerPaused = true;
      pausedElapsed = System.currentTimeMillis() - lastTickTime;
   }

   public static void resumeTimer()
   {
      // Does nothing unless the clock is paused, so a resume without a matching pause leaves the
      // base unchanged.
      if(!timerPaused) return;
      timerPaused = false;
      lastTickTime = System.currentTimeMillis() - pausedElapsed;
   }

   // Advances an hours/minutes/seconds clock by the whole seconds elapsed;
   // leftover milliseconds are carried into the next call.
   public static void advanceClock(int[] clock)
   {
      // The clock is resumed first so that time spent paused is not counted. Each full second adds
      // one to clock[2], which carries into clock[1] at 60 and into clock[0] at 60; clock[0] wraps
      // from past 12 back to 1. With 2350ms elapsed, two seconds are added and lastTickTime ends
      // at now minus 350.
      long now = System.currentTimeMillis();
      if(timerPaused)
      {
         resumeTimer();
      }
      long elapsed = now - lastTickTime;

      lastTickTime = now;

      while(elapsed > 0L)
      {
         int step = (int)(elapsed < 1000L ? elapsed : 1000L);
         elapsed -= step;
         if(step < 1000)
         {
            lastTickTime -= step;
         }
         else
         {
            ++clock[2];
            if(clock[2] >= 60)
            {
               clock[2] = 0;
               ++clock[1];
               if(clock[1] >= 60)
               {
                  clock[1] = 0;
                  ++clock[0];
                  if(clock[0] > 12)
                  {
                     clock[0] = 1;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns null when the record is missing or reading fails; an empty record makes readUTF
    * throw, which also gives null.
    */
   public static StringBuffer loadPcsName()
   {
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;
      StringBuffer name = null;

      try
      {
         if((byteStream = openRecord("pcsname")) != null)
         {
            dataStream = new DataInputStream(byteStream);
            (name = new StringBuffer()).append(dataStream.readUTF());
         }
      }
      catch(IOException e) {}
      finally
      {
         for(int step = 0; step < 2; ++step)
         {
            try
            {
               switch(step)
               {
                  case 0:
                     if(byteStream != null)
                     {
                        byteStream.close();
                        byteStream = null;
                     }
                     break;
                  case 1:
                  {
                     if(dataStream != null)
                     {
                        dataStream.close();
                        dataStream = null;
                     }
                  }
               }
            }
            catch(IOException e) {}
         }

      }

      return name;
   }

   /**
    * A null name writes an empty record, which loadPcsName later reads back as null.
    */
   public static void savePcsName(StringBuffer name)
   {
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      try
      {
         byteStream = new ByteArrayOutputStream(30);
         dataStream = new DataOutputStream(byteStream);
         if(name != null)
         {
            dataStream.writeUTF(name.toString());
         }

         writeRecord("pcsname", byteStream);
      }
      catch(IOException e)
      {
         return;
      }
      finally
      {
         for(int step = 0; step < 2; ++step)
         {
            try
            {
               switch(step)
               {
                  case 0:
                     if(byteStream != null)
                     {
                        byteStream.close();
                        byteStream = null;
                     }
                     break;
                  case 1:
                  {
                     if(dataStream != null)
                     {
                        dataStream.close();
                        dataStream = null;
                     }
                  }
               }
            }
            catch(IOException e) {}
         }

      }
   }

   /**
    * Sets difficulty 3, level 0 and five descending scores, and takes the names from strings 249
    * to 253; those strings must already be loaded.
    */
   private static void initDefaults()
   {
      difficulty = 3;
      savedLevel = 0;
      highScores[0] = 10000;
      highScores[1] = 8000;
      highScores[2] = 5000;
      highScores[3] = 2000;
      highScores[4] = 1000;

      for(int slot = 0; slot < highScores.length; ++slot)
      {
         for(int repeat = 0; repeat < 15; ++repeat)
         {
            highScoreNames[slot].setLength(0);
         }
      }

      highScoreNames[0].append(TextRenderer.getString(249));
      highScoreNames[1].append(TextRenderer.getString(250));
      highScoreNames[2].append(TextRenderer.getString(251));
      highScoreNames[3].append(TextRenderer.getString(252));
      highScoreNames[4].append(TextRenderer.getString(253));
   }

   /**
    * Reads one byte at a time in chunks of up to 1024, building a new array that copies the
    * earlier bytes for each chunk. An empty stream gives an empty array, and any exception gives
    * null.
    */
   private static byte[] readAll(InputStream stream)
   {
      byte[] buffer = new byte[1024];
      byte[] result = new byte[0];
      boolean finished = false;

      try
      {
         while(!finished)
         {
            int count = 0;
            int value = 0;

            while(count < buffer.length && value != -1)
            {
               if((value = stream.read()) == -1)
               {
                  finished = true;
               }
               else
               {
                  buffer[count] = (byte)(value & 255);
                  ++count;
               }
            }

            if(count > 0)
            {
               byte[] previous = result;
               result = new byte[previous.length + count];
               if(previous.length > 0)
               {
                  System.arraycopy(previous, 0, result, 0, previous.length);
               }
               System.arraycopy(buffer, 0, result, previous.length, count);
            }
         }
      }
      catch(Exception e)
      {
         return null;
      }

      return result;
   }

   /**
    * Draws a width by height window of the image, starting at srcX and srcY in the image, at x and
    * y on screen, cut to the current clip, which it restores afterwards. With a clip from 0 to
    * 176, x at -10, width 30 and srcX 0, the window starts at x 0 with width 20 and the image is
    * drawn at -10, so columns 10 to 29 show. It returns false, drawing nothing, when the window
    * lies fully outside the clip.
    */
   public static boolean drawClippedImage(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY)
   {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipRight = clipX + g.getClipWidth();
      int clipBottom = clipY + g.getClipHeight();
      int drawX = x;
      int drawY = y;
      int drawWidth = drawX + width > clipRight ? clipRight - drawX : width;
      int drawHeight = drawY + height > clipBottom ? clipBottom - drawY : height;
      int offsetX = srcX;
      int offsetY = srcY;

      if(x + width > clipX && x < clipRight && y + height > clipY && y < clipBottom)
      {
         if(drawX < clipX)
         {
            drawWidth -= clipX - drawX;
            offsetX = srcX + (clipX - drawX);
            drawX = clipX;
         }

         if(drawY < clipY)
         {
            drawHeight -= clipY - drawY;
            offsetY += clipY - drawY;
            drawY = clipY;
         }

         g.setClip(drawX, drawY, drawWidth, drawHeight);
         g.drawImage(image, drawX - offsetX, drawY - offsetY, Graphics.LEFT | Graphics.TOP);
         g.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
         return true;
      }
      return false;
   }

   // =========================================================================
   // Scrollable text pages
   // =========================================================================

   public static void setupText(int lines, int margin, int textId, int rightSoftKey)
   {
      // Stores the page settings and sets the first page's line count as the font's page height.
      // Unless sequence data 1 is 2, it lays out page 0 and sets left soft key 3 when the whole
      // text fits, or 102 when there are more pages.
      menuMargin = margin;
      textPageId = textId;
      scrollOffset = 0;
      pageNumber = 0;
      textPageSoftKey = rightSoftKey;
      try
      {
         font.maxWidth = screenWidth - menuMargin;
         pageLines = lines;
         font.pageScale = pageLines;
      }
      catch(Exception ex)
      {
         System.out.println(" Game.setUpText()  font not inicialized ");
      }
      if(GameController.sequenceData[1] != 2)
      {
         font.layoutString(menuMargin, 0, textPageId, pageNumber);
         int key;
         if(font.lastPage)
         {
            clearKeys();
            key = 3;
         }
         else
         {
            key = 102;
         }
         setSoftKey(key, 0);
         setSoftKey(textPageSoftKey, 1);
      }
      needsRepaint = true;
   }

   public static void drawMenu(Graphics g, int y)
   {
      // Draws the page that starts at scrollOffset; image 22 is drawn below the text while more
      // pages follow, and image 23 above it once past the first page.
      font.maxWidth = screenWidth - menuMargin;
      font.pageScale = pageLines;
      font.drawWrapped(g, menuMargin, y, textPageId, scrollOffset);
      int textHeight = font.lineHeight * font.pageScale;
      g.setClip(0, 0, screenWidth, screenHeight);
      // Scroll arrows below and above the text
      if(!font.lastPage && images[22] != null)
      {
         g.drawImage(images[22], screenWidth - menuMargin - images[22].getWidth(), y + textHeight, Graphics.LEFT | Graphics.TOP);
      }
      if(pageNumber > 0 && images[23] != null)
      {
         g.drawImage(images[23], screenWidth - menuMargin - images[23].getWidth(), y - images[23].getHeight(), Graphics.LEFT | Graphics.TOP);
      }
   }

   // returns true when the text page is left
   public static boolean handleMenuInput()
   {
      // The page is left at once on key mask 262144, or on 131072 when the last page is shown. Key
      // mask 131090 moves to the next page; when there is none, the page is left only if mask 16
      // is among the held keys. Key mask 1 moves back a page and lays that page out again to get
      // its start offset.
      font.maxWidth = screenWidth - menuMargin;
      if(isKeyHeld(262144) == 0 && (isKeyHeld(131072) == 0 || !font.lastPage))
      {
         if(isKeyHeld(131090) != 0)
         {
            needsRepaint = true;
            font.pageScale = pageLines;
            int nextOffset = -1;
            if(!font.lastPage)
            {
               // layoutString returns -1 when there is no next page; when it succeeds, its result
               // becomes the new page's start offset.
               nextOffset = font.layoutString(menuMargin, 0, textPageId, pageNumber + 1);
            }
            if(nextOffset != -1)
            {
               ++pageNumber;
               scrollOffset = nextOffset;
               if(font.lastPage)
               {
                  clearKeys();
                  setSoftKey(3, 0);
                  setSoftKey(textPageSoftKey, 1);
               }
            }
            else if(isKeyHeld(16) != 0)
            {
               return true;
            }
         }
         else if(isKeyHeld(1) != 0)
         {
            needsRepaint = true;
            font.pageScale = pageLines;
            if(pageNumber > 0)
            {
               --pageNumber;
               scrollOffset = font.layoutString(menuMargin, 0, textPageId, pageNumber);
               // After moving back, more pages follow again, so the left soft key returns to 102.
               setSoftKey(102, 0);
               setSoftKey(textPageSoftKey, 1);
            }
         }
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * Only records the request; loadNextImage does the loading on later calls.
    */
   public static void startImageLoad(short[] imageIds)
   {
      pendingImageIds = imageIds;
      loaded = false;
      loadIndex = 0;
      loading = true;
   }

   /**
    * Reports whether every listed id already has a cached image; an empty list counts as loaded.
    */
   public static boolean imagesLoaded(short[] imageIds)
   {
      for(int i = 0; i < imageIds.length; ++i)
      {
         if(images[imageIds[i]] == null)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Empties the listed slots so their images can be collected; any other screen that uses the
    * same ids will load them again.
    */
   public static void releaseImages(short[] imageIds)
   {
      for(int i = 0; i < imageIds.length; ++i)
      {
         images[imageIds[i]] = null;
      }

      System.gc();
   }

   /**
    * With showLoadingBar set, it loads one image per call so the bar can move between frames, and
    * it clears the bar when done. Otherwise it loads the whole list in one call. Images already
    * cached are skipped in both modes.
    */
   public static void loadNextImage()
   {
      if(pendingImageIds == null)
      {
         return;
      }

      if(loading)
      {
         try
         {
            if(showLoadingBar)
            {
               // Incremental mode: load one image per call so the loading bar can show progress
               if(images[pendingImageIds[loadIndex]] == null)
               {
                  images[pendingImageIds[loadIndex]] = createImage(pendingImageIds[loadIndex]);
               }
               ++loadIndex;
               if(loadIndex >= pendingImageIds.length)
               {
                  loading = false;
                  loaded = true;
                  showLoadingBar = false;
               }
            }
            else
            {
               // Normal mode: load all images at once
               for(int i = 0; i < pendingImageIds.length; ++i)
               {
                  if(images[pendingImageIds[i]] == null)
                  {
                     images[pendingImageIds[i]] = createImage(pendingImageIds[i]);
                  }
               }
               loading = false;
               loaded = true;
            }
         }
         catch(Exception e)
         {
            // A failure stops the batch with loaded false; the ids after loadIndex stay unloaded.
            loading = false;
            loaded = false;
         }
      }
   }

   /**
    * Shows batch progress as the number of images loaded so far out of the length of the id list.
    */
   public static void drawLoadingBar(Graphics g)
   {
      if(!showLoadingBar)
      {
         return;
      }
      drawProgressBar(g, pendingImageIds.length, loadIndex);
   }

   /**
    * Draws a 100-pixel bar near the bottom, centred, filled in proportion to done over total. At
    * 176 wide the bar starts at x 38, and 5 of 11 fills 45 pixels. Each filled column gets a
    * colour that brightens with its x, capped at 255. Caption 263 appears only once assets are
    * loaded.
    */
   private static void drawProgressBar(Graphics g, int total, int done)
   {
      int barY = screenHeight - 15;
      int barX = screenWidth - 100 >> 1;
      int filled = 100 * done / total;

      // Clear and border
      g.setColor(0);
      g.fillRect(0, barY - 20, screenWidth, 50);
      g.setColor(barColor);
      g.drawRect(barX - 2, barY, 103, 6);
      if(font == null || TextRenderer.strings == null || !assetsLoaded)
      {
      }
      else
      {
         font.drawString(g, (screenWidth >> 1) - (font.getStringWidth(263) >> 1), barY - font.lineHeight - 1, 263);
      }

      // Gradient fill
      for(int px = barX; px < barX + filled; ++px)
      {
         g.setColor(Math.min(100 + px, 255), Math.min(21 + px, 255), Math.min(15 + px, 255));
         g.drawLine(px, barY + 2, px, barY + 4);
      }
   }

   /**
    * Draws only caption 263 above the bar position, and only once the font and its strings exist.
    */
   private static void drawLoadingFrame(Graphics g)
   {
      int barY = screenHeight - 15;
      g.setColor(0);
      if(font == null || TextRenderer.strings == null)
      {
      }
      else
      {
         font.drawString(g, (screenWidth >> 1) - (font.getStringWidth(263) >> 1), barY - font.lineHeight - 1, 263);
      }
   }

   // load from individual files in ImagePaths.imagePaths; fall back to /img.bin if file not found
   public static Image createImage(int index)
   {
      // Returns null when both the separate file and the entry in img.bin fail; img.bin uses the
      // same indexed header as the other packed files.
      try
      {
         return Image.createImage(ImagePaths.imagePaths[index]);
      }
      catch(Exception e)
      {
         try
         {
            byte[] data;
            return Image.createImage(data = loadBytes("/img.bin", index), 0, data.length);
         }
         catch(Exception e2)
         {
            return null;
         }
      }
   }

   /**
    * Sets the starting state. languageIndex starts at 1, but loadProgress sets it to 0 when there
    * is no save; both values load English.
    */
   static
   {
      needsFullRedraw = false;
      paused = false;
      hidden = false;
      pauseMenuPending = false;
      timerPaused = false;
      wasTimerActive = false;
      pausedToMenu = false;
      inMessageScreen = false;
      messageDismissed = false;
      random = new Random();
      showFrameCounter = false;
      currentState = null;
      nextState = null;
      highScoreNames = new StringBuffer[5];
      highScores = new int[5];
      musicOn = false;
      languageIndex = 1;
      clockText = new StringBuffer();
      pausedElapsed = 0L;

      neighborOffsets = new int[] { 0, -1, -1, 0, 0, 1, 1, 0 };
      assetsLoaded = false;
      objectiveTextId = -1;

      sequence = new int[] { 0, 1, 2, 3 };
      pendingImageIds = null;
      barColor = 13172736;
      showLoadingBar = false;
      loadIndex = 0;
      loading = false;
      loaded = false;
      images = new Image[55];
   }
}
