package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls back resources after a delay: seek(mode) on the target, which then checks whether it is
 * still in use and closes itself when not.
 */
public class TimeoutMonitor {
   private Timer timer;

   public TimeoutMonitor() {
   }

   public synchronized void schedule(final PositionSeekable target, final int mode, int delay, boolean shared) {
      if(this.timer == null) {
         // a daemon thread, so that pending callbacks never keep the JVM alive
         this.timer = new Timer("TimeoutMonitor", true);
      }
      this.timer.schedule(new TimerTask() {
         @Override
         public void run() {
            try {
               target.seek(mode);
            } catch (RuntimeException e) {
               // one failing resource must not stop the timer thread
            }
         }
      }, Math.max(delay, 0));
   }

   public synchronized void cancel() {
      if(this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }
   }
}
