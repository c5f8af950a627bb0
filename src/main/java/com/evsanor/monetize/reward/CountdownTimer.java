/*
 * Ticks every 500 ms on the given Handler: start() posts the timer once, and each run() reposts
 * itself, adds 500 to elapsedMillis and then calls the listener.
 */
package com.evsanor.monetize.reward;

import android.os.Handler;

import com.evsanor.monetize.common.Logger;

public final class CountdownTimer implements Runnable {

  volatile boolean running;

  private int elapsedMillis;

  private final Handler handler;

  private final TickListener listener;

  public interface TickListener {
    void onTick();
  }

  public CountdownTimer(Handler handler, TickListener listener) {
    this.handler = handler;
    this.listener = listener;
  }

  public final void start() {
    // The running check stops a second start() from posting a second chain of ticks.
    if (!running) {
      running = true;
      handler.post(this);
    }
  }

  @Override
  public final void run() {
    if (running) {
      // Schedule the next tick on the same handler
      final int TICK_INTERVAL = 500;
      handler.postDelayed(this, TICK_INTERVAL);
      // Update the elapsed time
      elapsedMillis += TICK_INTERVAL;

      // Listener exceptions are logged and swallowed; the next tick is already posted, so the
      // chain goes on.
      try {
        listener.onTick();
      } catch (Exception e) {
        Logger.error("Rewarded video countdown runnable error " + e.getMessage());
        e.printStackTrace();
      }
    }
  }
}
