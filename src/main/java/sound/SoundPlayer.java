/*
 * Plays AMR effects and looping MIDI music through the Mobile Media API, reading each file as a
 * resource via the MIDlet class. Effect players are built at class load and created on demand for
 * any slot left null; starting one effect stops all the others. Flags.sfxOn and Flags.musicOn gate
 * playback.
 */
package sound;

import com.nordedex.bowling.Flags;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
  /**
   * Indices into soundFiles and players, so they must follow the array order.
   */
  public static int bowlSound = 0;
  public static int hitSingleSound = 1;
  public static int hitMultipleSound = 2;

  private static String[] soundFiles = new String[]
  {
    "/Sounds/bowl.amr",
    "/Sounds/hit_1or2_pins.amr",
    "/Sounds/hit_multiple_pins.amr"
  };

  private static Player[] players = new Player[soundFiles.length];

  private static Player musicPlayer;

  /**
   * Index of the last effect started, or -1 after the bowl sound or before any effect.
   */
  static int currentSound;
  static Class midletClass;

  static
  {
    try
    {
      for( int i = 0; i < soundFiles.length; ++i )
      {
        // The MIDlet class is looked up once and cached in midletClass for later resource reads.
        InputStream is = (midletClass != null ? midletClass
          : (midletClass = loadClass("javax.microedition.midlet.MIDlet")))
          .getResourceAsStream(soundFiles[i]);

        players[i] = Manager.createPlayer(is, "audio/amr");

        players[i].prefetch();
        players[i].realize();
      }
    }
    catch( MediaException ex )
    {
      // Any failure ends the loop, so this slot and later ones stay null until playSound creates
      // them.
      ex.printStackTrace();
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }

    // Without this the default 0 would equal bowlSound and the first bowl call would be skipped.
    currentSound = -1;
  }

  /**
   * Does not reset currentSound, so a stopped pin-hit effect is still ignored by playSound until a
   * different effect plays.
   */
  public static void stopSound(int i)
  {
    if (players[i] == null) return;

    try
    {
      players[i].stop();
    }
    catch( MediaException ex )
    {
      ex.printStackTrace();
    }
  }

  public static void playSound(int i)
  {
    // An effect that is already current is not restarted. Effects are gated by sfxOn.
    if (!Flags.sfxOn || i == currentSound) return;

    try
    {
      if (players[i] == null)
      {
        InputStream is = (midletClass != null ? midletClass
          : (midletClass = loadClass("javax.microedition.midlet.MIDlet")))
          .getResourceAsStream(soundFiles[i]);

        players[i] = Manager.createPlayer(is, "audio/amr");

        players[i].prefetch();
        players[i].realize();
      }

      // Only one effect sounds at a time. A slot whose player failed to load is passed over.
      for( int k = 0; k < players.length; ++k )
        if (players[k] != null) players[k].stop();

      players[i].start();

      // Recording the bowl sound as -1 lets every bowl call restart it.
      currentSound = (i == bowlSound) ? -1 : i;
    }
    catch( MediaException ex )
    {
      ex.printStackTrace();
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }

  public static void playMusic()
  {
    try
    {
      // Created on first call even with music off, so later calls only stop or start it.
      if (musicPlayer == null)
      {
        InputStream is = (midletClass != null ? midletClass
          : (midletClass = loadClass("javax.microedition.midlet.MIDlet")))
          .getResourceAsStream("/Sounds/music.mid");

        musicPlayer = Manager.createPlayer(is, "audio/midi");

        musicPlayer.prefetch();
        musicPlayer.realize();
        musicPlayer.setLoopCount(-1); // Infinite
      }

      // Music is gated by musicOn. stop() before start() restarts the track from the current
      // position.
      if (Flags.musicOn)
      {
        musicPlayer.stop();
        musicPlayer.start();
      }
      else musicPlayer.stop();
    }
    catch( MediaException ex )
    {
      ex.printStackTrace();
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public static void stopMusic()
  {
    if (musicPlayer == null) return;

    try
    {
      musicPlayer.stop();
    }
    catch( MediaException ex )
    {
      ex.printStackTrace();
    }
  }

  /**
   * Rethrows as NoClassDefFoundError, an Error that none of the catch blocks here intercept.
   */
  private static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch( ClassNotFoundException cnfe )
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
