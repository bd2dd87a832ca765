/*
 * Plays sounds through MIDP media players, one Player per slot. load creates and prefetches a
 * player for a slot. requestPlay records a pending slot by priority, and run stops the current
 * sound and starts the pending one. State-changing methods are synchronized on the instance, and
 * stop closes every slot and blocks further loads and plays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer implements Playable, Runnable {
   private Renderer host;
   private int channelCount;
   private int pendingIndex;
   private int currentIndex;
   private int[] loopCounts;
   private int[] priorities;
   private Player[] players;
   private Player currentPlayer;
   /**
    * Once set by stop it never clears, so load, requestPlay and run do nothing afterwards.
    */
   private volatile boolean stopped;
   private int track;

   public synchronized void stop() {
      if (!this.stopped) {
         this.stopped = true;
         this.release(-1);
      }

   }

   public boolean canPlay() {
      // Every call also clears the host's lock, including the call inside requestPlay.
      this.host.setLocked(false);
      return !this.stopped && this.host.ready;
   }

   String mimeTypeFor(byte type) {
      return type == 1 ? "audio/x-wav"
            : (type == 8 ? "audio/x-tone-seq" : "audio/midi");
   }

   private static Player createPlayer(byte[] bytes, int offset, int length, String mimeType)
         throws IOException, MediaException {
      ByteArrayInputStream is = new ByteArrayInputStream(bytes);

      return Manager.createPlayer(is, mimeType);
   }

   public synchronized void run() {
      if (this.canPlay()) {
         int index = this.pendingIndex;
         if (index >= 0) {
            if (this.currentIndex >= 0) {
               // Stops the current sound first so only one player is started at a time.
               this.resetPlayback(0);
            }

            // The request is cleared before the player starts, so a failed prefetch or start drops
            // it rather than retrying.
            this.pendingIndex = -1;
            Player player = this.players[index];

            try {
               player.prefetch();
            } catch (Throwable t) {
               return;
            }

            try {
               // Failures to rewind or set the loop count are ignored and the sound still starts.
               player.setMediaTime(0L);
            } catch (Throwable t) {
            }

            try {
               player.setLoopCount(this.loopCounts[index]);
            } catch (Throwable t) {
            }

            try {
               player.start();
            } catch (Throwable t) {
               return;
            }

            this.currentIndex = index;
            this.currentPlayer = player;
         }
      }
   }

   public synchronized void load(int slot, int resourceId, int loopCount, int priority) {
      if (!this.stopped) {
         if (this.players[slot] != null) {
            // Reloading a slot closes its old player first, which also cancels it if it was
            // pending or playing.
            this.release(slot);
         }

         this.loopCounts[slot] = loopCount;
         this.priorities[slot] = priority;

         try {
            byte[] buf = ResourceLoader.loadBytes(resourceId);
            this.players[slot] = createPlayer(buf, 0, buf.length,
                  this.mimeTypeFor(ResourceLoader.getSoundType(resourceId)));
            this.players[slot].realize();
            this.players[slot].prefetch();
         } catch (Throwable t) {
            // On any failure the slot is left empty, so requestPlay ignores it.
            this.release(slot);
         }

      }
   }

   public synchronized void release(int index) {
      if (index == -1) {
         // An index of -1 means every slot from 0 to channelCount-1.
         for (int i = 0; i < this.channelCount; ++i) {
            this.release(i);
         }

      } else {
         if (this.currentIndex == index || this.pendingIndex == index) {
            this.resetPlayback(0);
         }

         if (this.players[index] != null) {
            this.players[index].close();
            this.players[index] = null;
         }

      }
   }

   /**
    * The method only records a pending index for run() to pick up. An equal priority replaces the
    * pending or playing sound, while a strictly lower one is dropped.
    */
   public synchronized void requestPlay(int channel, int index) {
      if (this.canPlay()) {
         if (this.players[index] != null) {
            if (this.pendingIndex < 0
                  || this.priorities[this.pendingIndex] <= this.priorities[index]) {
               int current = this.currentIndex;
               Player player = this.currentPlayer;
               // a started player with higher priority is not interrupted
               if (player == null || player.getState() != Player.STARTED
                     || this.priorities[current] <= this.priorities[index]) {
                  this.pendingIndex = index;
               }
            }
         }
      }
   }

   public synchronized void resetPlayback(int reason) {
      if (this.currentPlayer != null) {
         try {
            // Stop failures are swallowed; both indices end at -1 whether or not a player was
            // active.
            if (this.currentPlayer.getState() == Player.STARTED) {
               this.currentPlayer.stop();
            }
         } catch (Throwable t) {
         }

         this.currentPlayer = null;
      }

      this.pendingIndex = -1;
      this.currentIndex = -1;
   }

   /** Plays the sound in the given slot. */
   public void play(int index) {
      this.requestPlay(0, index);
   }

   public void selectTrack(int index) {
      // Only stores the slot; the no-argument play uses it later.
      this.track = index;
   }

   /** Plays the selected track. */
   public void play() {
      this.play(this.track);
   }

   public SoundPlayer(Renderer host, int channelCount) {
      this.host = host;
      this.pendingIndex = -1;
      this.currentIndex = -1;
      this.channelCount = channelCount;
      this.loopCounts = new int[channelCount];
      this.priorities = new int[channelCount];
      this.players = new Player[channelCount];
      // Registers itself on the host, whose ready flag and lock canPlay consults.
      host.soundPlayer = this;
   }
}
