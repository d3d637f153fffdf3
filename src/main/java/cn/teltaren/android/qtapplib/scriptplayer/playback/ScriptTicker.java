/*
 * Runs a background loop that, about every 15 ms while not paused, reads the controller's playback
 * position and hands each reader thread's next script entry to that thread once the position
 * reaches the entry's time. The thread starts on the first proceed. Later, pause and proceed
 * toggle a flag and wake the loop through the lock object, and halt ends the loop.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.reader.ReaderThread;
import cn.teltaren.android.qtapplib.scriptplayer.playback.reader.TrackManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;

/**
 * 脚本滴答器
 *
 */
class ScriptTicker extends Thread {

  /**
   * Minimum gap between two delivery passes; between passes the loop sleeps 3 ms at a time.
   */
  private final static long INTERVAL_MS = 15L;
  // 开始标记
  private boolean running;
  // 暂停标记
  private boolean paused;
  // 锁标记
  private final byte[] lock = new byte[0];
  // 播放控制器
  private PlaybackController controller;
  // 播放轨道控制器
  private TrackManager tracks;

  ScriptTicker(PlaybackController controller, TrackManager tracks) {
    this.controller = controller;
    this.tracks = tracks;
  }

  /** 暂停滴答器 */
  synchronized void pause() {
    paused = true;
  }

  /** 继续滴答器 */
  synchronized void proceed() {
    if (!running) {
      running = true;
      paused = false;
      // The first proceed starts the thread; later calls only clear paused and wake the waiting
      // loop.
      start();
    } else {
      synchronized (lock) {
        paused = false;
        lock.notify();
      }
    }
  }

  /** 停止滴答器线程 */
  public synchronized void halt() {
    // running is cleared before the interrupt, which wakes the loop from its pause wait or sleep.
    running = false;
    interrupt();
  }

  @Override
  public void run() {
    long last = 0;
    // 获取播放轨道的全部线程
    final ReaderThread[] threads = tracks.getThreads();
    while (running) {
      // 如果是暂停状态则线程等待
      if (paused) {
        synchronized (lock) {
          try {
            while (paused) {
              // Waiting in a loop keeps a spurious wakeup from resuming; an interrupt from halt
              // jumps back to the outer while check, which then sees running false.
              lock.wait();
            }
          } catch (InterruptedException t) {
            continue;
          }
        }
      }
      // 滴答器运行时间
      final long now = System.currentTimeMillis();
      // Since last starts at 0 the first pass runs at once; 10 ms after a pass, for example, the
      // loop sleeps 3 ms and checks again.
      if (now - last < INTERVAL_MS) {
        // 休眠线程
        ThreadPoolManager.sleep(3L);
        continue;
      }
      // 控制器播放时间
      final long cur = controller.getPosition();
      try {
        // 遍历读取线程数组
        for (ReaderThread thread : threads) {
          if (thread != null) {
            // 得到读取线程脚本实体
            ScriptEntry entry = thread.peekEntry();
            // At most one entry per reader thread is delivered per pass: with cur at 5000 and a
            // head entry timed 4990, that entry is polled and delivered, and any further due
            // entries wait for the next pass.
            if (entry != null && cur >= entry.getTime()) {
              // 返回并移除线程队列中的顶部实体
              entry = thread.pollEntry();
              if (entry != null) {
                // 把脚本实体交给读取线程运行
                thread.deliver(entry);
              }
            }
          }
        }
      } catch (Throwable t) {
        // A failure skips the rest of this pass, is logged, and the loop continues with the next
        // pass.
        ScriptLog.log(t.getMessage());
      }

      last = now;
    }
    running = false;
  }
}
