/*
 * Runs a polling loop on its own thread that turns play requests into MIDI playback through one
 * static Player shared by every instance. play records the song and bumps a counter. When run sees
 * the counter, it clears it, and only when BoardGame.soundMode is 0 does it create, replace or
 * stop the Player and then prepare and start it. Several play calls between polls collapse into
 * one, which plays the last requested song.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable
{
    public static Player player = null;
    /**
     * Number of play calls since the loop last looked; run only tests whether it is at least 1.
     */
    private volatile int playRequests = 0;
    private volatile int currentSongId = -1;
    private volatile int lastSongId = -1;

    MusicPlayer()
    {
        
    }
    
    public final void run()
    {
        while (true)
        {
            if (this.playRequests >= 1)
            {
                // The counter is cleared before the sound check, so requests made while sound is
                // off are dropped, not kept.
                this.playRequests = 0;
                if (BoardGame.soundMode == 0)
                {
                    if (player != null)
                    {
                        // A new id stops, closes and replaces the old Player; the same id keeps it
                        // and only stops it, so start below plays it again from there.
                        if (this.currentSongId != this.lastSongId)
                        {
                            try
                            {
                                player.stop();
                                player.close();
                                player = null;
                                // Example: song id 4 loads the resource named 4.mid, relative to
                                // this class.
                                player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append(this.currentSongId).append(".mid").toString()), "audio/midi");
                            }
                            catch (Exception ex) { }
                        }
                        else try
                        {
                            player.stop();
                        }
                        catch (Exception ex) { }
                    }
                    else try
                    {
                        player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append(this.currentSongId).append(".mid").toString()), "audio/midi");
                    }
                    catch (Exception ex) { }
                    try
                    {
                        if (player != null)
                        {
                            player.realize();
                            player.prefetch();
                            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
                            if (vc != null)
                            {
                                // Volume is fixed at level 20 on the 0 to 100 scale of
                                // VolumeControl.
                                vc.setLevel(20);
                            }
                            player.start();
                        }
                    } catch (Exception e) { }
                }
            }
            else
            {
                try
                {
                    // Waits 1 ms between checks while there is nothing to play.
                    Thread.sleep(1L);
                }
                catch (Exception e) { }
            }
        }
    }
    
    public final synchronized void play(int songId)
    {
        // lastSongId takes the id of the previous request, so run compares the newest id with the
        // one before it.
        this.lastSongId = this.currentSongId;
        this.currentSongId = songId;
        this.playRequests++;
    }
}
