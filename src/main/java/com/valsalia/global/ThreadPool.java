package com.valsalia.global;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of daemon worker threads that runs tasks handed to execute.
 */
public class ThreadPool {
   private final ThreadPoolExecutor executor;

   public ThreadPool() {
      this(1, 4);
   }

   public ThreadPool(int minThreads, int maxThreads) {
      if(maxThreads < 1) {
         maxThreads = 1;
      }
      // Tasks queue up once minThreads are busy; the core size is the maximum so that all
      // threads are used before tasks wait, and idle ones end after a minute.
      this.executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
         @Override
         public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "ThreadPool");
            thread.setDaemon(true);
            return thread;
         }
      });
      this.executor.allowCoreThreadTimeOut(true);
   }

   public void execute(Runnable task) {
      this.executor.execute(task);
   }

   public void shutdown() {
      this.executor.shutdown();
   }
}
