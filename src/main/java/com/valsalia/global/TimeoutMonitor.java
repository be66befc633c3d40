package com.valsalia.global;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Calls back resources after a delay: seek(mode) on the target, which then checks whether it is
 * still in use and closes itself when not. Callbacks still pending when the JVM exits run at once
 * in a shutdown hook, so delayed closes still write what they hold; connections still open are
 * closed first there, as their finalize would, so that what they hold is released and pending too.
 */
public class TimeoutMonitor {
   private static final Set<Callback> pending = new LinkedHashSet<Callback>();
   private static boolean exiting = false;
   /** Held weakly, so that a connection nobody keeps is still finalized. */
   private static final Set<AutoCloseable> open = Collections.newSetFromMap(new WeakHashMap<AutoCloseable, Boolean>());
   /** Runs last at exit, after the open connections closed and the pending callbacks ran. */
   public static Runnable releaseAtExit;

   static {
      Runtime.getRuntime().addShutdownHook(new Thread(TimeoutMonitor::runPending, "TimeoutMonitor"));
   }

   private Timer timer;

   public TimeoutMonitor() {
   }

   public void schedule(final PositionSeekable target, final int mode, int delay, boolean shared) {
      Callback task = new Callback(target, mode);
      synchronized (pending) {
         if (!exiting) {
            pending.add(task);
            synchronized (this) {
               if(this.timer == null) {
                  // a daemon thread, so that pending callbacks never keep the JVM alive
                  this.timer = new Timer("TimeoutMonitor", true);
               }
               this.timer.schedule(task, Math.max(delay, 0));
            }
            return;
         }
      }
      // the JVM is exiting: no delay any more
      task.run();
   }

   public synchronized void cancel() {
      if(this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }
   }

   /**
    * The target is closed when the JVM exits (add true), or no longer (add false).
    */
   public static void closeAtExit(AutoCloseable target, boolean add) {
      synchronized (open) {
         if (add)
            open.add(target);
         else
            open.remove(target);
      }
   }

   private static void runPending() {
      AutoCloseable[] targets;
      synchronized (open) {
         targets = open.toArray(new AutoCloseable[0]);
      }
      for (AutoCloseable target : targets) {
         try {
            target.close();
         } catch (Exception e) {
            // one failing close must not stop the others
         }
      }
      Callback[] tasks;
      synchronized (pending) {
         exiting = true;
         tasks = pending.toArray(new Callback[0]);
      }
      // one running on the timer thread is run again: its target waits for it and then finds
      // itself closed
      for (Callback task : tasks) {
         task.cancel();
         task.run();
      }
      if (releaseAtExit != null)
         releaseAtExit.run();
   }

   private static final class Callback extends TimerTask {
      private final PositionSeekable target;
      private final int mode;

      Callback(PositionSeekable target, int mode) {
         this.target = target;
         this.mode = mode;
      }

      @Override
      public void run() {
         try {
            target.seek(mode);
         } catch (RuntimeException e) {
            // one failing resource must not stop the timer thread
         } finally {
            synchronized (pending) {
               pending.remove(this);
            }
         }
      }
   }
}
