package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.swt.widgets.Display;

/**
 * Manager for allowing source and UI changes
 * to occur without collisions.
 */
public class EditManager
{
   /**
    * This is the shared instance. The constructor is still public, and every instance starts its
    * own daemon timeout thread.
    */
   private static final EditManager gManager = new EditManager();
   /**
    * The timeout is in milliseconds: 20000 ms is 20 seconds. A lock held longer than that is
    * forced open by reset(), which also logs a warning.
    */
   private static final long LOCK_TIMEOUT = 20000;
   private int fLockCount;

   public static EditManager getEditManager()
   {
      return gManager;
   }

   private Queue<Runnable> fRunnables = new LinkedList<Runnable>();
   private final Object fManagerLock = new Object();
   private TimeoutThread fTimeoutThread;

   public EditManager()
   {
      fTimeoutThread = new TimeoutThread();
      fTimeoutThread.start();
   }

   /**
    * Locks the PropertySheet so that no changes can apply from the IDocument
    * side
    */
   public void lock()
   {
      synchronized (fManagerLock)
      {
         // Locks do not nest. Locking again only restarts the timeout, and a single unlock clears
         // the lock.
         if (isLocked())
         {
            fTimeoutThread.restartTimer();
         }
         else
         {
            // The count is changed on the display thread. syncExec makes lock() wait until that
            // has run.
            Display.getDefault().syncExec(new Runnable()
            {
               public void run()
               {
                  fTimeoutThread.startTimer();
                  ++fLockCount;
               }
            });
         }
      }
   }

   /**
    * Unlocks the PropertySheet and runs the runnables queued while it was
    * locked
    */
   public void unlock()
   {
      synchronized (fManagerLock)
      {
         // Unlocking is asynchronous. The count is cleared and queued runnables run later on the
         // display thread, in the order they were queued. If the sheet is not locked at that
         // point, the queue is left alone.
         Display.getDefault().asyncExec(new Runnable()
         {
            public void run()
            {
               if (fLockCount == 0)
               {
                  return;
               }
               fLockCount = 0;
               fTimeoutThread.resetTimer();
               while (!fRunnables.isEmpty())
               {
                  fRunnables.remove().run();
               }
            }
         });
      }
   }

   /**
    * Whether the PropertySheet is locked
    */
   public boolean isLocked()
   {
      synchronized (fManagerLock)
      {
         return fLockCount != 0;
      }

   }

   /**
    * Executes the runnable immediately if the PropertySheet is unlocked,
    * otherwise once it is unlocked
    */
   public void execWhenUnlocked(Runnable runnable)
   {
      synchronized (fManagerLock)
      {
         if (!isLocked())
         {
            // When unlocked, the runnable runs at once on the caller's thread while fManagerLock
            // is held.
            runnable.run();
         }
         else
         {
            fRunnables.add(runnable);
         }
      }
   }

   /**
    * This is called from the timeout thread when the lock was not released in time.
    */
   private void reset()
   {
      synchronized (fManagerLock)
      {
         unlock();
         LoggingService.logWarning(PropeditorPlugin.getDefault(), "Propeditor lock held too long."); //$NON-NLS-1$
      }
   }

   /**
    * A thread used to reset the property sheet if the lock takes too long
    */
   private class TimeoutThread extends Thread
   {
      private boolean fClear = false;
      private boolean fRunning = false;
      private boolean fRestart = false;
      private final Object fThreadLock = new Object();

      public TimeoutThread()
      {
         super("EditManager Timeout Thread"); //$NON-NLS-1$
         setDaemon(true);
      }

      /**
       * Resets the timer once the lock is released
       */
      public void resetTimer()
      {
         // The flag is set on the display thread, so it takes effect only once that queue gets to
         // it.
         Display.getDefault().asyncExec(new Runnable()
         {
            public void run()
            {
               synchronized (fThreadLock)
               {
                  fClear = true;
                  fThreadLock.notify();
               }
            }
         });
      }

      /**
       * Starts the running timeout again from now, when the locked PropertySheet is locked again
       */
      public void restartTimer()
      {
         synchronized (fThreadLock)
         {
            fRestart = true;
            fThreadLock.notify();
         }
      }

      /**
       * Starts the timer when the PropertySheet is locked
       */
      public void startTimer()
      {
         synchronized (fThreadLock)
         {
            if (!fRunning)
            {
               fRunning = true;
               // The flag is cleared when a new timeout starts, so a clear left over from an
               // earlier lock cannot cancel it.
               fClear = false;
               fThreadLock.notify();
            }
         }
      }

      /**
       * The thread waits until startTimer, then waits up to LOCK_TIMEOUT. A notify from resetTimer
       * can end the wait early; one from restartTimer begins the wait again. If the flag is still
       * not set when the wait ends, the lock is forced open. Interrupts are ignored.
       */
      public void run()
      {
         while (true)
         {
            synchronized (fThreadLock)
            {
               try
               {
                  fRunning = false;
                  while (!fRunning)
                  {
                     fThreadLock.wait();
                  }
               }
               catch (InterruptedException e)
               {
               }
               try
               {
                  do
                  {
                     fRestart = false;
                     fThreadLock.wait(LOCK_TIMEOUT);
                  }
                  while (fRestart);
               }
               catch (InterruptedException e)
               {
               }
               if (!fClear)
               {
                  reset();
               }
            }
         }
      }
   }
}
